package com.hz.game.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalsavo.td.Game;
import com.zalsavo.td.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMgrTest {

    @Test
    public void bannerAndInterstitialFromTheGamesUnits() throws Exception {
        Game.start();
        // The banner loads at once; the interstitial is still loading at start.
        assertTrue(Game.logs("Ads").startsWith("banner game-banner-unit 320x50 loaded\ninterstitial game-interstitial-unit loading\n"));

        // 1 when an interstitial is ready and shown, 0 otherwise.
        assertEquals(1, AdMgr.showFullAd()); // loaded once the main thread ran
        assertTrue(Game.logs("Ads").endsWith("interstitial game-interstitial-unit shown\n"));
        shadowOf(Looper.getMainLooper()).runOneTask(); // the ad closes, and a new one loads
        // The new interstitial is not ready until the main looper runs its tasks.
        assertEquals(0, AdMgr.showFullAd());
        Game.idle();
        assertEquals(1, AdMgr.showFullAd());
    }

    @Test
    public void enableHidesOrPlacesTheBanner() throws Exception {
        GameActivity game = Game.start().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        // Child 2 of the content view holds the banner.
        View banner = ((ViewGroup) content.getChildAt(2)).getChildAt(0);

        // A first argument of 0 hides the banner; 1 shows it, and the second picks left or centred
        // at the bottom.
        AdMgr.enable(game, 0, 1);
        assertEquals(View.GONE, banner.getVisibility());

        AdMgr.enable(game, 1, 0);
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        AdMgr.enable(game, 1, 1);
        rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Centring clears the left rule rather than adding one beside it.
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
    }
}
