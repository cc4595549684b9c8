package com.zalsavo.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.hz.game.gd.GDUtil;
import com.tapjoy.TapjoyConnect;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startsFromTheManifestWithItsViewsAndServices() throws Exception {
        // Set before Game.start() so that startup finds "a1d" as the device id and copies it into
        // GDUtil.did, which is checked below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
        ActivityController<GameActivity> controller = Game.start();
        ViewGroup content = controller.get().findViewById(android.R.id.content);

        assertTrue(Game.gameView(controller.get()) instanceof Cocos2dxGLSurfaceView);
        assertTrue(content.getChildAt(1) instanceof FrameLayout); // the cross-promotion layer
        // The order of content's children is part of this check: index 1 is the cross-promotion
        // layer, and index 2 is the RelativeLayout holding the banner.
        ViewGroup banner = (ViewGroup) ((RelativeLayout) content.getChildAt(2)).getChildAt(0);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals("a1d", GDUtil.did);
        // The exact string also fixes the order: init and updateOnlineConfig must come before the
        // first onResume.
        assertEquals("init com.zalsavo.td\nupdateOnlineConfig\nonResume\n", Game.logs("UMGameAgent"));
        assertTrue(TapjoyConnect.getTapjoyConnectInstance() != null);

        // The pause must reach both SDKs, and each one logs its pause as its last line.
        controller.pause();
        assertTrue(Game.logs("UMGameAgent").endsWith("onPause\n"));
        assertTrue(Game.logs("Tapjoy").endsWith("appPause\n"));
    }
}
