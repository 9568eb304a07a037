/*
 * Hands its first argument to BitmapCache.writeFileCacheFromNet on a background thread, then on
 * the UI thread shows the returned string through BitmapUtils in the ImageView, only when it is
 * non-empty and ends in .jpg or .png.
 */
package com.norsalio.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

public class DownFileTask extends AsyncTask<String, Integer, String> {
	ImageView holder;
	BitmapUtils bitmapUtils;
	public DownFileTask(ImageView holder, Context context) {
		this.holder = holder;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	protected String doInBackground(String... arg0) {
		return BitmapCache.writeFileCacheFromNet(arg0[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null && !result.equals("")) {
			if (result.endsWith(".jpg") || result.endsWith(".png"))
				// 本地有这个文件
 bitmapUtils.display(holder,
						BitmapCache.getFileUrl(result));
		}
	}
}
