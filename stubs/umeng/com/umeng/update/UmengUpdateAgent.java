// Stand-in for Umeng update SDK com.umeng.update.UmengUpdateAgent: no update check is made.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}

	public static void silentUpdate(Context context) {
	}

	public static void forceUpdate(Context context) {
	}
}
