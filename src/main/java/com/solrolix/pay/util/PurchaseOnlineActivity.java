/*
 * Purchase screen base that passes null and the request code to PurchaseActivity. When a purchase
 * finishes, it hands the raw JSON and signature to the subclass, then calls logPurchaseToGA only
 * if DataProvider's checkBillID accepts the order ID.
 */
package com.solrolix.pay.util;

public abstract class PurchaseOnlineActivity extends PurchaseActivity {

	public PurchaseOnlineActivity(int purchaseRequestCode) {
		super(null, purchaseRequestCode);
	}

	@Override
	public void buyItemFinished(Purchase purchase) {
		buyItemFinishedOnline(purchase.getOriginalJson(), purchase.getSignature());
		if (DataProvider.getDP().checkBillID(purchase.getOrderId())) {
			logPurchaseToGA(purchase.getSku(), purchase.getOrderId());
		}
	}

	protected abstract void buyItemFinishedOnline(String jsonData, String sign);

}
