package com.hz.game.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalsavo.td.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilTest {

    @Test
    public void eachCallReachesUmeng() throws Exception {
        Game.start();
        // Only logs from the calls below are compared, not those from start.
        ShadowLog.clear();
        AnalyticsUtil.startLevel("3");
        AnalyticsUtil.failLevel("3");
        AnalyticsUtil.finishLevel("3");
        AnalyticsUtil.pay(0.99, 100, 1);
        AnalyticsUtil.pay(1.99, "bomb", 2, 50, 1);
        AnalyticsUtil.buy("bomb", 2, 50);
        AnalyticsUtil.use("bomb", 1, 50);
        AnalyticsUtil.bonus(10, 2);
        AnalyticsUtil.bonus("bomb", 1, 50, 2);
        AnalyticsUtil.logEvent("win");
        AnalyticsUtil.logEvent("win", "level3");
        // Keys and values split on : and pair by position, so a:b with 1:2 gives {a=1, b=2}.
        AnalyticsUtil.logEventWithMap("tower", "a:b", "1:2");
        // Whole numbers are logged as doubles, e.g. coin 100 as 100.0.
        assertEquals("startLevel 3\nfailLevel 3\nfinishLevel 3\n"
                + "pay money=0.99 coin=100.0 source=1\npay money=1.99 item=bomb number=2 price=50.0 source=1\n"
                + "buy item=bomb number=2 price=50.0\nuse item=bomb number=1 price=50.0\n"
                + "bonus coin=10.0 trigger=2\nbonus item=bomb number=1 price=50.0 trigger=2\n"
                + "event win\nevent win label=level3\nevent tower {a=1, b=2}\n", Game.logs("UMGameAgent"));
    }

    @Test
    public void mapOfUnevenKeysAndValuesSendsNothing() throws Exception {
        Game.start();
        ShadowLog.clear();
        // Two keys and one value: nothing is sent, and an error is logged under cd.
        AnalyticsUtil.logEventWithMap("tower", "a:b", "1");
        assertEquals("", Game.logs("UMGameAgent"));
        assertTrue(Game.logs("cd").endsWith("logEventWithMap, length error\n"));
    }
}
