package com.sytavel.xiuxian;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * Launches MainActivity as Android does and talks to it as the game page does.
 */
public abstract class GameTestCase {
    protected MainActivity activity;
    protected WebView webView;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.game_web_view);
    }

    protected ShadowWebView web() {
        return shadowOf(webView);
    }

    /** The page's prompt(message, value): the app's answer. */
    protected String prompt(String message, String value) {
        JsPromptResult result = new JsPromptResult(r -> { });
        web().getWebChromeClient().onJsPrompt(webView, web().getLastLoadedUrl(), message, value, result);
        idle();
        return result.getStringResult();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
