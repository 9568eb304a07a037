// Stand-in for Umeng social SDK com.umeng.socialize.weixin.controller.UMWXHandler.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public final String appId;
	public final String appSecret;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(10086);
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public boolean isToCircle() {
		return toCircle;
	}
}
