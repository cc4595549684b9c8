package com.dornelio.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DornelioUtilTest {

    @Test
    public void deviceInformation() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei2");
        // Cleared after the new id is set, so the read below sees it rather than an earlier
        // case's.
        forgetDeviceId();
        DeviceInformation.getDeviceInformation(activity);
        assertEquals("imei2", DeviceInformation.getDeviceId());
        assertEquals(Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL, DeviceInformation.getDeviceType());
        assertEquals(35, DeviceInformation.getAndroidSdkInt());
        assertEquals("US", DeviceInformation.getCountry());
    }

    @Test
    public void withNoTelephonyDeviceIdTheAndroidIdIsTheDeviceId() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no telephony id, ANDROID_ID becomes the device id.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        forgetDeviceId();
        DeviceInformation.getDeviceInformation(activity);
        assertEquals("a1b2c3d4e5f60718", DeviceInformation.getDeviceId());
    }

    /** DeviceInformation reads the device once a process; each case here starts it afresh. */
    private static void forgetDeviceId() throws Exception {
        Field deviceId = DeviceInformation.class.getDeclaredField("deviceId");
        deviceId.setAccessible(true);
        // A null target because the field is static.
        deviceId.set(null, null);
    }

    @Test
    public void rateAndDownloadOpenTheirPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a package the app's own page opens; with one, that package's.
        RateUtil.Rate(activity);
        assertEquals("market://details?id=com.zalsavo.td", shadowOf(activity).getNextStartedActivity().getDataString());
        RateUtil.Rate(activity, "com.other.game");
        assertEquals("market://details?id=com.other.game", shadowOf(activity).getNextStartedActivity().getDataString());
        RateUtil.download(activity, PublisherType.CURRENT.getSharePrefix() + "com.other.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.other.game",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("http://moreapps.gamestudio.example/games/prompt-amazon.php", PublisherType.Amazon.getPromptUrl());
    }

    @Test
    public void theShareFileIsCopiedOnceAndAgainWhenItsSizeDiffers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File copy = new File(Environment.getExternalStorageDirectory(), "gamestudio/promptImgs/com.zalsavo.td.jpg");
        copy.getParentFile().mkdirs();
        // A stale copy whose size differs from the asset's.
        Files.write(copy.toPath(), "old".getBytes());

        // The first call replaces the stale copy with the asset and adds .nomedia to its folder.
        assertEquals(copy.getAbsolutePath(), ShareFileUtil.getShareFileFromAsset(activity, "share.jpg"));
        assertEquals("share image of the game\n", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(true, new File(copy.getParentFile(), ".nomedia").exists());

        Files.write(copy.toPath(), "changed".getBytes()); // checked once: kept as it is now
        assertEquals(copy.getAbsolutePath(), ShareFileUtil.getShareFileFromAsset(activity, "share.jpg"));
        assertEquals("changed", new String(Files.readAllBytes(copy.toPath())));
    }
}
