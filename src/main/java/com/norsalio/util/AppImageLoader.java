package com.norsalio.util;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

/**
 * Shows pictures (avatars) from server URLs or local paths through one shared BitmapUtils.
 */
public class AppImageLoader {
	private static BitmapUtils bitmapUtils;

	public static void init(Context context) {
		bitmapUtils = new BitmapUtils(context.getApplicationContext());
	}

	public static void display(ImageView view, String url) {
		if (bitmapUtils == null) {
			init(view.getContext());
		}
		bitmapUtils.display(view, url);
	}
}
