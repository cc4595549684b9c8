package com.solrolix.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play's billing service reports it: its signed JSON and the signature.
 */
public class Purchase {
	private final String _originalJson;
	private final String _signature;
	private final String _orderId;
	private final String _sku;
	private final String _developerPayload;
	private final String _token;

	/**
	 * Throws JSONException if the text is not a JSON object. Missing fields become "" through
	 * optString, not null.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// Kept as received, since the signature is checked over these exact characters.
		_originalJson = jsonPurchaseInfo;
		_signature = signature;
		_orderId = o.optString("orderId");
		_sku = o.optString("productId");
		_developerPayload = o.optString("developerPayload");
		_token = o.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return _originalJson;
	}

	public String getSignature() {
		return _signature;
	}

	public String getOrderId() {
		return _orderId;
	}

	public String getSku() {
		return _sku;
	}

	public String getDeveloperPayload() {
		return _developerPayload;
	}

	public String getToken() {
		return _token;
	}
}
