// Stand-in for xUtils 2 com.lidroid.xutils.BitmapUtils: loads a picture from a file path or an http URL off the
// main thread and sets it on the ImageView on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-bitmap");
			t.setDaemon(true);
			return t;
		}
	});
	/** The last uri asked for each view, so a late load does not overwrite a newer one (main thread only). */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final int maxSize;

	public BitmapUtils(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxSize = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 480);
	}

	/**
	 * Each call loads and decodes again from the source because this stub keeps no memory or disk
	 * cache, unlike xUtils BitmapUtils, which caches loaded bitmaps.
	 */
	public void display(final ImageView container, final String uri) {
		PENDING.put(container, uri);
		if (uri == null)
			return;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null)
					return;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(PENDING.get(container)))
							container.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap load(String uri) {
		try {
			InputStream in;
			HttpURLConnection conn = null;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() >= 300) {
					conn.disconnect();
					return null;
				}
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				in.close();
				if (conn != null)
					conn.disconnect();
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSize)
				sample *= 2;
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			// A failed load leaves the view as it was; xUtils can show a configured load-failed
			// image instead.
			return null;
		}
	}
}
