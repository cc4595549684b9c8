package com.zalsavo.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.InAppBillingService;
import com.hz.game.gd.GDUtil;
import com.solrolix.pay.util.DataProvider;
import com.solrolix.pay.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Signed purchase data as Google Play reports it. The token is "token-" plus the order id, so
     * "order-1" gives "token-order-1", which consumePurchase matches on.
     */
    static String purchaseJson(String sku, String orderId) {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku
                + "\",\"developerPayload\":\"\",\"purchaseToken\":\"token-" + orderId + "\"}";
    }

    /** As Android does: starts the purchase screen the game asked for and hands its result back. */
    static void answerPurchase(Activity game) {
        // The game must have started the purchase for a result, with request code 330.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(330, started.requestCode);
        // Building the screen runs its onCreate, which sets the result and finishes. That result
        // is then handed back to the game.
        Activity screen = Robolectric.buildActivity(InAppBillingService.PurchaseScreen.class, started.intent).create().get();
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * These fields are static, so any value a test sets would carry into the next test unless it
     * is cleared here.
     */
    @After
    public void clearTheBillingService() {
        InAppBillingService.prices.clear();
        InAppBillingService.owned.clear();
        InAppBillingService.nextPurchase = null;
    }

    @Test
    public void aPurchaseEndsUnpaidAndNothingReachesTheGame() throws Exception {
        final GameActivity game = Game.start().get();
        String output = Game.libgameOutput(game, () -> {
            GDUtil.purchase(3);
            // Peek rather than take, so that answerPurchase still finds the started intent.
            assertEquals("com.zalsavo.td.paid3", shadowOf(game).peekNextStartedActivityForResult().intent.getStringExtra("sku"));
            answerPurchase(game);
        });
        // With no nextPurchase, the screen ends the purchase as canceled, so libgame gets nothing.
        assertEquals("", output);
    }

    @Test
    public void aPurchaseThatFailsTheKeyIsNotDelivered() throws Exception {
        final GameActivity game = Game.start().get();
        // This makes the screen answer paid, but with a signature that fails the key, so libgame
        // still gets nothing.
        InAppBillingService.nextPurchase = new String[] {purchaseJson("com.zalsavo.td.paid0", "order-1"), "c2lnbmF0dXJl"};
        String output = Game.libgameOutput(game, () -> {
            GDUtil.purchase(0);
            answerPurchase(game);
        });
        assertEquals("", output);
        assertTrue(DataProvider.getDP().checkBillID("order-1"));
    }

    @Test
    public void verifiedPurchasesReachTheGame() throws Exception {
        final GameActivity game = Game.start().get();
        String output = Game.libgameOutput(game, () -> {
            // These calls skip the purchase screen. The suffix of paid9 gives
            // nAddCoinsCrystals(9), and an unknown sku must give no output at all.
            game.buyItemFinished("com.zalsavo.td.paid9", "o1", "");
            game.buyItemFinished("com.zalsavo.td.paid.unlockprops", "o2", "");
            game.buyItemFinished("com.zalsavo.td.paid.unlockmission", "o3", "");
            game.buyItemFinished("com.zalsavo.td.paid.power", "o4", "");
            game.buyItemFinished("com.zalsavo.td.unknown", "o5", "");
        });
        // The regex allows exactly these four lines in this order, so any output for the unknown
        // sku fails the test.
        assertTrue(output, output.matches("libgame: nAddCoinsCrystals\\(9\\), packs bought = \\d+\n"
                + "libgame: nUnlockSupplies\\(\\).*\nlibgame: nUnlockMissionMode\\(\\).*\nlibgame: nUnlocInfinityPower\\(\\).*\n"));
    }

    /** GameActivity with its billing hooks seen. */
    public static class RecordingGame extends GameActivity {
        /**
         * Billing hooks, recorded in the order they are called.
         */
        final ArrayList<String> calls = new ArrayList<String>();

        @Override
        protected void queryInventoryStarted() {
            calls.add("started");
        }

        @Override
        protected ArrayList<String> getSkuListForPrice() {
            // All product ids are asked for. Only those put in InAppBillingService.prices come
            // back with a price.
            return new ArrayList<String>(Arrays.asList(GDUtil.productIds));
        }

        @Override
        protected void setSkuPrice(String sku, String price) {
            calls.add(sku + " " + price);
        }

        @Override
        protected void queryInventoryFinished(boolean success) {
            calls.add("finished " + success);
        }

        @Override
        protected void logPurchaseToGA(String itemId, String orderId) {
            calls.add("logged " + orderId);
        }
    }

    @Test
    public void theInventoryIsQueriedAtStart() throws Exception {
        // Only paid0 is priced, so setSkuPrice is called exactly once.
        InAppBillingService.prices.put("com.zalsavo.td.paid0", "$0.99");
        InAppBillingService.owned.add(new String[] {purchaseJson("com.zalsavo.td.paid0", "order-3"), "c2lnbmF0dXJl"});
        RecordingGame game = Robolectric.buildActivity(RecordingGame.class).setup().get();
        // The whole list is compared, so these hooks must run during setup and in this order.
        assertEquals(Arrays.asList("started", "com.zalsavo.td.paid0 $0.99", "finished true"), game.calls);
        assertTrue(DataProvider.getDP().checkBillID("order-3")); // owned, but its signature fails the key
    }

    @Test
    public void eachOrderIsLoggedOnce() throws Exception {
        final RecordingGame game = Robolectric.buildActivity(RecordingGame.class).setup().get();
        final Purchase purchase = new Purchase(purchaseJson("com.zalsavo.td.paid1", "order-2"), "");
        String output = Game.libgameOutput(game, () -> {
            game.buyItemFinished(purchase);
            // The same Purchase is delivered twice. Both deliveries reach libgame, but
            // logPurchaseToGA must run only once for order-2.
            game.buyItemFinished(purchase);
        });
        // Two matches leave three parts because text follows the last match. split drops trailing
        // empty parts, so a match at the very end would be counted one short.
        assertEquals(2, output.split("nAddCoinsCrystals\\(1\\)").length - 1);
        // There is no setSkuPrice entry because nothing is priced in this test.
        assertEquals(Arrays.asList("started", "finished true", "logged order-2"), game.calls);
    }
}
