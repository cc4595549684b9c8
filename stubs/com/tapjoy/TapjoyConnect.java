/*
 * Stand-in for the Tapjoy SDK's TapjoyConnect. The offerwall service is not part of this build (README).
 * It keeps the player's point balance, empty at first: no offer can be completed here, so only a test's
 * own call to awardTapPoints credits points. Notifiers are answered at once, on the caller's thread.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	private static final String TAG = "Tapjoy";
	private static final String CURRENCY = "Crystals";
	private static TapjoyConnect instance;

	private int points = 0;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		Log.i(TAG, "connected " + context.getPackageName() + " as " + appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > points) {
			notifier.getSpendPointsResponseFailed("balance " + points + " is less than " + amount);
			return;
		}
		points -= amount;
		notifier.getSpendPointsResponse(CURRENCY, points);
	}

	public void awardTapPoints(int amount) {
		points += amount;
	}

	public void appResume() {
		Log.i(TAG, "appResume");
	}

	public void appPause() {
		Log.i(TAG, "appPause");
	}

	public void showOffers() {
		Log.i(TAG, "showOffers: the offerwall is shown");
	}
}
