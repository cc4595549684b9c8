package com.solrolix.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The order ids already seen, kept in the preferences so that they survive a restart.
 */
public class DataProvider {
	private static DataProvider _dp;
	private final SharedPreferences _bills;

	private DataProvider(Context context) {
		_bills = context.getSharedPreferences("bills", Context.MODE_PRIVATE);
	}

	static void init(Context context) {
		_dp = new DataProvider(context.getApplicationContext());
	}

	/**
	 * Null until init runs, which PurchaseActivity.onCreate does.
	 */
	public static DataProvider getDP() {
		return _dp;
	}

	/**
	 * @return true the first time the order id is seen, false after
	 */
	public boolean checkBillID(String orderId) {
		// The key's presence is the mark; its stored value is never read.
		if (_bills.contains(orderId)) {
			return false;
		}
		_bills.edit().putBoolean(orderId, true).commit();
		return true;
	}
}
