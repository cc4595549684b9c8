package com.dornelio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dornelio.DorneLio;
import com.dornelio.command.Command;
import com.dornelio.util.DeviceInformation;
import com.dornelio.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class InstallReferrerReceiver extends BroadcastReceiver {

	private static final String EXTRAS_KEY_REFERRER = "referrer";

	public static final String PREFERENCES_FILE_NAME = "DorneLioAdvertiserState";
	public static final String STATE_TO_PACKAGE = "toPackage";
	public static final String STATE_FROM_PACKAGE = "fromPackage";
	public static final String STATE_ADV_TYPE = "adv_type";
	public static final String STATE_INSTALL_POST_SUCCESSFUL = "install_post_successful";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		// The receiver may run before the app has set a context, so the application context is
		// used.
		if (DorneLio.getContext() == null) {
			DorneLio.setDorneLioContext(context.getApplicationContext());
		}
		Bundle extras = intent.getExtras();
		// With no referrer extra, the source is "direct" and the medium stays empty.
		String utmSource = "direct";
		String utmMedium = "";
		if (extras != null) {
			String referrer = extras.getString(EXTRAS_KEY_REFERRER);
			if (!Util.isEmpty(referrer)) {
				// Cleared so that a referrer without utm_source falls through to "other".
				utmSource = "";
				Matcher utmSourceMatcher = UTM_SOURCE_REF_PATTERN
						.matcher(referrer);
				Matcher utmMediumMatcher = UTM_MEDIUM_REF_PATTERN
						.matcher(referrer);
				if (utmSourceMatcher.find()) {
					utmSource = utmSourceMatcher.group(1);
				}
				if (utmMediumMatcher.find()) {
					utmMedium = utmMediumMatcher.group(1);
				}
				if (Util.isEmpty(utmSource)) {
					utmSource = "other";
					// The whole raw referrer is kept as the medium.
					utmMedium = referrer;
				}
			}
		}
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(PREFERENCES_FILE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		DeviceInformation.getDeviceInformation(context);
		prefsEditor.putString(STATE_FROM_PACKAGE, utmMedium);
		prefsEditor.putString(STATE_ADV_TYPE, utmSource);
		// Resets the posted flag to 0 for each new referrer broadcast.
		prefsEditor.putInt(STATE_INSTALL_POST_SUCCESSFUL, 0);
		// Commit is synchronous, so the state is written before the requests below.
		prefsEditor.commit();
		try {
			Command.InstalledFromAd(utmMedium, context.getPackageName(),
					utmSource);
			Command.SendAppPackageNames(context);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// the value runs up to the next '&' or to the end of the referrer
	static final Pattern UTM_SOURCE_REF_PATTERN = Pattern
			.compile(".*utm_source=([^&]+).*");

	/**
	 * Because of the leading greedy ".*", a repeated key yields its last value. For example,
	 * "utm_source=a&utm_source=b" gives "b".
	 */
	static final Pattern UTM_MEDIUM_REF_PATTERN = Pattern
			.compile(".*utm_medium=([^&]+).*");

}
