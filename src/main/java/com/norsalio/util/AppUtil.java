package com.norsalio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioManager;

public class AppUtil {

	private static PackageInfo packageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/**
	 * The versionCode as text; it is sent as appv/ver and compared by the server.
	 */
	public static String getVersion(Context context) {
		try {
			return String.valueOf(packageInfo(context).versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getversionName(Context context) {
		try {
			return packageInfo(context).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Free memory in bytes.
	 */
	public static long getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem;
	}

	/**
	 * mute true turns the microphone off, false turns it on.
	 */
	public static void openmicrophone(Context context, boolean mute) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setMicrophoneMute(mute);
	}
}
