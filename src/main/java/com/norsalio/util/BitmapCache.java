package com.norsalio.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.norsalio.activity.app.MyApplication;

/**
 * Bitmap helpers and a file cache of downloaded pictures under FileurL + "cache/<folder>/". A new
 * BitmapCache(folder) switches the cache to that sub-folder; files are keyed by name.
 */
public class BitmapCache {
	private static String folder = "image";

	public BitmapCache(String dir) {
		folder = dir;
	}

	public static String getFileUrl(String fileName) {
		return MyApplication.FileurL + "cache/" + folder + "/" + fileName;
	}

	public static boolean isInFileCache(String fileName) {
		return new File(getFileUrl(fileName)).exists();
	}

	/**
	 * Downloads url into the cache and returns the file name (text after the last '/'), or null
	 * when the download fails. Runs on the calling thread.
	 */
	public static String writeFileCacheFromNet(String url) {
		String name = url.substring(url.lastIndexOf("/") + 1);
		File file = new File(getFileUrl(name));
		File tmp = new File(file.getPath() + ".tmp");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			tmp.renameTo(file);
			return name;
		} catch (Exception e) {
			tmp.delete();
			return null;
		}
	}

	public static Bitmap readBitMap(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * A greyscale copy (used for offline members).
	 */
	public static Bitmap grey(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
		return result;
	}

	/**
	 * A copy scaled by scale*sx across and scale*sy down; null stays null.
	 */
	public static Bitmap small(Bitmap bitmap, double scale, float sx, float sy) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale((float) (scale * sx), (float) (scale * sy));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
