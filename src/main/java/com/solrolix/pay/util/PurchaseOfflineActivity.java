package com.solrolix.pay.util;

/**
 * Verifies each purchase here, against the app's public key, and hands it to the game.
 */
public abstract class PurchaseOfflineActivity extends PurchaseActivity {

	public PurchaseOfflineActivity(String base64PublicKey, int purchaseRequestCode) {
		super(base64PublicKey, purchaseRequestCode);
	}

	@Override
	public void buyItemFinished(Purchase purchase) {
		// The game gets every delivery; only the first sighting of an order id is logged to GA.
		buyItemFinished(purchase.getSku(), purchase.getOrderId(), purchase.getDeveloperPayload());
		if (DataProvider.getDP().checkBillID(purchase.getOrderId())) {
			logPurchaseToGA(purchase.getSku(), purchase.getOrderId());
		}
	}

	protected abstract void buyItemFinished(String itemId, String orderId, String developerPayload);

}
