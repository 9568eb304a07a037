// Stand-in for Umeng social SDK com.umeng.socialize.bean.SocializeConfig: keeps the SSO handlers by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
	private static final SocializeConfig CONFIG = new SocializeConfig();
	private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return CONFIG;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}
}
