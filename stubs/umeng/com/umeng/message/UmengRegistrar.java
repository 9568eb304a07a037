// Stand-in for Umeng push SDK com.umeng.message.UmengRegistrar: a device token made once per install.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE);
		String id = sp.getString("device_token", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("device_token", id).commit();
		}
		return id;
	}
}
