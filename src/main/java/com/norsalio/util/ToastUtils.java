/*
 * Shows content as a short toast; call it on a Looper thread.
 */
package com.norsalio.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void show(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
}
