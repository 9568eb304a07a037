/*
 * Named wrappers over NetUtils; Wi-Fi counts only when the active network is both connected and of
 * Wi-Fi type.
 */
package com.norsalio.util;

import android.content.Context;

public class NetworkUtils {

	public static boolean isNetworkConnected(Context context) {
		return NetUtils.isConnected(context);
	}

	public static boolean isWifiConnected(Context context) {
		return NetUtils.isConnected(context) && NetUtils.isWifi(context);
	}
}
