package com.rentetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import com.zalsavo.td.Game;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {
    private Activity activity;

    @Before
    public void createActivity() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * This reads only the latest dialog, so it must follow the call that popped the dialog it
     * checks.
     */
    private AlertDialog dialog(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        assertEquals(message, shadowOf(dialog).getMessage());
        return dialog;
    }

    private String clicked(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted to the main looper before the started activity is
        // read, and reading it takes it off the queue.
        Game.idle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void updateDialogsOpenTheMarketOrTheDownload() {
        AndroidUtil.popNewVersionDlgForMarketApp(activity, "Version 2 is out", "com.zalsavo.td", "Update", "Later", "Update now");
        AlertDialog dialog = dialog("Update", "Version 2 is out");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The first dialog was dismissed by its negative button, so a new one is popped for the
        // positive case.
        AndroidUtil.popNewVersionDlgForMarketApp(activity, "Version 2 is out", "com.zalsavo.td", "Update", "Later", "Update now");
        assertEquals("market://details?id=com.zalsavo.td", clicked(dialog("Update", "Version 2 is out"), AlertDialog.BUTTON_POSITIVE));

        AndroidUtil.popNewVersionDlgForHttpDownload(activity, "Version 3", "http://games.example/td.apk", "Update", "Later", "Get");
        assertEquals("http://games.example/td.apk", clicked(dialog("Update", "Version 3"), AlertDialog.BUTTON_POSITIVE));

        // An empty cancel text goes with the forced update, whose dialog cannot be cancelled.
        AndroidUtil.popNewVersionDlgForHttpForceDownload(activity, "Version 4", "http://games.example/td4.apk", "Update", "", "Get");
        dialog = dialog("Update", "Version 4");
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("http://games.example/td4.apk", clicked(dialog, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void theForcedMarketUpdateFirstCopiesTheRecords() throws Exception {
        // These are absolute paths on the machine running the test, so /data and /sdcard are
        // deleted afterwards only if this test created them.
        File prefs = new File("/data/data/com.zalsavo.td/shared_prefs/com.zalsavo.td_preferences.xml");
        File copy = new File("/sdcard/com.zalsavo.td/com.zalsavo.td_preferences.xml");
        File[] made = {new File("/data"), new File("/sdcard")};
        boolean[] existed = {made[0].exists(), made[1].exists()};
        try {
            prefs.getParentFile().mkdirs();
            Files.write(prefs.toPath(), "<map><boolean name=\"rateKey123\" value=\"true\" /></map>".getBytes(StandardCharsets.UTF_8));
            AndroidUtil.popNewVersionDlgForMarketAppForce(activity, "Version 5", "com.zalsavo.td", "Update", "", "Update now");
            assertEquals("market://details?id=com.zalsavo.td", clicked(dialog("Update", "Version 5"), AlertDialog.BUTTON_POSITIVE));
            // The market is opened only after the preferences file has been copied byte for byte
            // to the card.
            assertEquals(new String(Files.readAllBytes(prefs.toPath())), new String(Files.readAllBytes(copy.toPath())));
        } finally {
            for (int i = 0; i < made.length; i++) {
                if (!existed[i]) {
                    delete(made[i]);
                }
            }
        }
    }

    /**
     * Children go first because File.delete fails on a directory that is not empty.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Test
    public void withNoMarketAppItSaysSo() {
        // With activity checking on, an intent that resolves to nothing fails as it would on a
        // device without the market app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AndroidUtil.downloadAppFromMarket(activity, "com.zalsavo.td");
        assertEquals("Can not find google market on your device!", ShadowToast.getTextOfLatestToast());
        // onRate shows its text as a toast when the market cannot be opened.
        AndroidUtil.onRate(activity, "Thanks anyway");
        assertEquals("Thanks anyway", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packagesAndTheSignature() {
        assertEquals(0, AndroidUtil.isInstall(activity, "com.other.game"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // The lookup ignores case, so "COM.other.game" finds the package installed as
        // "com.other.game".
        assertEquals(1, AndroidUtil.isInstall(activity, "COM.other.game"));

        // The expected digest holds only for this one signature, so changing the signature means
        // changing the expected value.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        assertEquals("0cb988d042a7f28dd5fe2b55b3f5ac7a", AndroidUtil.getSignatureMd5(activity));
        // With an empty text and the market present, onRate opens the market page of the game's
        // own package.
        AndroidUtil.onRate(activity, "");
        assertEquals("market://details?id=com.zalsavo.td", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceFacts() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(AndroidUtil.hasSimCard(activity));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(AndroidUtil.hasSimCard(activity));
        // A null subscriber ID comes back as "", not null.
        shadowOf(telephony).setSubscriberId(null);
        assertEquals("", AndroidUtil.getIMSI(activity));
        assertEquals("us", AndroidUtil.getLocale(activity));
        assertEquals(1, AndroidUtil.getVersionCode(activity, 0));
        assertEquals("1.0", AndroidUtil.getVersionName(activity));
        assertFalse(AndroidUtil.isAirplaneMode(activity));
        // Only the sign of the memory figure is checked, since its size depends on the machine.
        assertTrue(AndroidUtil.mem(activity) >= 0);
    }
}
