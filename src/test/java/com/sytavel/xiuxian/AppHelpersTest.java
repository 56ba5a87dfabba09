/*
 * Drives the app through the same prompt calls the game page makes, and checks analytics logging,
 * the HTTP GET results handed back to the page, and the stored best leaderboard score. Each test
 * gets its own loopback HTTP server on a free port, serving two fixed paths; it starts before the
 * test and stops after it. httpGet polls the web view's last evaluated JavaScript until a
 * httpGetCallBack for the wanted key appears.
 */
package com.sytavel.xiuxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Analytics, HTTP GET and leaderboards, through the app's own helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest extends GameTestCase {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 uses the
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/notice.json", "{\"notice\":\"maintenance\"}");
        serve("/page.html", "<html></html>");
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once. A test that already stopped the server calls stop a second
        // time here.
        server.stop(0);
    }

    /**
     * Every request to the path gets status 200 and the fixed UTF-8 body, sent with its exact byte
     * length.
     */
    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Asks for the url as the page does and waits for httpGetCallBack with that key. */
    private JSONObject httpGet(String key, String url) throws Exception {
        prompt("httpGet", new JSONObject().put("key", key).put("url", url).toString());
        // Polls up to 200 times, 50 ms apart, for about 10 s in all. Each round idles the main
        // looper so the callback posted by the worker thread can run.
        for (int i = 0; i < 200; i++) {
            idle();
            String js = web().getLastEvaluatedJavascript();
            // Matching the key skips callbacks left from earlier requests in the same test.
            // Cutting the prefix and the closing parenthesis leaves the JSON argument, so
            // httpGetCallBack({...}) gives {...}.
            if (js != null && js.startsWith("httpGetCallBack(") && js.contains("\"key\":\"" + key + "\"")) {
                return new JSONObject(js.substring("httpGetCallBack(".length(), js.length() - 1));
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no httpGetCallBack for " + key);
    }

    @Test
    public void pageEventsAreLogged() {
        prompt("SDKLogAnalytics", "level_up");
        prompt("SDKReport", "{eventName:'boss_killed'}");
        // Both the direct event prompt and the report prompt are expected to log the bare event
        // name.
        assertTrue(logs(AnalyticsController.TAG).containsAll(Arrays.asList("level_up", "boss_killed")));
    }

    @Test
    public void httpGetHandsTheJsonToThePage() throws Exception {
        JSONObject answer = httpGet("notice", url("/notice.json"));
        assertTrue(answer.getBoolean("success"));
        assertEquals("maintenance", answer.getJSONObject("data").getString("notice"));
    }

    @Test
    public void httpGetFailures() throws Exception {
        // An unregistered path gets a 404 from the server, and an HTML body is not JSON; both must
        // report failure.
        assertFalse(httpGet("missing", url("/missing.json")).getBoolean("success"));
        assertFalse(httpGet("html", url("/page.html")).getBoolean("success"));
        // With the server stopped the connection is refused, the third kind of failure.
        server.stop(0);
        assertFalse(httpGet("down", url("/notice.json")).getBoolean("success"));
        // An empty key must report failure and null data even though the url serves valid JSON.
        JSONObject noKey = httpGet("", url("/notice.json"));
        assertFalse(noKey.getBoolean("success"));
        assertTrue(noKey.isNull("data"));
    }

    @Test
    public void leaderboardKeepsTheBestScore() {
        prompt("SDKSubmitScore", "{leaderboardId:'tower',score:50}");
        // The lower second score must not replace 50, so the dialog shows 50.
        prompt("SDKSubmitScore", "{leaderboardId:'tower',score:30}");
        prompt("SDKShowLeaderBoard", "{leaderboardId:'tower'}");
        assertEquals(activity.getString(R.string.leaderboard_best, "tower", 50L),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
