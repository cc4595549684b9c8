/*
 * Keeps a list of promoted apps fetched as JSON from a server and caches the last server response
 * in shared preferences. It downloads each app's image to a file named after the item's md5 field,
 * then picks one app to show by a weighted random choice. init must run first, because every other
 * method reads the static Activity and HTTP thread it stores. loadCacheData fills the shared list
 * from the stored response, and requestData refreshes the cache and the list from the server and
 * starts image downloads. getDisplayAppItem filters the list to apps whose image is on disk and
 * that are neither this app nor installed, then chooses one weighted by percent.
 */
package com.solrolix.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.solrolix.crosspromotion.util.IOUtil;
import com.solrolix.crosspromotion.util.RandUtil;
import com.solrolix.crosspromotion.util.StringUtil;
import com.solrolix.crosspromotion.util.net.SimpleFileDownloadObserver;
import com.solrolix.crosspromotion.util.net.SimpleFileDownloadThread;
import com.solrolix.crosspromotion.util.net.SimpleHttpObserver;
import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model {
    private static final String TAG = "CrossPromotion_Model";
    private static final String URL = "https://games.example/featuredgame/gamelist_android.php";

    /**
     * Stores the Activity and HTTP thread in static fields; every other method dereferences them,
     * so this must be called first.
     */
    static void init(Activity context, SimpleHttpThread httpThread) {
        _context = context;
        _httpThread = httpThread;
    }

    /**
     * Reads the response stored under "ret" and appends its valid items to appItems. It returns
     * quietly when nothing is stored or the text is not valid JSON. The list is not cleared first,
     * so a second call adds every item again.
     */
    static void loadCacheData() {
        Log.d(TAG, "loadCacheData");
        SharedPreferences pref = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
        String jsonString = pref.getString("ret", "");
        if (jsonString.isEmpty()) {
            Log.e(TAG, "loadCacheData cache is empty!");
            return;
        }
        Log.d(TAG, "loadCacheData, parse jsonString in pref =" + jsonString);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e(TAG, "loadCacheData, parse jsonString in pref exp =" + e.toString());
            return;
        }

        JSONArray jsonArray = null;
        try {
            // A missing "app" array is only logged; jsonArray stays null and the loop below is
            // skipped.
            jsonArray = jsonObject.getJSONArray("app");
        } catch (JSONException e1) {
            Log.e(TAG, "loadCacheData, parse jsonArray exp =" + e1.toString());
        }
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                    AppItem item = new AppItem();
                    item.appid = itemJsonObject.optString("appid");
                    item.percent = itemJsonObject.optInt("percent");
                    item.md5 = itemJsonObject.optString("md5");
                    item.url = itemJsonObject.optString("url");

                    // Drops entries that lack appid, md5 or url, or whose percent is zero or less;
                    // optInt gives 0 when the key is absent. The weighted pick needs a positive
                    // weight, and the image lookup needs md5 and url.
                    if (StringUtil.isNullOrEmpty(item.appid)
                            || item.percent <= 0
                            || StringUtil.isNullOrEmpty(item.md5)
                            || StringUtil.isNullOrEmpty(item.url)) {
                        continue;
                    }
                    appItems.add(item);
                }
            } catch (JSONException e) {
                Log.e(TAG, "loadCacheData parse exp =" + e.toString());
            }
        }
    }

    /**
     * Posts the body from genPostJsonString asynchronously. The observer runs when the reply
     * arrives and is the only place where the network refreshes the cache and the list.
     */
    static void requestData() {
        Log.d(TAG, "requestData");
        String postJsonString = genPostJsonString();
        Log.d(TAG, "postJsonString=" + postJsonString);
        _httpThread.postAsyncRequest(URL, postJsonString, new SimpleHttpObserver() {
            @Override
            public void onAsyncHttpComplete(boolean bSucceed, byte[] resultBuffer) {
                Log.d(TAG, "request applist success=" + bSucceed);
                String jsonString = null;
                try {
                    // bSucceed is only logged, so a failed request still goes on to JSON parsing,
                    // which returns on a body it cannot parse.
                    jsonString = new String(resultBuffer, "UTF-8");
                    Log.d(TAG, "jsonString=" + jsonString);
                } catch (UnsupportedEncodingException e) {
                    return;
                }

                JSONObject jsonObject = null;
                int status;
                try {
                    jsonObject = new JSONObject(jsonString);
                    // A reply without an integer "status" ends the callback and leaves the cache
                    // and the list unchanged.
                    status = jsonObject.getInt("status");
                    Log.d(TAG, "status = " + status);
                } catch (JSONException e) {
                    Log.e(TAG, " parse jsonString exp =" + e.toString());
                    return;
                }

                SharedPreferences pref = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
                // Status 0 stands for the server having nothing newer than the version sent, so
                // the stored response is parsed instead and the stored version is kept.
                if (status == 0) {//304
                    String prejsonString = pref.getString("ret", "");
                    if (prejsonString.isEmpty()) {
                        Log.d(TAG, "304, parse jsonString in pref = null");
                        return;
                    }
                    Log.d(TAG, "304, parse jsonString in pref =" + prejsonString);
                    try {
                        jsonObject = new JSONObject(prejsonString);
                    } catch (JSONException e) {
                        Log.e(TAG, "304, parse jsonString in pref exp =" + e.toString());
                        return;
                    }
                } else {
                    // Any other status must carry a "v" string, or nothing is saved. The whole
                    // reply is stored as "ret" and "v" as "version", so the next request sends
                    // this version.
                    String version = "";
                    try {
                        version = jsonObject.getString("v");
                        Log.d(TAG, "version =" + version);
                    } catch (JSONException e) {
                        Log.e(TAG, " parse jsonString exp =" + e.toString());
                        return;
                    }
                    // save version and ret
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("ret", jsonString);
                    editor.putString("version", version);
                    // commit writes synchronously on the callback's thread, so the cache is on
                    // disk before the list is rebuilt.
                    editor.commit();
                }

                JSONArray jsonArray = null;
                try {
                    jsonArray = jsonObject.getJSONArray("app");
                } catch (JSONException e1) {
                    Log.e(TAG, "parse jsonArray exp =" + e1.toString());
                }
                try {
                    // The list is replaced only when the array has at least one entry; a missing
                    // or empty array keeps the previous items. Between clear and the last add,
                    // another thread can read an empty or partly filled list.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Log.e(TAG, "update cache");
                        appItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                            AppItem item = new AppItem();
                            item.appid = itemJsonObject.optString("appid");
                            item.percent = itemJsonObject.optInt("percent");
                            item.md5 = itemJsonObject.optString("md5");
                            item.url = itemJsonObject.optString("url");
                            if (StringUtil.isNullOrEmpty(item.appid)
                                    || item.percent <= 0
                                    || StringUtil.isNullOrEmpty(item.md5)
                                    || StringUtil.isNullOrEmpty(item.url)) {
                                continue;
                            }
                            appItems.add(item);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "parse exp =" + e.toString());
                }


                // Requests the image of each kept item; downloadImage returns at once for images
                // already on disk.
                for (AppItem item : appItems) {
                    downloadImage(item.url, item.md5);
                }
            }
        }, false);
        // Runs right after the request is queued, before any reply arrives.
        Log.d(TAG, "request url = " + URL + " postJson =" + postJsonString);
    }

    /**
     * Only the file's existence is checked. getSaveFilePath also creates the save folder as a side
     * effect.
     */
    private static boolean isImageDownloaded(String md5){
        File file = new File(getSaveFilePath(md5));
        return file.exists();
    }

    /**
     * Builds a new list of items whose image file exists, whose appid differs from this app's
     * package name, and which isInstall reports as not installed. Each item triggers a full scan
     * of the installed packages.
     */
    public static ArrayList<AppItem> getValidAppItems(){
        ArrayList<AppItem> validItems = new ArrayList<AppItem>();
        for (AppItem item : appItems) {
            if (isImageDownloaded(item.md5) && !StringUtil.compare(item.appid, _context.getPackageName()) && isInstall(item.appid) == 0) {
                validItems.add(item);
            }
        }
        return validItems;
    }

    public static AppItem getDisplayAppItem(){
        ArrayList<AppItem> validItems = getValidAppItems(); // find image has been downloaded
        AppItem item = null;
        if (validItems.size() > 0) {
            // RandUtil picks one item using percent as its weight; loading has already kept only
            // positive percents.
            item = new RandUtil<AppItem>().random(validItems, new RandUtil.GetWeight<AppItem>() {
                @Override
                public int getWeight(AppItem object) {
                    return object.percent;
                }
            });
        }
        // Stays null when no item passes the filters.
        return item;
    }

    /**
     * Builds the request body with these fields: v (the stored version, "0" before any saved
     * reply), appid, did (the Android ID and IMEI joined by an underscore), version_code and
     * locale. When the IMEI is empty, did ends with the underscore. If any put throws, the text of
     * the empty object serialized beforehand is returned.
     */
    private static String genPostJsonString() {
        JSONObject json = new JSONObject();
        String result = json.toString();
        SharedPreferences pref = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
        String version = pref.getString("version", "0");
        try {
            json.put("v", version);
            json.put("appid", _context.getPackageName());
            json.put("did", getAndroidId(_context) + "_" + getIMEI(_context));
            json.put("version_code", getVersionCode(_context, 0));
            json.put("locale", getLocale(_context));
            result = json.toString();
        } catch (JSONException e) {
        }
        return result;
    }

    public static String getLocale(Activity ctx) {
        // Returns the country part of the current locale in lower case, so "US" becomes "us"; a
        // locale with no country gives an empty string.
        return ctx.getResources().getConfiguration().locale.getCountry().toLowerCase();
    }

    /**
     * Returns defValue when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Activity ctx, int defValue) {
        int result = defValue;
        try {
            result = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }

    /**
     * Returns an empty string when getDeviceId returns null or anything throws, for example when
     * there is no telephony service and the cast result is null.
     */
    public static String getIMEI(Context ctx) {
        String retVal = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            retVal = telephonyManager.getDeviceId();
            if (null == retVal) {
                retVal = "";
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // Only the fully mounted state counts; a read-only mount reports a different state and
        // gives false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Uses a crosspromotion folder on external storage when it is mounted, otherwise one under the
     * app's files directory, and creates the folder when it is missing. A failed mkdirs is only
     * logged and the path is still returned. The choice is made on every call, so if the mount
     * state changes, the same md5 maps to another folder and its image counts as not downloaded.
     */
    public static String getSaveFilePath(String md5){
        String base_path = "";
        File dir;
        if (isExternalStorageWritable()) {
            dir = new File(Environment.getExternalStorageDirectory() + "/crosspromotion");
            base_path = dir.getAbsolutePath();
        } else {
            dir = new File(_context.getFilesDir() + "/crosspromotion");
            base_path = dir.getAbsolutePath();
        }

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e(TAG, "mkdirs fail, dir = " + dir.getAbsolutePath());
            }
        }

        // getName keeps only the last path segment of md5; for example, "a/b" gives the folder
        // path plus "/b.jpg".
        return base_path + "/" +  new File(md5).getName() + ".jpg";
    }

    private static void downloadImage(String url, final String md5){
        if (isImageDownloaded(md5)) {
            return;
        }

        // Creates and initializes one shared download thread the first time it is needed; later
        // calls reuse it.
        if (_downloadThread == null) {
            _downloadThread = new SimpleFileDownloadThread();
            _downloadThread.init();
        }

        _downloadThread.downloadFileToMemoryAsync(url, md5, new SimpleFileDownloadObserver() {
            @Override
            public void onAsyncFileDownloadComplete(boolean bSucceed, String downloadUrl, byte[] buffer) {
                Log.d(TAG, "image download succeed=" + bSucceed);
                Log.d(TAG, "url=" + downloadUrl);
                // Only a successful download is written to disk. After a failure no file exists,
                // so the next requestData tries that image again.
                if (bSucceed) {
                    IOUtil.saveFile(buffer, getSaveFilePath(md5));
                }
            }
        }, false);
    }

    /**
     * Returns 1 when any installed package name matches packageName ignoring case, otherwise 0.
     */
    public static int isInstall(String packageName) {
        int isInstalled = 0;
        PackageManager manager = _context.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo packageInfo = pkgList.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                isInstalled = 1;
                break;
            }
        }
        return isInstalled;
    }

    public static void openGooglePlay(String packageName, String srcApp, String action) {
        try {
            // The referrer value is URL-encoded as one parameter holding utm_source=cross,
            // utm_medium=srcApp and utm_campaign=action. srcApp and action are inserted as given,
            // without encoding.
            String url = "https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dcross%26utm_medium%3D" + srcApp + "%26utm_campaign%3D" + action;
            Log.d(TAG, "openGooglePlay, url =" + url);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            _context.startActivity(goToMarket);
        } catch (Exception e) {
            // Any failure, such as no activity able to handle the intent, shows a toast on the UI
            // thread because the caller may be on another thread.
            _context.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(_context, "Can not find Google Play on your device!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shared static state, set by init and read by all other methods.
     */
    private static Activity _context;
    private static SimpleHttpThread _httpThread;
    private static SimpleFileDownloadThread _downloadThread;

    /**
     * Copy-on-write, so the network callback can rebuild the list while other threads iterate over
     * snapshots without a ConcurrentModificationException.
     */
    private static List<AppItem> appItems = new CopyOnWriteArrayList<AppItem>();

    /**
     * One promoted app. appid is compared with package names, percent is its selection weight, md5
     * names its image file, and url is where that image is downloaded from.
     */
    public static class AppItem {
        public String appid;
        public int percent;
        public String md5;
        public String url;
    }
}
