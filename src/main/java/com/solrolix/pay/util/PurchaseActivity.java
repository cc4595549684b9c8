package com.solrolix.pay.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app billing over the game: queries the inventory at start, launches purchases and delivers each
 * purchase through buyItemFinished(Purchase), then consumes it. With a public key, a purchase whose signed
 * data does not verify against it is not delivered; without one (null), the data is handed on as it is.
 */
public abstract class PurchaseActivity extends Cocos2dxActivity {
	private static final String TAG = "PurchaseActivity";

	private final String _base64PublicKey;
	private final int _purchaseRequestCode;
	protected FrameLayout _featureLayout;

	public PurchaseActivity(String base64PublicKey, int purchaseRequestCode) {
		_base64PublicKey = base64PublicKey;
		_purchaseRequestCode = purchaseRequestCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_featureLayout = new FrameLayout(this);
		addContentView(_featureLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		DataProvider.init(this);
		// DataProvider must exist before queryInventory delivers owned purchases, which can reach
		// checkBillID.
		queryInventory();
	}

	private void queryInventory() {
		queryInventoryStarted();
		try {
			// A null list skips the price lookup; owned purchases are still delivered.
			ArrayList<String> skus = getSkuListForPrice();
			if (skus != null) {
				Bundle skuDetails = InAppBillingService.getSkuDetails(getPackageName(), skus);
				for (String detail : skuDetails.getStringArrayList("DETAILS_LIST")) {
					JSONObject o = new JSONObject(detail);
					setSkuPrice(o.getString("productId"), o.getString("price"));
				}
			}
			// Purchases still owned, such as ones not consumed before, are delivered again here.
			Bundle owned = InAppBillingService.getPurchases(getPackageName());
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists are paired by index.
			for (int i = 0; i < data.size(); i++) {
				deliver(data.get(i), signatures.get(i));
			}
			queryInventoryFinished(true);
		} catch (JSONException e) {
			Log.e(TAG, "query inventory failed", e);
			queryInventoryFinished(false);
		}
	}

	public void buyItemInMainThread(String sku, String payload) {
		Bundle buy = InAppBillingService.getBuyIntent(this, sku, payload);
		startActivityForResult((Intent) buy.getParcelable("BUY_INTENT"), _purchaseRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes go on to the base activity.
		if (requestCode != _purchaseRequestCode) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// A cancelled or failed purchase delivers nothing.
		if (resultCode != RESULT_OK || data == null) {
			Log.e(TAG, "purchase not paid, result " + resultCode);
			return;
		}
		try {
			deliver(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		} catch (JSONException e) {
			Log.e(TAG, "bad purchase data", e);
		}
	}

	private void deliver(String signedData, String signature) throws JSONException {
		if (_base64PublicKey != null && !verify(signedData, signature)) {
			Log.e(TAG, "purchase signature does not verify: " + signedData);
			return;
		}
		Purchase purchase = new Purchase(signedData, signature);
		// Delivered before consuming: if buyItemFinished throws, the purchase stays owned and is
		// delivered again at the next inventory query.
		buyItemFinished(purchase);
		InAppBillingService.consumePurchase(getPackageName(), purchase.getToken());
	}

	/**
	 * False for a bad key, bad Base64 or a mismatched signature; it does not throw.
	 */
	private boolean verify(String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(_base64PublicKey, Base64.DEFAULT))));
			// Checked over the JSON exactly as received; any change to the string fails it.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) { // a bad key, data or signature
			Log.e(TAG, "signature check failed: " + e);
			return false;
		}
	}

	public abstract void buyItemFinished(Purchase purchase);

	protected abstract void logPurchaseToGA(String itemId, String orderId);

	protected abstract void setSkuPrice(String sku, String price);

	protected abstract void queryInventoryStarted();

	protected abstract void queryInventoryFinished(boolean success);

	protected abstract ArrayList<String> getSkuListForPrice();
}
