/*
 * Stand-in for the Tapjoy SDK's points notifier. The offerwall service is not part of this build (README).
 */
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
