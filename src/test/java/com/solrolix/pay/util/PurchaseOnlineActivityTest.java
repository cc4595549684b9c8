package com.solrolix.pay.util;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOnlineActivityTest {

    public static class OnlineGame extends PurchaseOnlineActivity {
        /**
         * The calls are recorded in order, so the test checks both the sequence and how many calls
         * were made.
         */
        final ArrayList<String> calls = new ArrayList<String>();

        public OnlineGame() {
            super(330);
        }

        @Override
        protected void buyItemFinishedOnline(String jsonData, String sign) {
            calls.add(jsonData + " " + sign);
        }

        @Override
        protected void logPurchaseToGA(String itemId, String orderId) {
            calls.add("logged " + itemId + " " + orderId);
        }

        @Override
        protected void setSkuPrice(String sku, String price) {
        }

        @Override
        protected void queryInventoryStarted() {
        }

        @Override
        protected void queryInventoryFinished(boolean success) {
        }

        @Override
        protected ArrayList<String> getSkuListForPrice() {
            return null;
        }
    }

    @After
    public void clearTheBillingService() {
        // The owned purchases list is static and shared between tests, so it is emptied after each
        // one.
        InAppBillingService.owned.clear();
    }

    @Test
    public void purchasesAreHandedOnToBeVerifiedOnlineAndLoggedOncePerOrder() throws Exception {
        String json = "{\"orderId\":\"order-9\",\"productId\":\"com.zalsavo.td.paid2\",\"purchaseToken\":\"t9\"}";
        // A purchase owned before the activity starts is handed on, logged and consumed during
        // setup.
        InAppBillingService.owned.add(new String[] {json, "unverified"});
        OnlineGame game = Robolectric.buildActivity(OnlineGame.class).setup().get();
        assertEquals(Arrays.asList(json + " unverified", "logged com.zalsavo.td.paid2 order-9"), game.calls);
        assertEquals(0, InAppBillingService.owned.size()); // consumed

        // Handing on the same order again reaches the online check but is not logged a second
        // time.
        game.buyItemFinished(new Purchase(json, "unverified"));
        assertEquals(Arrays.asList(json + " unverified", "logged com.zalsavo.td.paid2 order-9", json + " unverified"),
                game.calls);
    }
}
