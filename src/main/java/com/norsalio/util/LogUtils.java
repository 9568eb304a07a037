/*
 * Sends each message to android.util.Log under the single fixed tag, prefixing the caller's tag,
 * so a message reads like "Player-->started". The LOGGER constant gates all output.
 */
package com.norsalio.util;

import android.util.Log;

public class LogUtils {
	
	/**
	 * 如果设为true，则打印日志；false不打印日志；用于调试与发布时开关
	 * */
	private static final boolean LOGGER = true;
	
	private static final String TAG = "LogUtils"; 
	
	public static void v(String tag,String msg){
		if(LOGGER){
			Log.v(TAG, tag+"-->" + msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (LOGGER) {
			Log.d(TAG, tag+"-->" + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LOGGER) {
			Log.i(TAG, tag+"-->"+msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LOGGER) {
			Log.v(TAG, tag+"-->"+msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOGGER) {
			Log.e(TAG, tag+"-->"+msg);
		}
	}
	
	public static void e(String tag, String msg, Throwable tr) {
		if (LOGGER) {
			Log.e(TAG, tag+"-->"+msg);
		}
	}

}
