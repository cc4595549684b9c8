package com.zalsavo.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hz.game.gd.GDUtil;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {

    @Test
    public void pointsBecomeCrystalsWhenTheGameResumes() throws Exception {
        final ActivityController<GameActivity> controller = Game.start();
        GDUtil.openOfferWall();
        assertTrue(Game.logs("Tapjoy").contains("showOffers"));

        // This only credits points. They become crystals at the next resume, which the pause and
        // resume below trigger.
        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(7);
        String game = Game.libgameOutput(controller.get(), () -> controller.pause().resume());
        assertTrue(game.contains("nAddCoins(7)"));
        assertEquals("Got 7 Crystals!", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The first resume spent the whole balance, so a second resume adds no coins and shows no
        // toast.
        game = Game.libgameOutput(controller.get(), () -> controller.pause().resume()); // nothing left to spend
        assertEquals("", game);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSpendGivesNothing() throws Exception {
        final GameActivity game = Game.start().get();
        // Asking to spend 3 points while the stub's balance is 0 makes the spend fail, so libgame
        // gets nothing.
        String output = Game.libgameOutput(game, () -> game.getUpdatePoints("Crystals", 3)); // the balance is 0
        assertEquals("", output);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
