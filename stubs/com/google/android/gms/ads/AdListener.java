/*
 * Stand-in for Google Mobile Ads' AdListener. The ad service is not part of this build (README).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
