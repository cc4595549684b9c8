/*
 * Runs the native game in a GL surface view inside a purchase-handling activity and wires
 * analytics, banner ads and a points service around it. Points move in a cycle: onResume asks for
 * the balance, getUpdatePoints records a positive balance and spends all of it, and
 * getSpendPointsResponse credits that amount as coins and clears it. A finished purchase is
 * matched to its index in GDUtil.productIds, which picks either a coin pack or one of three
 * unlocks.
 */
package com.zalsavo.td;

import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.solrolix.crosspromotion.CrossPromotionUtil;
import com.solrolix.pay.util.PurchaseOfflineActivity;
import com.hz.game.gd.AdMgr;
import com.hz.game.gd.AnalyticsUtil;
import com.hz.game.gd.GDUtil;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.umeng.analytics.game.UMGameAgent;
import com.rentetor.util.ToastUtil;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends PurchaseOfflineActivity implements TapjoyNotifier, TapjoySpendPointsNotifier {

	private static final String KEY = "YOUR_BASE64_PUBLIC_KEY";
	/**
	 * Points requested in the pending spend; 0 means no spend is pending.
	 */
	private int _spendTapPoint = 0;
	int[] paidMoneys = new int[] {299, 499, 999, 1499, 1999, 2999,999, 1499, 1999, 2999,99, 199, 299};

	static {
        // Loaded once when the class initialises, before any activity instance exists.
        System.loadLibrary("game");
    }
	
	public GameActivity() {
		super(KEY, 330);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helpers below read the inherited mGLSurfaceView and _featureLayout, so they run only
		// after super.onCreate.
		super.onCreate(savedInstanceState);
		
		AnalyticsUtil.init(this);
		GDUtil.init(this, mGLSurfaceView);
		// A full-screen overlay is added over the content, with an inner banner layout handed to
		// AdMgr.
		RelativeLayout adLayout = new RelativeLayout(this);
		RelativeLayout bannerLayout = new RelativeLayout(this);
		adLayout.addView(bannerLayout);
		addContentView(adLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		AdMgr.init(this, bannerLayout);
		
		UMGameAgent.init(this);
		UMGameAgent.updateOnlineConfig(this);
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		
		CrossPromotionUtil.init(this, _featureLayout);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests 5/6/5 red, green and blue bits, no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	@Override
	protected void onResume() {
		// The balance comes back later through getUpdatePoints.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		super.onResume();
		UMGameAgent.onResume(this);
		TapjoyConnect.getTapjoyConnectInstance().appResume();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    UMGameAgent.onPause(this);
	    TapjoyConnect.getTapjoyConnectInstance().appPause();
	}	
	
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		Log.e("gd", "getSpendPointsResponse, pointTotal: " + pointTotal);
		// Credits only a pending spend and ignores pointTotal; a balance of 50 is stored and spent
		// by getUpdatePoints, then added here as 50 coins before the counter resets to 0.
		if(_spendTapPoint > 0) {
			ToastUtil.alertShort(this, "Got " + _spendTapPoint + " Crystals!");
			GDUtil.addCoins(_spendTapPoint, mGLSurfaceView);
			Log.e("gd", "getSpendPointsResponse bbb");
		}
		_spendTapPoint = 0;
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
		
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		Log.e("gd", "getUpdatePoints, pointTotal: " + pointTotal);
		// A zero balance starts no spend, so no coins are credited.
		if(pointTotal > 0) {
			_spendTapPoint = pointTotal;
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		
	}

	@Override
	protected void buyItemFinished(String itemId, String orderId,
			String developerPayload) {
		Log.e("gd", "itemId=" + itemId + ",orderId=" + orderId + ",developerPayload=" + developerPayload);
		int purchaseIndex = -1;
		// If no product id matches, the index stays -1 and nothing is granted.
		for(int i=0;i<GDUtil.productIds.length;i++) {
			if(GDUtil.productIds[i].equals(itemId)) {
				purchaseIndex = i;
				break;
			}
		}
		if(purchaseIndex != -1) {
			Log.e("gd", "purchaseIndex=" + purchaseIndex);
			// Indices 0 to 9 pass the index to paidOk, while 10, 11 and 12 each trigger one
			// unlock; any higher index does nothing.
			if(purchaseIndex < 10) {
				GDUtil.paidOk(purchaseIndex, mGLSurfaceView);
			} else if(purchaseIndex == 10) {
				GDUtil.unlockSupplies(mGLSurfaceView);
			} else if (purchaseIndex == 11) {
				GDUtil.unlockMissionMode(mGLSurfaceView);
			} else if (purchaseIndex == 12) {
				GDUtil.unlockInfinityPower(mGLSurfaceView);
			}
		}
	}

	@Override
	protected void logPurchaseToGA(String itemId, String orderId) {
		
	}
	
	@Override
	protected void setSkuPrice(String sku, String price) {
		
	}

	@Override
	protected void queryInventoryStarted() {
		
	}

	@Override
	protected void queryInventoryFinished(boolean success) {
		
	}

	@Override
	protected ArrayList<String> getSkuListForPrice() {
		return null;
	}
}
