/*
 * Static helpers over Android system services and the app's package data. They read device
 * identifiers, SIM, network, storage and memory state, and the app's own signature, version and
 * manifest metadata. They also show update prompts that lead to a store page or a download link.
 * Several of the identifier readers swallow failures and return an empty string or false instead
 * of throwing. The dialog methods post their work with runOnUiThread, and their confirm actions
 * reach downloadApp or downloadAppFromMarket; the forced store variant first backs up preference
 * files through copyRecordToSdCard.
 */
package com.rentetor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rentetor.SuperIOException;
import com.rentetor.logger.LoggerFactory;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class AndroidUtil {
    public final static String RELEASE_MD5 = "15a5c243ebf36384dd59d420b6220558";
    public final static String DEBUG_MD5 = "9aa0552e5f8440e9c6c04a2fb69c97eb";

    /**
     * Only SIM_STATE_READY gives true. Absent, unknown and every other state, and any exception
     * from the service lookup, leave the result false.
     */
    public static boolean hasSimCard(Context ctx) {
        boolean result = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telephonyManager.getSimState();
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    break;
                case TelephonyManager.SIM_STATE_READY:
                    result = true;
                    break;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Never returns null: both a missing subscriber id and any exception become "".
     */
    public final static String getIMSI(Context ctx) {
        String retVal = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            retVal = telephonyManager.getSubscriberId();
            if (null == retVal) {
                retVal = "";
            }
        } catch (Exception ex) {
            retVal = "";
        }
        return retVal;
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A missing setting reads as the default 0, meaning not in airplane mode; only the value 1
     * counts as on.
     */
    public static boolean isAirplaneMode(Context context) {
        int isAirplaneMode = Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0);
        return isAirplaneMode == 1;
    }

    /**
     * Returns the MAC address from the current Wi-Fi connection info, with null mapped to "".
     */
    public static String getWIFI(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddr = info.getMacAddress();
        if (macAddr == null) {
            macAddr = "";
        }
        return macAddr;
    }

    /**
     * The value starts as "", so when an exception is thrown it is logged with its message and ""
     * is still returned instead of null.
     */
    public static String getIMEI(Context ctx) {
        String retVal = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            retVal = tm.getDeviceId();
            if (null == retVal) {
                retVal = "";
            }
        } catch (Exception ex) {
            LoggerFactory.logger.error(AndroidUtil.class, "getIMEI error", ex.getMessage());
        }

        return retVal;
    }

    /**
     * Hashes only the first signing certificate's bytes. An empty signature array or an unknown
     * package name gives "".
     */
    public static String getSignatureMd5(Context context) {
        String ret = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            ret = pinfo.signatures.length == 0 ? "" : MD5.getMD5(pinfo.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    /**
     * Shifting right by 10 divides by 1024, so the result is available memory in KiB; for example,
     * 2,097,152 bytes gives 2048.
     */
    public static long mem(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        return outInfo.availMem >> 10;
    }

    /**
     * True only while the external storage state equals MEDIA_MOUNTED; a read-only mount or any
     * other state gives false.
     */
    public static boolean hasSDCard() {
        String t = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(t);
    }

    public static String getSDCardPath() {
        // Returns "" when storage is not mounted, so callers must check for an empty path.
        return hasSDCard() ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
    }

    /**
     * 检查网络是否可用
     */
    public static int checkNetworkEnable(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conManager.getActiveNetworkInfo();
        // Returns 1 when an active network exists and reports itself available, otherwise 0,
        // including when no network is active.
        return info != null && info.isAvailable() ? 1 : 0;
    }

    /**
     * Reads a string entry from the application's manifest metadata. An unknown package name
     * leaves "" as the result.
     */
    public static String getMetaData(Activity ctx, String key) {
        String ret = "";
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            ret = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    /**
     * Copies two preference files from the app's private shared_prefs folder to a folder of the
     * same name on external storage. For example, for "a.b" it copies
     * /data/data/a.b/shared_prefs/a.b_preferences.xml to /sdcard/a.b/a.b_preferences.xml.
     */
    public static void copyRecordToSdCard(String packageName) {
        Log.e("dh", "copyRecordToSdCard");
        String dstDirName = "/sdcard/" + packageName + "/";
        String srcDirName = "/data/data/" + packageName + "/shared_prefs/";
        try {
            // If the target folder cannot be created, nothing is copied and the method returns.
            IOUtil.makeDirs(new File(dstDirName));
        } catch (SuperIOException e1) {
            Log.e("dh", "makeDirs exception");
            return;
        }
        String srcFiles[] = new String[] {"Cocos2dxPrefsFile.xml", packageName + "_preferences.xml" };
        for (int i = 0; i < srcFiles.length; i++) {
            // Each file is copied inside its own try, so a failure on one is logged and the other
            // is still attempted.
            try {
                IOUtil.copyFile(new File(srcDirName + srcFiles[i]), new File(dstDirName + srcFiles[i]));
            } catch (Exception e) {
                Log.e("dh", "copyRecordToSdCard exception");
            }
        }
    }

    /*
    * Market Version(Google game 、google play game). description：升级描述 dlurl：前往更新的链接
    * title：对话框标题 bt1：取消按钮 bt2：更新按钮
    */
    public static void popNewVersionDlgForMarketApp(final Activity ctx,
            final String description, final String dlurl, final String title,
            final String bt1, final String bt2) {

        // The dialog is built on the UI thread, so callers on other threads can use this.
        // Confirming opens the store page for dlurl, and the cancel button has a null action.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DialogHelper.show2ButtonDialog(ctx, description, title, bt1, bt2, null, new DialogAction() {
                            @Override
                            public void doAction() {
                                downloadAppFromMarket(ctx, dlurl);
                            }
                        }, -1);
            }
        });

    }

    /* Market Version(Google game 、google play game). description：升级描述 dlurl：前往更新的链接 title：对话框标题 args：未使用 bt：更新按钮 */
    public static void popNewVersionDlgForMarketAppForce(final Activity ctx,
            final String description, final String dlurl, final String title,
            final String args, final String bt) {

        // Single-button variant with no cancel. Its action uses dlurl both as the package name
        // whose preferences are backed up and as the store id, and the backup runs before the
        // store page opens.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DialogHelper.showButtonDialog(ctx, description, title, bt, new DialogAction() {
                            @Override
                            public void doAction() {
                                copyRecordToSdCard(dlurl);
                                downloadAppFromMarket(ctx, dlurl);
                            }
                        });
            }
        });

    }

    public static void popNewVersionDlgForHttpDownload(final Activity ctx,
            final String description, final String dlurl, final String title,
            final String bt1, final String bt2) {

        // Same two-button prompt, but confirming opens dlurl as a plain link through downloadApp.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DialogHelper.show2ButtonDialog(ctx, description, title, bt1, bt2, null, new DialogAction() {
                            @Override
                            public void doAction() {
                                downloadApp(ctx, dlurl);
                            }
                        }, -1);
            }
        });

    }

    public static void popNewVersionDlgForHttpForceDownload(final Activity ctx,
            final String description, final String dlurl, final String title,
            final String args, final String bt) {
        // Single-button form of the link prompt, in which args is never read.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DialogHelper.showButtonDialog(ctx, description, title, bt, new DialogAction() {
                            @Override
                            public void doAction() {
                                downloadApp(ctx, dlurl);
                            }
                        });
            }
        });
    }

    /**
     * Returns the installed versionCode, or defValue when the package lookup fails.
     */
    public static int getVersionCode(Activity ctx, int defValue) {
        try {
            defValue = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return defValue;
    }

    /**
     * Returns the installed versionName, or "" when the package lookup fails.
     */
    public static String getVersionName(Context ctx) {
        String ret = "";
        try {
            ret = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return ret;
    }

    /**
     * Returns only the country code of the configuration locale, lowercased, so "US" becomes "us";
     * a locale with no country gives "".
     */
    public static String getLocale(Activity ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        return country.toLowerCase();
    }

    /**
     * 跳转外链
     */
    public static void downloadApp(Context ctx, String url) {
        // Hands the URL to whichever app handles ACTION_VIEW; if none does, the exception from
        // startActivity is not caught here.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        ctx.startActivity(intent);
    }

    /**
     * Jump to the Android Market's downloading page of the app
     *
     * @param ctx  : Activity context
     * @param appPkg : package of the application
     */
    public static void downloadAppFromMarket(final Activity ctx, final String appPkg) {
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
            ctx.startActivity(goToMarket);
        } catch (Exception e) {
            // show warning Toast;
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.alertShort(ctx, "Can not find google market on your device!");
                }
            });
        }
    }

    // package isInstall
    public static int isInstall(Context ctx, String appid) {
        // Scans the installed package names in order, ignoring case, and returns 1 on the first
        // match or 0 if none matches.
        int i = 0;
        PackageManager manager = ctx.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        while (i < pkgList.size()) {
            PackageInfo pI = pkgList.get(i);
            if (pI.packageName.equalsIgnoreCase(appid))
                return 1;
            i++;
        }
        return 0;
    }

    // google play rate
    public static void onRate(final Activity ctx, String msg) {
        // Opens this app's own store page; on failure the given msg is shown as a toast from the
        // calling thread.
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()));
            ctx.startActivity(goToMarket);
        } catch (Exception e) {
            ToastUtil.alertShort(ctx, msg);
        }
    }
}
