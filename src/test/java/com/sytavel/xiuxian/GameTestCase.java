package com.sytavel.xiuxian;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches MainActivity as Android does and talks to it as the game page does.
 */
public abstract class GameTestCase {
    /** A 1x1 PNG, as the page sends it. */
    protected static final String PNG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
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

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** How many times the game page was loaded. */
    protected static int gameLoads() {
        int loads = 0;
        for (String event : logs(AnalyticsController.TAG)) {
            loads += event.equals("load_index_html") ? 1 : 0;
        }
        return loads;
    }

    /** The status that the action passes to System.exit, or null when it does not quit. */
    protected static Integer exitStatusOf(Runnable action) {
        final Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the exit, stopped
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
