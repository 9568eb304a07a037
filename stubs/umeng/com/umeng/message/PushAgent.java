// Stand-in for Umeng push SDK com.umeng.message.PushAgent: push is not rebuilt.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void enable() {
	}

	public void onAppStart() {
	}
}
