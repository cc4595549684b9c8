/*
 * Links the Java side of the game with native code: native methods supply ad unit ids and the game
 * level and apply coin, crystal and unlock rewards, while Java methods handle purchases, the
 * rating prompt, network checks and the offer wall. init must run first, storing the GameActivity,
 * the GLSurfaceView and a device id. Calls into native reward code are queued onto the
 * GLSurfaceView's render thread, and dialogs and purchases are posted to the UI thread.
 */
package com.hz.game.gd;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.zalsavo.td.GameActivity;
import com.zalsavo.td.R;
import com.rentetor.util.AndroidUtil;
import com.rentetor.util.DialogAction;
import com.rentetor.util.DialogHelper;
import com.rentetor.util.StringUtil;
import com.rentetor.util.preference.DefaultPreferenceUtil;

public class GDUtil {

	private static GameActivity _gameActivity;
	private static GLSurfaceView _glsview;
	private static final String RATE_KEY = "rateKey123";
	/**
	 * Device id set by init: the IMEI, or the Android id when the IMEI is empty.
	 */
	public static String did; 
	private static final String LAST_SHOW_RATEDLG_TIME_KEY = "lsrdtk";
	/**
	 * Eight hours in milliseconds, 28,800,000, which fits in int arithmetic.
	 */
	private static final long SHOW_RATEDLG_INTERVAL = 1000*3600*8;
	private static final String packageName = "com.zalsavo.td";
	/**
	 * Order matters because purchase picks entries by index 0 to 12: ten paidN entries, then three
	 * unlock items.
	 */
	public static String[] productIds = new String [] {
		
		packageName+".paid0",
		packageName+".paid1",
		packageName+".paid2",
		packageName+".paid3",
		packageName+".paid4",
		packageName+".paid5",
		packageName+".paid6",
		packageName+".paid7",
		packageName+".paid8",
		packageName+".paid9",
		packageName+".paid.unlockprops",
		packageName+".paid.unlockmission",
		packageName+".paid.power"
	};
	
	public static void init(GameActivity ctx, GLSurfaceView glsview) {
		_gameActivity = ctx;
		_glsview=glsview;
		did = AndroidUtil.getIMEI(ctx);
		if(StringUtil.isEmpty(did)) {
			did = AndroidUtil.getAndroidId(ctx);
		}
	}
	
	
	private static boolean isRated() {		
		return DefaultPreferenceUtil.getBoolean(_gameActivity, RATE_KEY, false);
	}
	
	static void  setRated() {
		DefaultPreferenceUtil.setBoolean(_gameActivity, RATE_KEY, true);
	}
	
	/**
	 * With nothing stored, seeds a time 7.5 hours back, so the first prompt is due 30 minutes
	 * later: t = now - 28,800,000 + 1,800,000, so now - t = 27,000,000, short of 28,800,000 until
	 * 1,800,000 ms more pass.
	 */
	private static long getLastShowRateDlgTime() {
		long t = DefaultPreferenceUtil.getLong(_gameActivity, LAST_SHOW_RATEDLG_TIME_KEY, 0);
		if(t==0) {
			t = System.currentTimeMillis()-SHOW_RATEDLG_INTERVAL+1800000;
			DefaultPreferenceUtil.setLong(_gameActivity, LAST_SHOW_RATEDLG_TIME_KEY, t);
		}
		return t;
	}
	
	private static void  setLastShowRateDlgTime(long t) {
		DefaultPreferenceUtil.setLong(_gameActivity, LAST_SHOW_RATEDLG_TIME_KEY, t);
	}
	
