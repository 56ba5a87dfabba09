/*
 * Checks MainActivity under Robolectric by playing the game page's part: prompt messages, chrome
 * and web-view client callbacks, and permission and activity results. The tests cover sign-in and
 * the first load, loading text, version values, cache clearing, the quit dialog, opening urls,
 * page alerts, the file chooser, local asset serving and retries after load errors. Game loads are
 * counted from load_index_html analytics events, so each expected count assumes one such event per
 * load.
 */
package com.sytavel.xiuxian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sytavel.xiuxian.gameweb.GameWebChromeClient;
import com.sytavel.xiuxian.gameweb.GameWebResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameTestCase {
    /**
     * The single permission that the file chooser test reports as granted, then as denied.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void startSignsInAndLoadsTheGame() {
        TextView loading = activity.findViewById(R.id.loading_view);
        // The loading text must still be showing after the first load, since only the page removes
        // it.
        assertEquals(View.VISIBLE, loading.getVisibility());
        String url = web().getLastLoadedUrl();
        // The expected url carries the platform, a numeric v, a fixed channel and a word-character
        // language code.
        assertTrue(url, url.matches("http://localhost:8080/index\\.html\\?platform=android&v=\\d+&channel=standin&lang=\\w+"));
        // A guest_ user id shows that sign-in finished before the single load counted next.
        assertTrue(prompt("getSdkUserId", "").startsWith("guest_"));
        assertEquals(1, gameLoads());
    }

    @Test
    public void loadingPageShowsProgressUntilRemoved() {
        TextView loading = activity.findViewById(R.id.loading_view);
        WebChromeClient chrome = web().getWebChromeClient();
        chrome.onProgressChanged(webView, 42);
        // Below 100 the text is loading_text2 followed by a space and the percentage, so 42 gives
        // that text plus " 42%". At 100 it switches to loading_text3.
        assertEquals(activity.getString(R.string.loading_text2) + " 42%", loading.getText().toString());
        chrome.onProgressChanged(webView, 100);
        assertEquals(activity.getString(R.string.loading_text3), loading.getText().toString());
        // Only the RemoveLoadPage prompt hides the loading view, and it hides it with GONE, not
        // INVISIBLE.
        prompt("RemoveLoadPage", "");
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void versionComesFromTheManifest() {
        // Both values come from the package info. The code is answered as text, so 1 arrives as
        // "1".
        assertEquals("1.0.0", prompt("getVersionName", ""));
        assertEquals("1", prompt("getVersionCode", ""));
    }

    @Test
    public void refreshGameClearsTheCacheAndReloads() throws Exception {
        // A file is created under cacheDir/webviewCache so the test can see that refreshGame
        // deletes that whole directory, not just its files, and then loads a second time.
        File cache = new File(activity.getCacheDir(), "webviewCache/page.html");
        assertTrue(cache.getParentFile().mkdirs() && cache.createNewFile());
        prompt("refreshGame", "");
        assertFalse(cache.getParentFile().exists());
        assertEquals(2, gameLoads());
    }

    @Test
    public void quitDialogQuitsOnOkAndKeepsPlayingOnCancel() {
        prompt("tipsQuickGame", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.quit_tips), shadowOf(dialog).getMessage());
        // Cancel must close the dialog and leave the activity running without finishing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());

        prompt("tipsQuickGame", "");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // OK calls System.exit(0), which exitStatusOf catches so the test process keeps running.
        // The quickGame prompt must also exit with 0.
        assertEquals(Integer.valueOf(0), exitStatusOf(() -> {
            again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }));
        assertEquals(Integer.valueOf(0), exitStatusOf(() -> prompt("quickGame", "")));
    }

    @Test
    public void goToUrlOpensTheBrowserUnlessEmpty() {
        // An empty url must start no activity, yet both calls still log go_update, hence the count
        // of 2.
        prompt("GoToUrl", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        prompt("GoToUrl", "https://example.org/update");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/update", intent.getDataString());
        assertEquals(2, Collections.frequency(logs(AnalyticsController.TAG), "go_update"));
    }

    @Test
    public void pageAlertShowsInADialog() {
        // A JavaScript alert from the page must appear as a native dialog with the same message.
        web().getWebChromeClient().onJsAlert(webView, web().getLastLoadedUrl(), "Server closes at noon", new JsResult(r -> { }));
        idle();
        assertEquals("Server closes at noon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void fileChooserAsksForStorageThenHandsThePickedImageToThePage() {
        // Holds the array that the page's file callback receives; the outer array lets the lambda
        // assign it.
        final Uri[][] picked = new Uri[1][];
        WebChromeClient chrome = web().getWebChromeClient();
        chrome.onShowFileChooser(webView, uris -> picked[0] = uris, null);
        // Showing the chooser first requests storage permission. Only the granted result starts
        // the ACTION_CHOOSER intent for a result, and the picked image comes back through
        // onActivityResult.
        assertEquals(GameWebChromeClient.FILE_CHOOSER_PERMISSION_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(GameWebChromeClient.FILE_CHOOSER_PERMISSION_CODE, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameWebChromeClient.FILE_CHOOSER_RESULT_CODE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked[0]);

        // The value is seeded as a non-null empty array, so reading null afterwards proves the
        // callback was called with null after the denial.
        picked[0] = new Uri[0];
        chrome.onShowFileChooser(webView, uris -> picked[0] = uris, null);
        activity.onRequestPermissionsResult(GameWebChromeClient.FILE_CHOOSER_PERMISSION_CODE, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(picked[0]);
    }

    @Test
    public void localResourcesComeFromTheAssetsUnlessNewer() throws Exception {
        WebViewClient client = web().getWebViewClient();
        // A versioned main.min.js request is expected to be served from the app's assets, with a
        // JavaScript mime type and a load_main_code event.
        WebResourceResponse script = client.shouldInterceptRequest(webView, request("http://localhost:8080/js/main.min.js?v=12"));
        assertEquals("application/x-javascript", script.getMimeType());
        assertEquals("var main = \"local\";", new Scanner(script.getData()).nextLine());
        assertTrue(logs(AnalyticsController.TAG).contains("load_main_code"));
        // A JSON resource under game/resource gets the application/json mime type.
        WebResourceResponse json = client.shouldInterceptRequest(webView, request("http://localhost:8080/game/resource/config.json?v=3"));
        assertEquals("application/json", json.getMimeType());
        // v=76 must return null, leaving the request to the network, while v=12 is served locally.
        // Extra query parts such as &t=5 do not stop the local match.
        assertNull(client.shouldInterceptRequest(webView, request("http://localhost:8080/js/main.min.js?v=76")));
        assertNotNull(client.shouldInterceptRequest(webView, request("http://localhost:8080/js/main.min.js?v=12&t=5")));
        // The version is read from the url's last path segment, so /version/12 gives 12.
        assertEquals(12, GameWebResHelper.getInstance().getFileVer("http://localhost:8080/version/12"));
        // A path with no matching asset returns null and falls through to the network.
        assertNull(client.shouldInterceptRequest(webView, request("http://localhost:8080/resource/missing.png")));
    }

    @Test
    public void loadErrorsRetryTwiceThenOfferAReload() throws Exception {
        WebViewClient client = web().getWebViewClient();
        // An error on the main page url does not reload at once. The count stays 1 until the retry
        // scheduled about 2 s later brings it to 2.
        client.onReceivedError(webView, request(web().getLastLoadedUrl()), null);
        idle();
        assertEquals(1, gameLoads());
        awaitGameLoads(2);
        // An error on main.min.js is expected to log load_fail_main_code without scheduling a load
        // of its own; the exact counts below would catch an extra one.
        client.onReceivedError(webView, request("http://localhost:8080/js/main.min.js"), null);
        // With no active network, the next page error must show the app_net_fail_text toast and a
        // dialog offering a reload, and still schedule the second retry, which is load 3.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client.onReceivedError(webView, request(web().getLastLoadedUrl()), null);
        assertEquals(activity.getString(R.string.app_net_fail_text), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_net_fail_text2), shadowOf(dialog).getMessage());
        assertTrue(logs(AnalyticsController.TAG).containsAll(Arrays.asList("load_fail_index_html", "load_fail_main_code")));
        awaitGameLoads(3); // the second retry
        // OK on the dialog reloads immediately, which is load 4.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4, gameLoads());
        // After both retries, a further page error shows the dialog again, and cancelling it must
        // exit the process with status 0.
        assertEquals(Integer.valueOf(0), exitStatusOf(() -> {
            client.onReceivedError(webView, request(web().getLastLoadedUrl()), null);
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            idle();
        }));
    }

    /** Waits for the retry that GameWebViewClient schedules 2 s after an error. */
    private static void awaitGameLoads(int loads) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, for about 10 s in all. Idling the main looper each
        // round lets delayed posts run. The final exact assertion also fails on a surplus load.
        for (int i = 0; i < 100 && gameLoads() < loads; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(loads, gameLoads());
    }

    /**
     * Builds a minimal request for the client callbacks with the given url, main frame, GET, and
     * no redirect, gesture or headers. Every request counts as main frame, even a script url.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
