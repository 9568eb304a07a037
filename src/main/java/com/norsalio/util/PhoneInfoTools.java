/*
 * Returns a device identifier: the telephony device ID, or the secure ANDROID_ID setting when that
 * ID is null.
 */
package com.norsalio.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
* 获取设备标识，取不到设备ID时使用ANDROID_ID
*/
public class PhoneInfoTools {

	public static String IMSIandPhone(Context mContext){  
		TelephonyManager phoneMgr=(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		String IMSI = phoneMgr.getDeviceId();
		
		if (IMSI ==null)
		IMSI = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		  
		return IMSI;  
		}  
}
