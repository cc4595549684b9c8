package com.dornelio.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DornelioUtilTest {

    @Test
    public void deviceInformation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei2");
        DeviceInformation.getDeviceInformation(activity);
        assertEquals("imei2", DeviceInformation.getDeviceId());
        assertEquals(Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL, DeviceInformation.getDeviceType());
        assertEquals(35, DeviceInformation.getAndroidSdkInt());
        assertEquals("US", DeviceInformation.getCountry());
    }

    @Test
    public void rateAndDownloadOpenTheirPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        Files.write(copy.toPath(), "old".getBytes());

        assertEquals(copy.getAbsolutePath(), ShareFileUtil.getShareFileFromAsset(activity, "share.jpg"));
        assertEquals("share image of the game\n", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(true, new File(copy.getParentFile(), ".nomedia").exists());

        Files.write(copy.toPath(), "changed".getBytes()); // checked once: kept as it is now
        assertEquals(copy.getAbsolutePath(), ShareFileUtil.getShareFileFromAsset(activity, "share.jpg"));
        assertEquals("changed", new String(Files.readAllBytes(copy.toPath())));
    }
}
