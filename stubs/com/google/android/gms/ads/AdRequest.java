/*
 * Stand-in for Google Mobile Ads' AdRequest. The ad service is not part of this build (README).
 */
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
