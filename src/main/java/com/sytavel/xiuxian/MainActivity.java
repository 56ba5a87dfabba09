/*
 * Hosts the game web page. onCreate stores the activity in a static field, finds the web view and
 * the loading text, then starts SDK sign-in; loginSuccess loads the game once sign-in succeeds.
 * The static getters read from the stored instance, so they work only after onCreate. Answers to
 * the page go back by calling a named JavaScript function on the UI thread through callJS.
 * Permission and activity results are forwarded to the share helper and the web view.
 */
package com.sytavel.xiuxian;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sytavel.xiuxian.gameweb.GameWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏主界面: 加载页 + 游戏网页
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    private static MainActivity instance;
    private GameWebView gameWebView;
    private TextView loadingView;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before anything else, so getInstance and the static helpers see this
        // activity while the SDK is initialised and sign-in starts.
        instance = this;
        setContentView(R.layout.activity_main);
        gameWebView = findViewById(R.id.game_web_view);
        loadingView = findViewById(R.id.loading_view);
        SdkHelper.init(this);
        SdkHelper.login();
    }

    /**
     * 登录成功, 加载游戏
     */
    public void loginSuccess(String uid) {
        gameWebView.loadGame();
    }

    /**
     * 切换账号, 重新登录
     */
    public void onSwitchAccount() {
        SdkHelper.login();
    }

    public static String getGameUrl() {
        return instance.getString(R.string.game_url);
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app is asking for its own package, so a missing package is treated as an
            // impossible state and rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 调用网页端方法 name(value)
     */
    public void callJS(final String name, final Object value) {
        // Callers may be on any thread, but evaluateJavascript must run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value is inserted through its string form, so it must already be a valid
                // JavaScript expression. A boolean gives shareResult(true), and a JSONObject gives
                // a JSON literal.
                gameWebView.evaluateJavascript(name + "(" + value + ")", null);
            }
        });
    }

    public void shareResult(boolean success) {
        callJS("shareResult", success);
    }

    public void httpGetCallBack(boolean success, String key, String json) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("key", key);
            // A null body becomes JSON null. A body that is not a JSON object throws here and is
            // logged, and the result is still sent with success and key but no data field.
            result.put("data", json == null ? JSONObject.NULL : new JSONObject(json));
        } catch (JSONException e) {
            Log.e(TAG, "httpGetCallBack", e);
        }
        callJS("httpGetCallBack", result);
    }

    public void reloadGame() {
        // The cache is cleared before loading, so the reload cannot reuse the cached files.
        gameWebView.clearWebViewCache();
        gameWebView.loadGame();
    }

    public void setLoadingText(String text) {
        loadingView.setText(text);
    }

    public void removeLoadPage() {
        loadingView.setVisibility(View.GONE);
    }

    public void tipsQuickGame() {
        GameDialog.showAlertDialog(this, getString(R.string.quit_tips), new GameDialog.GameAlertDialogInterface() {
            @Override
            public void onClickOkHandler() {
                // OK ends the whole process with status 0 rather than only finishing the activity.
                System.exit(0);
            }

            @Override
            public void onClickCancelHandler() {
            }
        });
    }

    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to both the share helper and the web view, whatever its
        // request code.
        ShareHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        gameWebView.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        gameWebView.onActivityResult(requestCode, resultCode, data);
    }
}
