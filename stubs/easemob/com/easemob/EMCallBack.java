// Stand-in for the Easemob 2.x chat SDK (com.easemob.EMCallBack): result callback of login and sendMessage.
package com.easemob;

public abstract class EMCallBack {
	public abstract void onSuccess();

	public void onError(int code, String message) {
	}

	public void onProgress(int progress, String status) {
	}
}
