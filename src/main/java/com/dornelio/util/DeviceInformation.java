/*
 * Gathers device, OS and locale details once and keeps them in static fields that the getters read
 * back. Each getter returns null or zero until getDeviceInformation(Context) has run. A non-null
 * deviceId is the only guard against gathering again.
 */
package com.dornelio.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInformation {
	
	/**
	 * Package-private and not final, so any class in this package can overwrite the value that
	 * getSdkVersion reports.
	 */
	static String sdkVersion = "1.0.0";
	
	private static String deviceId;
	private static int androidSdkInt;
	private static String osVersion;
	private static String deviceType;
	private static String country;
	private static String language;
	
	public static String getDeviceId() {
		return deviceId;
	}
	
	public static String getDeviceType() {
		return deviceType;
	}
	
	public static String getOsVersion() {
		return osVersion;
	}
	
	public static String getCountry() {
		return country;
	}
	
	public static String getLanguage() {
		return language;
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}
	
	public static int getAndroidSdkInt() {
		return androidSdkInt;
	}

	/**
	 * Fills every field only while deviceId is null, so later calls do nothing. If both identifier
	 * sources give null, the next call gathers everything again.
	 */
	public static void getDeviceInformation(Context context) {
		if (deviceId == null) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Locale l = Locale.getDefault();
			country = l.getCountry();
			language = l.getLanguage();
			if (telephonyManager != null) {
					deviceId = telephonyManager.getDeviceId();
			}
			// The secure-settings ANDROID_ID is used when the telephony service is missing or
			// returns no id.
			if (null == deviceId) {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			// deviceType is built as brand, space, manufacturer, space, model. For example, brand
			// "acme", manufacturer "acme" and model "T1" give "acme acme T1".
			if (android.os.Build.BRAND != null) {
				deviceType = android.os.Build.BRAND;
				deviceType = deviceType + " ";
			}
			if(android.os.Build.MANUFACTURER != null) {
				deviceType = deviceType + android.os.Build.MANUFACTURER;
				deviceType = deviceType + " ";
			}   
			deviceType = deviceType + android.os.Build.MODEL;
			osVersion = android.os.Build.VERSION.RELEASE;
			androidSdkInt = Build.VERSION.SDK_INT;
		}
	}

}
