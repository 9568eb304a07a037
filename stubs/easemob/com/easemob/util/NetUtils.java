// Stand-in for the Easemob 2.x chat SDK (com.easemob.util.NetUtils).
package com.easemob.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return true;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network this stub reports true, whereas the SDK reports false.
		return info == null || info.isConnected();
	}
}
