package com.solrolix.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.solrolix.crosspromotion.util.MD5Util;
import com.solrolix.crosspromotion.util.net.SimpleFileDownloadThread;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalsavo.td.Game;
import com.zalsavo.td.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cross-promotion server, games.example, is this test's own on 127.0.0.1:443 (the tests' hosts file), over HTTPS
 * with the key that pom.xml makes and has the tests trust.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    private HttpServer server;
    /**
     * Server threads read the list while the test thread sets it, hence volatile.
     */
    private volatile String list;
    private byte[] image;
    private String imageMd5;
    /**
     * Server handler threads append while the test thread reads, so these lists must allow
     * concurrent access.
     */
    private final List<String> listRequests = new CopyOnWriteArrayList<String>();
    private final List<String> statistics = new CopyOnWriteArrayList<String>();
    private final List<String> imageRequests = new CopyOnWriteArrayList<String>();

    @Before
    public void startTheServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 5x3 PNG gives a known MD5 to put into list entries and the 5:3 shape that the
        // full-screen check depends on.
        Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        image = png.toByteArray();
        imageMd5 = MD5Util.getHexDigest(MessageDigest.getInstance("MD5").digest(image));
        // The server's key comes from the same store the tests trust, so a single key serves both
        // sides of the TLS handshake.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            key.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        this.server = server;
        server.createContext("/featuredgame/gamelist_android.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                listRequests.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                // The list is read when the request arrives, so each test must set it before
                // starting the game.
                answer(exchange, list.getBytes("UTF-8"));
            }
        });
        server.createContext("/featuredgame/prompt_app.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                statistics.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                answer(exchange, new byte[0]);
            }
        });
        server.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                imageRequests.add(exchange.getRequestURI().getPath());
                answer(exchange, image);
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        // A length of -1 tells HttpExchange that there is no body, while 0 would mean a chunked
        // body of unknown length.
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @After
    public void stopTheServer() {
        // The dialog is dismissed and the looper drained before the server stops, so no view or
        // posted job carries over into the next test.
        CrossPromotionUtil.dismiss();
        Game.idle();
        server.stop(0);
    }

    /**
     * Every URL points at this server's /img/ context, and the MD5 decides whether the downloaded
     * image is kept.
     */
    private String app(String appid, int percent, String md5, String file) {
        return "{\"appid\":\"" + appid + "\",\"percent\":" + percent + ",\"md5\":\"" + md5
                + "\",\"url\":\"https://games.example/img/" + file + "\"}";
    }

    private String list(String version, String... apps) {
        return "{\"status\":1,\"v\":\"" + version + "\",\"app\":[" + String.join(",", apps) + "]}";
    }

    /** Starts the game, and waits for its list request and the image downloads to be done. */
    private GameActivity startGame(final int images) throws Exception {
        final GameActivity game = Game.start().get();
        // With no images expected the saved-file check is skipped, since nothing is saved; await
        // gives up without an error, so the tests' assertions catch timeouts.
        Game.await(() -> !listRequests.isEmpty() && imageRequests.size() >= images
                && (images == 0 || new File(Model.getSaveFilePath(imageMd5)).exists()));
        return game;
    }

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
    }

    private void awaitStatistic(final String destAppId, final String type) throws Exception {
        // Statistics are compared as whole strings, so the key order and quoting must match what
        // is sent exactly.
        final String expected = "{\"dstAppID\":\"" + destAppId + "\",\"sourceAppID\":\"com.zalsavo.td\",\"type\":\"" + type + "\"}";
        Game.await(() -> statistics.contains(expected));
        assertTrue(statistics + " has " + expected, statistics.contains(expected));
    }

    @Test
    public void initRequestsTheListSavesItAndKeepsImagesWhoseMd5Matches() throws Exception {
        // The cached version "3" is what the list request must send as "v".
        preferences().edit().putString("version", "3").putString("ret", list("3")).commit();
        // Both images are downloaded, but only the one whose bytes match its listed MD5 may be
        // kept.
        list = list("4", app("com.bad.game", 50, "0123456789abcdef0123456789abcdef", "bad.jpg"), app("com.good.game", 50, imageMd5, "good.jpg"));
        startGame(2);

        JSONObject request = new JSONObject(listRequests.get(0));
        assertEquals("3", request.getString("v"));
        assertEquals("com.zalsavo.td", request.getString("appid"));
        assertEquals(1, request.getInt("version_code"));
        assertEquals("us", request.getString("locale"));
        assertTrue(request.has("did"));
        assertEquals("4", preferences().getString("version", null));
        assertEquals(list, preferences().getString("ret", null));
        assertEquals("[/img/bad.jpg, /img/good.jpg]", imageRequests.toString());
        assertFalse(new File(Model.getSaveFilePath("0123456789abcdef0123456789abcdef")).exists());
        assertEquals("com.good.game", Model.getDisplayAppItem().appid);
    }

    @Test
    public void aDownloadThatFailsIsReportedAsFailed() throws Exception {
        final List<String> done = new CopyOnWriteArrayList<String>();
        SimpleFileDownloadThread downloads = new SimpleFileDownloadThread();
        downloads.init();
        downloads.downloadFileToMemoryAsync("https://unknown.example/a.jpg", imageMd5, (succeed, url, data) -> done.add(succeed + " " + url), false);
        Game.await(() -> !done.isEmpty());
        assertEquals("[false https://unknown.example/a.jpg]", done.toString());
    }

    @Test
    public void statusZeroKeepsTheCachedList() throws Exception {
        String cached = list("5", app("com.cached.game", 10, imageMd5, "cached.jpg"));
        preferences().edit().putString("version", "5").putString("ret", cached).commit();
        // Status 0 leaves the saved list and version untouched, and the cached app is still shown.
        list = "{\"status\":0}";
        startGame(1);

        assertEquals(cached, preferences().getString("ret", null));
        assertEquals("com.cached.game", Model.getDisplayAppItem().appid);
    }

    @Test
    public void dialogShowsTheValidAppAndOpensGooglePlay() throws Exception {
        // The game's own package and an installed package are both skipped, so the weight-1 entry
        // is the only valid app.
        list = list("6", app("com.zalsavo.td", 50, imageMd5, "self.jpg"), app("com.installed.game", 50, imageMd5, "i.jpg"),
                app("com.good.game", 1, imageMd5, "good.jpg"));
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.installed.game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        GameActivity game = startGame(1);

        // 1 means a dialog was shown, and 0 means none was, here because one is already up.
        assertEquals(1, CrossPromotionUtil.displayDialog());
        assertEquals(0, CrossPromotionUtil.displayDialog()); // one is shown
        assertEquals(1, CrossPromotionUtil.isDisplaying());
        // Type "1" is reported when the dialog shows and type "3" when its link is clicked.
        awaitStatistic("com.good.game", "1");
        View dialog = CrossPromotionUtil._view;
        assertTrue(((ImageView) dialog.findViewById(R.id.img_content)).getDrawable() instanceof BitmapDrawable);

        dialog.findViewById(R.id.btn_url).performClick();
        Game.idle();
        Intent googlePlay = shadowOf(game).getNextStartedActivity();
        // The referrer carries source "cross", the own package as medium, and campaign "d" for the
        // dialog or "f" for full screen.
        assertEquals("https://play.google.com/store/apps/details?id=com.good.game"
                + "&referrer=utm_source%3Dcross%26utm_medium%3Dcom.zalsavo.td%26utm_campaign%3Dd", googlePlay.getDataString());
        assertEquals(0, CrossPromotionUtil.isDisplaying());
        // After the click the view is gone from its parent as well as no longer counted as
        // displaying.
        assertEquals(null, dialog.getParent());
        awaitStatistic("com.good.game", "3");

        CrossPromotionUtil.displayDialog();
        CrossPromotionUtil._view.findViewById(R.id.btn_close).performClick();
        assertEquals(0, CrossPromotionUtil.isDisplaying());

        CrossPromotionUtil.displayDialog();
        final View exit = CrossPromotionUtil._view.findViewById(R.id.btn_exit);
        assertTrue(Game.libgameOutput(game, () -> exit.performClick()).contains("nOnExitGame()"));
    }

    @Test
    public void withNoValidAppTheDialogAsksForARatingUntilClickedOnce() throws Exception {
        list = list("7", app("com.zalsavo.td", 50, imageMd5, "self.jpg"));
        GameActivity game = startGame(1);
        // Full screen shows nothing without a valid app, while the dialog falls back to asking for
        // a rating.
        assertEquals(0, CrossPromotionUtil.displayFullScreen());

        assertEquals(1, CrossPromotionUtil.displayDialog());
        View dialog = CrossPromotionUtil._view;
        assertEquals(R.drawable.button_rate, shadowOf(dialog.findViewById(R.id.btn_url).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.featured_frame_rate,
                shadowOf(((ImageView) dialog.findViewById(R.id.imgv_title)).getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.img_content).performClick();
        Game.idle();
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().startsWith(
                "https://play.google.com/store/apps/details?id=com.zalsavo.td&"));

        // After one rating click the dialog stays hidden, and rating sends no statistics.
        assertEquals(0, CrossPromotionUtil.displayDialog());
        assertEquals(0, CrossPromotionUtil.isDisplaying());
        assertTrue(statistics.isEmpty());
    }

    @Test
    public void fullScreenShowsTheValidApp() throws Exception {
        list = list("8", app("com.good.game", 1, imageMd5, "good.jpg"));
        GameActivity game = startGame(1);

        assertEquals(1, CrossPromotionUtil.displayFullScreen());
        awaitStatistic("com.good.game", "2");
        View container = CrossPromotionUtil._view.findViewById(R.id.fl_container);
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // Exactly 1000 by 1000 gives a 1000-wide layer capped at 5:3, which is 600 high.
        assertEquals(600, container.getMeasuredHeight()); // the layer is not wider than 5:3

        CrossPromotionUtil._view.findViewById(R.id.img_content).performClick();
        Game.idle();
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith("utm_campaign%3Df"));
        assertEquals(0, CrossPromotionUtil.isDisplaying());
        awaitStatistic("com.good.game", "4");
    }

    @Test
    public void aCrossPromotionInstallIsReported() throws Exception {
        list = list("9");
        startGame(0);
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
        // The referrer with an empty value must report nothing, and the second one is a copy of
        // the intent with the referrer replaced.
        RuntimeEnvironment.getApplication().sendBroadcast(install.putExtra("referrer", ""));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(install)
                .putExtra("referrer", "utm_source=cross&utm_medium=com.other.game&utm_campaign=f"));
        Game.idle();
        // The source is the referrer's utm_medium, and type "6" marks an install.
        final String expected = "{\"dstAppID\":\"com.zalsavo.td\",\"sourceAppID\":\"com.other.game\",\"type\":\"6\"}";
        Game.await(() -> statistics.contains(expected));
        // Exactly one statistic proves that the empty referrer sent none.
        assertEquals("[" + expected + "]", statistics.toString());
    }
}
