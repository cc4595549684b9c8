/*
 * Stand-in for the Umeng game analytics SDK's UMGameAgent. The analytics service is not part of this build
 * (README): each call writes its event to the log, tag "UMGameAgent".
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UMGameAgent {
	private static void log(String event) {
		Log.i("UMGameAgent", event);
	}

	public static void init(Context context) {
		log("init " + context.getPackageName());
	}

	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig");
	}

	public static void onResume(Context context) {
		log("onResume");
	}

	public static void onPause(Context context) {
		log("onPause");
	}

	public static void startLevel(String level) {
		log("startLevel " + level);
	}

	public static void failLevel(String level) {
		log("failLevel " + level);
	}

	public static void finishLevel(String level) {
		log("finishLevel " + level);
	}

	public static void pay(double money, double coin, int source) {
		log("pay money=" + money + " coin=" + coin + " source=" + source);
	}

	public static void pay(double money, String item, int number, double price, int source) {
		log("pay money=" + money + " item=" + item + " number=" + number + " price=" + price + " source=" + source);
	}

	public static void buy(String item, int number, double price) {
		log("buy item=" + item + " number=" + number + " price=" + price);
	}

	public static void use(String item, int number, double price) {
		log("use item=" + item + " number=" + number + " price=" + price);
	}

	public static void bonus(double coin, int trigger) {
		log("bonus coin=" + coin + " trigger=" + trigger);
	}

	public static void bonus(String item, int number, double price, int trigger) {
		log("bonus item=" + item + " number=" + number + " price=" + price + " trigger=" + trigger);
	}

	public static void onEvent(Context context, String eventId) {
		log("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("event " + eventId + " label=" + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		log("event " + eventId + " " + map);
	}
}