	/**
	 * Returns 1 when the dialog is posted and 0 when already rated or under eight hours since the
	 * last prompt. The time is saved before the dialog appears, so choosing not now still waits a
	 * full interval; only the rate button, which calls setRated and opens the market listing,
	 * stops later prompts.
	 */
	public static int showRateDlg(final Activity ctx) {
		if(!isRated()) {
			long t = System.currentTimeMillis();			
			if(t-getLastShowRateDlgTime()>=SHOW_RATEDLG_INTERVAL) {
				setLastShowRateDlgTime(t);
				ctx.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						DialogHelper.show2ButtonDialog(ctx, ctx.getString(R.string.rate_msg), ctx.getString(R.string.app_name), 
								ctx.getString(R.string.rate_not_now), ctx.getString(R.string.rate), null,  
								new DialogAction(){
							@Override
							public void doAction() {
								setRated();
								AndroidUtil.downloadAppFromMarket(ctx, packageName);
							}}, -1);
					}});				
				return 1;
			}
		}
		return 0;
	}
	
	public static int getLevel() {
		return nGetLevel();		
	}
	
	/**
	 * Like the other reward methods, adopts the passed view only when none is stored, then queues
	 * the native call so it runs on the GL render thread, not the caller's.
	 */
	public static void addCoins(final int value,GLSurfaceView glsview) {
		if(_glsview == null) {
			_glsview = glsview;
		}
		_glsview.queueEvent(new Runnable(){

			@Override
			public void run() {
				nAddCoins(value);
				
			}});
	}
	
	public static void paidOk(final int index, GLSurfaceView glsview){
		if(_glsview == null) {
			_glsview = glsview;
		}
		_glsview.queueEvent(new Runnable(){

			@Override
			public void run() {
				nAddCoinsCrystals(index);
				
			}});
	}
	
	
	
	
	/**
	 * The index is checked only by the array access, so a value outside 0 to 12 throws
	 * ArrayIndexOutOfBoundsException in the log line before anything is posted.
	 */
	public static void purchase(final int index) {
		Log.e("gd", "index="+index+", pid="+productIds[index]);
		_gameActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				_gameActivity.buyItemInMainThread(productIds[index],"");
				
			}});
	}
	
	public static void unlockSupplies(GLSurfaceView glsview){
		if(_glsview == null) {
			_glsview = glsview;
		}
		_glsview.queueEvent(new Runnable(){

			@Override
			public void run() {
				 nUnlockSupplies();
				
			}});
	}
	
	public static void unlockMissionMode(GLSurfaceView glsview){
		if(_glsview == null) {
			_glsview = glsview;
		}
		_glsview.queueEvent(new Runnable(){

			@Override
			public void run() {
				 nUnlockMissionMode();
				
			}});
	}
		
	public static void unlockInfinityPower(GLSurfaceView glsview){
		if(_glsview == null) {
			_glsview = glsview;
		}
		_glsview.queueEvent(new Runnable(){

			@Override
			public void run() {
				nUnlocInfinityPower();
				
			}});
	}
	
	public static int isNetworkEnabled() {
		return AndroidUtil.checkNetworkEnable(_gameActivity);
	}

	/**
	 * JNI methods bound from the loaded native library; calling one before it is loaded throws
	 * UnsatisfiedLinkError.
	 */
	private static native int nGetLevel();
	
	private static native void nAddCoins(int value);
	
	private static native void nAddCoinsCrystals(int value);
	
	private static native void nUnlockSupplies();
	
	private static native void nUnlockMissionMode();
	
	private static native void nUnlocInfinityPower();

	public static void prompt(int isAdfree) {
		
	}

	public static void onMore(int isAdfree) {
		
	}

	public static void setIntervalMode(int mode) {
		
	}
	
	public static void openOfferWall() {
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

	/**
	 * Same result as the dialog's rate button, with no dialog or interval check.
	 */
	public static void rate(final Activity ctx) {
		ctx.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				setRated();
				AndroidUtil.downloadAppFromMarket(ctx, packageName);				
			}
		});	
	}

	/**
	 * Ad unit ids that AdMgr.init passes to the banner and the interstitial.
	 */
	public static native String gai();
	public static native String gfai();
}
