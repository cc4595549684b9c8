/*
 * Broadcast receiver that reads the "referrer" string extra from the incoming intent and forwards
 * it to InstallReferrerStatistic.install. A null or empty value, as judged by isStringEmpty, is
 * skipped.
 */
package com.solrolix.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solrolix.crosspromotion.InstallReferrerStatistic;

public class SolrolixReceiver extends BroadcastReceiver {
	static boolean isStringEmpty(String str) {
		return (str == null || str.length() == 0);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("dh", "SolrolixReceiver");
		String referrer = intent.getStringExtra("referrer");
		if(!isStringEmpty(referrer)) {
			InstallReferrerStatistic.install(referrer);
		}
	}

}
