/*
 * Stand-in for Google Mobile Ads' banner view. The ad service is not part of this build (README): the banner
 * is an empty view that logs what it is asked to load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "banner " + adUnitId + " " + adSize + " loaded");
	}
}
