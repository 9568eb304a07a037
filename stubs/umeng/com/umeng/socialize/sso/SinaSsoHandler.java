// Stand-in for Umeng social SDK com.umeng.socialize.sso.SinaSsoHandler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(5668);
	}
}
