// Stand-in for Umeng social SDK com.umeng.socialize.sso.UMSsoHandler: holds its settings; no sign-in is done.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	private final int requestCode;
	private String targetUrl;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/**
	 * The body is empty, so the activity result is dropped; in the Umeng SDK this call completes
	 * the platform sign-in with that result.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
