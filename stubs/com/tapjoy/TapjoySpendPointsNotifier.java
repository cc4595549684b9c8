/*
 * Stand-in for the Tapjoy SDK's spend notifier. The offerwall service is not part of this build (README).
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
