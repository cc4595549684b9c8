/*
 * Reports promotion events to a statistics endpoint as fire-and-forget POST requests. init must
 * run first to store the Activity and HTTP thread. Every report sends the same JSON shape and
 * differs only by a type code: "1" for a dialog shown, "2" for a full screen shown, "3" for a
 * dialog clicked and "4" for a full screen clicked.
 */
package com.solrolix.crosspromotion;

import android.app.Activity;
import android.util.Log;

import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

import org.json.JSONException;
import org.json.JSONObject;

public class Statistic {
    private static final String TAG = "CrossPromotion_Statistic";
    static final String STATISTIC_URL = "https://games.example/featuredgame/prompt_app.php";

    /**
     * Must run before any report method, since all of them dereference these fields.
     */
    static void init(Activity context, SimpleHttpThread httpThread) {
        _context = context;
        _httpThread = httpThread;
    }

    /**
     * Builds a body with dstAppID, sourceAppID (this app's package name) and type. If a put
     * throws, the text of the empty object serialized beforehand is sent instead.
     */
    private static String getPostJsonString(String destAppId, String type) {
        JSONObject json = new JSONObject();
        String result = json.toString();
        try {
            json.put("dstAppID", destAppId);
            json.put("sourceAppID", _context.getPackageName());
            json.put("type", type);
            result = json.toString();
        } catch (JSONException e) {
        }
        return result;
    }

    static void displayDialog(String destAppId){
        Log.d(TAG, "displayDialog destAppId = " + destAppId);
        // The null observer means the response and any failure are ignored.
        _httpThread.postAsyncRequest(STATISTIC_URL, getPostJsonString(destAppId, "1"), null, false);
    }

    static void displayFullScreen(String destAppId){
        Log.d(TAG, "displayFullScreen destAppId = " + destAppId);
        _httpThread.postAsyncRequest(STATISTIC_URL, getPostJsonString(destAppId, "2"), null, false);
    }

    static void clickDialog(String destAppId){
        Log.d(TAG, "clickDialog destAppId = " + destAppId);
        _httpThread.postAsyncRequest(STATISTIC_URL, getPostJsonString(destAppId, "3"), null, false);
    }

    static void clickFullScreen(String destAppId){
        Log.d(TAG, "clickFullScreen destAppId = " + destAppId);
        _httpThread.postAsyncRequest(STATISTIC_URL, getPostJsonString(destAppId, "4"), null, false);
    }

    /**
     * Static state set by init and shared by all report methods.
     */
    private static Activity _context;
    private static SimpleHttpThread _httpThread;
}
