package com.dornelio.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RateUtil {
	
	public static void Rate(Activity context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUri(context))));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void Rate(Activity context, String packageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(getMarketUri(packageName))));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The string is parsed as a complete URI and is not turned into a market link.
	 */
	public static void download(Activity context, String packageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(packageName)));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private static String getMarketUri(Activity context) {
		return getMarketUri(context.getPackageName());
	}

	private static String getMarketUri(String packageName) {
		return "market://details?id=" + packageName;
	}
	
}
