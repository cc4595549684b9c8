/*
 * Stand-in for Google Play's in-app billing service (API 3), with only what PurchaseActivity calls. Google
 * Play is not part of this build (README). It answers unpaid: nothing is priced or owned, and its purchase
 * screen ends every purchase unpaid (user canceled). Only a test's own call may set another answer, through
 * prices, owned and nextPurchase ({signed data, signature}).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	public static final Map<String, String> prices = new HashMap<String, String>();
	public static final ArrayList<String[]> owned = new ArrayList<String[]>();
	public static String[] nextPurchase;

	public static Bundle getSkuDetails(String packageName, ArrayList<String> skus) throws JSONException {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus) {
			if (prices.containsKey(sku)) {
				details.add(new JSONObject().put("productId", sku).put("price", prices.get(sku)).toString());
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	public static Bundle getPurchases(String packageName) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public static Bundle getBuyIntent(Context context, String sku, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		// BUY_INTENT is a plain Intent to PurchaseScreen here, whereas Google Play's billing
		// service returns a PendingIntent under that key.
		bundle.putParcelable("BUY_INTENT", new Intent(context, PurchaseScreen.class)
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload));
		return bundle;
	}

	public static int consumePurchase(String packageName, String purchaseToken) throws JSONException {
		for (Iterator<String[]> it = owned.iterator(); it.hasNext();) {
			if (new JSONObject(it.next()[0]).optString("purchaseToken").equals(purchaseToken)) {
				it.remove();
			}
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Google Play's purchase screen: it reports nextPurchase if a test set one, else the purchase unpaid. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent result = new Intent();
			if (nextPurchase == null) {
				setResult(RESULT_CANCELED, result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED));
			} else {
				setResult(RESULT_OK, result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
						.putExtra("INAPP_PURCHASE_DATA", nextPurchase[0]).putExtra("INAPP_DATA_SIGNATURE", nextPurchase[1]));
				nextPurchase = null;
			}
			finish();
		}
	}
}
