package com.hz.game.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.rentetor.util.preference.DefaultPreferenceUtil;
import com.zalsavo.td.Game;
import com.zalsavo.td.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GDUtilTest {

    @Test
    public void bridgeReachesTheGame() throws Exception {
        final GameActivity game = Game.start().get();
        assertEquals(1, GDUtil.getLevel());
        assertEquals(1001, payment.callThisFunc());
        assertTrue(Game.libgameOutput(game, () -> GDUtil.addCoins(5, Game.gameView(game))).contains("nAddCoins(5)"));

        // 1 with an active network, 0 when there is none.
        assertEquals(1, GDUtil.isNetworkEnabled());
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, GDUtil.isNetworkEnabled());
    }

    @Test
    public void deviceIdIsTheImeiElseTheAndroidId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("imei1");
        GameActivity game = Game.start().get();
        assertEquals("imei1", GDUtil.did);

        // Without the phone permission, reading the IMEI fails and did falls back to ANDROID_ID.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // stderr is captured to check the error, then restored in finally so later tests keep
        // theirs.
        System.setErr(new PrintStream(err, true));
        try {
            GDUtil.init(game, Game.gameView(game));
        } finally {
            System.setErr(stderr);
        }
        assertEquals("a1d", GDUtil.did);
        assertTrue(err.toString().startsWith("[AndroidUtil]:getIMEI error"));
    }

    @Test
    public void rateDialogEveryEightHoursUntilRated() throws Exception {
        GameActivity game = Game.start().get();
        assertEquals(0, GDUtil.showRateDlg(game)); // a first run counts the last prompt as 7.5 hours ago
        // lsrdtk holds the last prompt time in ms; 8 hours ago makes the dialog due.
        DefaultPreferenceUtil.setLong(game, "lsrdtk", System.currentTimeMillis() - 8 * 3600 * 1000);

        assertEquals(1, GDUtil.showRateDlg(game));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Zalsavo TD", shadowOf(dialog).getTitle());
        assertEquals(game.getString(com.zalsavo.td.R.string.rate_msg), shadowOf(dialog).getMessage());
        assertEquals("Not now", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // The positive button opens this app's market page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertEquals("market://details?id=com.zalsavo.td", shadowOf(game).getNextStartedActivity().getDataString());

        // 1 ms after the epoch is long past, so only the rated state keeps the dialog away.
        DefaultPreferenceUtil.setLong(game, "lsrdtk", 1);
        assertEquals(0, GDUtil.showRateDlg(game)); // rated
    }

    @Test
    public void notNowWaitsEightHoursMore() throws Exception {
        GameActivity game = Game.start().get();
        // A prompt time long past, on a game not yet rated, shows the dialog.
        DefaultPreferenceUtil.setLong(game, "lsrdtk", 1);
        assertEquals(1, GDUtil.showRateDlg(game));
        // Not now starts nothing and restarts the wait, so the next check shows no dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(0, GDUtil.showRateDlg(game));
    }

    @Test
    public void rateMarksRatedAndOpensTheMarket() throws Exception {
        GameActivity game = Game.start().get();
        GDUtil.rate(game);
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.zalsavo.td", market.getDataString());
        // Even an old prompt time shows nothing once rate() has marked the game rated.
        DefaultPreferenceUtil.setLong(game, "lsrdtk", 1);
        assertEquals(0, GDUtil.showRateDlg(game));
    }
}
