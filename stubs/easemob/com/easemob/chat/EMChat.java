// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.EMChat): SDK set-up; the work is in EMChatManager.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().init(context);
	}

	public void setAutoLogin(boolean autoLogin) {
		EMChatManager.getInstance().autoLogin = autoLogin;
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void setAppInited() {
	}
}
