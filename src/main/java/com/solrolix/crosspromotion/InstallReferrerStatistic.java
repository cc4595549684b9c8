package com.solrolix.crosspromotion;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an install that came from a cross promotion: Google Play hands the referrer that
 * Model.openGooglePlay gave it (utm_source=cross, utm_medium=the promoting app, utm_campaign=d for the
 * dialog, f for the full screen). It goes to Statistic's server as type 5 (from the dialog) or 6 (from the
 * full screen). A referrer that comes before init waits for it.
 */
public class InstallReferrerStatistic {
    private static final String TAG = "CrossPromotion_Referrer";

    /**
     * Fields are set before the pending referrer is replayed, since install() checks _httpThread
     * first.
     */
    static void init(Activity context, SimpleHttpThread httpThread) {
        _context = context;
        _httpThread = httpThread;
        if (_pendingReferrer != null) {
            install(_pendingReferrer);
            _pendingReferrer = null;
        }
    }

    public static void install(String referrer) {
        Log.d(TAG, "install referrer = " + referrer);
        // Before init only the last referrer is kept; an earlier one is overwritten.
        if (_httpThread == null) {
            _pendingReferrer = referrer;
            return;
        }
        // The leading ? lets Uri read the referrer as a query: utm_source=cross&utm_campaign=f
        // gives source cross, type 6.
        Uri params = Uri.parse("?" + referrer);
        if (!"cross".equals(params.getQueryParameter("utm_source"))) {
            Log.d(TAG, "not a cross promotion install");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("dstAppID", _context.getPackageName());
            json.put("sourceAppID", params.getQueryParameter("utm_medium"));
            // Any campaign other than f, or none at all, counts as 5.
            json.put("type", "f".equals(params.getQueryParameter("utm_campaign")) ? "6" : "5");
        } catch (JSONException e) {
        }
        _httpThread.postAsyncRequest(Statistic.STATISTIC_URL, json.toString(), null, false);
    }

    private static Activity _context;
    private static SimpleHttpThread _httpThread;
    private static String _pendingReferrer;
}
