/*
 * Forwards game analytics (level start, fail and finish, payments, purchases, item use, bonuses
 * and custom events) to Umeng's UMGameAgent. The event methods pass the Activity stored by init as
 * the context, so init must be called before any logEvent variant; the level, pay, buy, use and
 * bonus wrappers do not use it.
 */
package com.hz.game.gd;

import android.app.Activity;
import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class AnalyticsUtil {
	/**
	 * Context for the onEvent calls; null until init runs.
	 */
	private static Activity _ctx;
	
	public static void init(Activity ctx) {
		_ctx = ctx;
	}
	
	 public static void startLevel(String level) {
	    	UMGameAgent.startLevel(level);
	    }
	    
	    public static void failLevel(String level) {
	    	UMGameAgent.failLevel(level);
	    }
	    
	    public static void finishLevel(String level) {
	    	UMGameAgent.finishLevel(level);
	    }
	    
	    public static void pay(double money,double coin,int source) {
	    	UMGameAgent.pay(money, coin, source);
	    }
	    
	    public static void pay(double money, String item, int number, double price, int source) {
	    	UMGameAgent.pay(money, item, number, price, source);
	    }
	    
	    public static void buy(String item,int number, double price) {
	    	UMGameAgent.buy(item, number, price);
	    }
	    
	    public static void use(String item, int number, double price) {
	    	UMGameAgent.use(item, number, price);
	    }
	    
	    public static void bonus(double coin,int trigger) {
	    	UMGameAgent.bonus(coin, trigger);
	    }
	    
	    public static void bonus(String item,int number, double price, int trigger) {
	    	UMGameAgent.bonus(item, number,price, trigger);
	    }
	    
	    public static void logEvent(String eventId) {
	    	Log.e("cd", "eventId="+eventId);
	    	UMGameAgent.onEvent(_ctx, eventId);
	    	
	    }
	    
	    public static void logEvent(String eventId,String label) {
	    	UMGameAgent.onEvent(_ctx, eventId,label);
	    	
	    }
	    
	    /**
	     * Pairs keys and values by position after splitting both on ':'; keys "lv:mode" with
	     * values "3:hard" give {lv=3, mode=hard}, and a repeated key keeps its later value.
	     * String.split drops trailing empty pieces, so values "3:" yields one item against two
	     * keys, and the event is only logged as a length error and never sent.
	     */
	    public static void logEventWithMap(String eventId, String keys,String values){	    		    	
	    	Log.e("cd", "eventId="+eventId+" ,keys="+keys+" ,values="+values);
	    	String keyItems[] = keys.split(":");
	    	String valueItems[] = values.split(":");
			if (keyItems.length == valueItems.length) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < keyItems.length; i++) {
					map.put(keyItems[i], valueItems[i]);
				}
				logEvent(eventId, map);
			} else {
				Log.e("cd", "logEventWithMap, length error");
			}
	    }
	    
	    /**
	     * Private overload reached only through logEventWithMap once the map is built.
	     */
	    private static void logEvent(String eventId, HashMap<String,String> parameters) {
	    	UMGameAgent.onEvent(_ctx, eventId,parameters);
	    	
	    }
}
