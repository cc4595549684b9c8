package com.rentetor.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用默认的SharedPreferences（<package>_preferences.xml）
 */
public class DefaultPreferenceUtil {

    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    /**
     * commit() writes on the calling thread before returning; its success result is ignored.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    /**
     * A key stored with another type throws ClassCastException instead of returning defValue.
     */
    public static long getLong(Context context, String key, long defValue) {
        return get(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).commit();
    }
}
