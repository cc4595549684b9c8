/*
 * Shows a banner and an interstitial ad through the Google Mobile Ads SDK, keeping all state in
 * static fields shared by its three methods. init must run first: only on devices newer than API
 * 10 does it attach a banner to the given layout, start loading an interstitial and set the flag
 * the other methods check, so elsewhere showFullAd and enable return at once. A listener marks the
 * interstitial ready when it loads and requests a new one after it closes, and showFullAd either
 * shows a ready ad or asks for another load.
 */
package com.hz.game.gd;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMgr {
	private static RelativeLayout _layout;
	static Activity _activity;
	static InterstitialAd _interstitial;
	/**
	 * Set by the listener when an interstitial has loaded and cleared when it closes; showFullAd
	 * reads it to choose between showing and reloading.
	 */
	static boolean _fullAdLoadSuccess = false;
	// 两次显示全屏广告之间的最小间隔,毫秒
	private static final long FULL_AD_INTERVAL = 0;
	/**
	 * Epoch milliseconds of the last show that was posted; starting at 0 lets the first show pass
	 * the interval check.
	 */
	private static long _lastShowFullAdTime = 0;
	private static boolean _init = false;
	
	public static void init(Activity activity,RelativeLayout layout) {
		Log.e("be", "SDK_INT="+Build.VERSION.SDK_INT);
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			_init = true;
			_activity = activity;
			_layout = layout;
			
			AdView adView = new AdView(activity);
			adView.setAdUnitId(GDUtil.gai());
			adView.setAdSize(AdSize.BANNER);	
			_layout.addView(adView);
			
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			_fullAdLoadSuccess = false;
			_lastShowFullAdTime = 0;
			_interstitial = new InterstitialAd(activity);
			_interstitial.setAdUnitId(GDUtil.gfai());
			// 请求全屏广告
			AdRequest adRequestForFull = new AdRequest.Builder().build();
			_interstitial.loadAd(adRequestForFull);
			_interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					Log.d("be", "onAdLoaded");
					_fullAdLoadSuccess = true;
				}

				// Clearing the flag before the reload keeps showFullAd from calling show on the
				// dismissed ad while the next one is loading.
				public void onAdClosed() {
					Log.d("be", "onAdClosed");
					_fullAdLoadSuccess = false;
					// 再次加载全屏广告
					_activity.runOnUiThread(new Runnable(){
						public void run() {
							_interstitial.loadAd(new AdRequest.Builder().build());
						}});
				}
			});
		}
		
		
	}
	
	/**
	 * Returns 1 only when a show was posted to the UI thread; returns 0 when not initialised, when
	 * still inside the interval, or when no ad is ready, the last case also requesting a fresh
	 * load.
	 */
	public static int showFullAd() {
		if(!_init)
			return 0;
		if (_fullAdLoadSuccess) {
			Log.e("be", "load 1");
			long curTime = System.currentTimeMillis();
			// With FULL_AD_INTERVAL at 0, a call in the same millisecond as the last show fails:
			// last show at 5000 and now 5000 gives 0 > 0, false, so 0 is returned.
			if (curTime - _lastShowFullAdTime
					> FULL_AD_INTERVAL) {
				_activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						_interstitial.show();

					}});
				// Recorded as soon as the show is posted, before it has run on the UI thread.
				_lastShowFullAdTime = curTime;
				return 1;
			} else {
				return 0;
			}

		} else {
			Log.e("be", "load 2");
			_activity.runOnUiThread(new Runnable(){
				public void run() {
					_interstitial.loadAd(new AdRequest.Builder().build());
				}});
			return 0;
		}
	}
	
	/**
	 * enable 0 hides the banner layout; any other value shows it and places it, pos 1 at bottom
	 * centre and any other pos at bottom left; the work is posted to the UI thread because views
	 * are changed there.
	 */
	public static void enable(Activity activity, final int enable, final int pos) {
		if(!_init)
			return;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (enable == 0) {
					if (_layout != null) {
						_layout.setVisibility(View.GONE);
					}
				} else {
					if (_layout != null) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						switch (pos) {
						case 1:
							layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);					
							break;
						// default sits just above case 0, so unknown positions fall through to
						// bottom left.
						default:
						case 0:
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);					
							break;
						}				
						_layout.setLayoutParams(layoutParams);
						_layout.setVisibility(View.VISIBLE);
					}
				}
				
			}});
		
				
	}
}
