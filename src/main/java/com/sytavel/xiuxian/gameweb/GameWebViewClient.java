/*
 * Handles each page and resource load of the game WebView. Every request is first offered to
 * GameWebResHelper for a local asset and otherwise falls back to the network; loads of main.min.js
 * are reported to analytics. When the game page or main.min.js fails, the page is reloaded after
 * two seconds, up to two times. The next failure shows a dialog that either reloads the game or
 * exits.
 */
package com.sytavel.xiuxian.gameweb;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytavel.hzcommon.log.HZSDKLog;
import com.sytavel.hzcommon.utils.ToastUtil;
import com.sytavel.xiuxian.AnalyticsController;
import com.sytavel.xiuxian.GameDialog;
import com.sytavel.xiuxian.MainActivity;
import com.sytavel.xiuxian.NetworkUtils;
import com.sytavel.xiuxian.R;

import java.util.Timer;
import java.util.TimerTask;

public class GameWebViewClient extends WebViewClient {
    /**
     * Counts the retries scheduled so far; this class never resets it, so once it reaches 2, each
     * later matching failure goes straight to the dialog.
     */
    private int checkFailCount = 0;

    public GameWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading into the same view and returning true keeps clicked links inside the WebView.
        view.loadUrl(url);// 对于点击链接的情况
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        HZSDKLog.d("加载开始 = "+url );
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.indexOf("main.min.js") > -1) {
            //代表开始加载main.min.js
            AnalyticsController.logAnalytics("load_main_code");
        }
        // Any exception from the helper, such as a non-numeric version in the URL, falls through
        // to the normal network load.
        try {
            WebResourceResponse response = GameWebResHelper.getInstance().getReplacedWebResourceResponse(MainActivity.getInstance(), url);
            if (response != null) {
                return response;
            }
        } catch (Exception ex) {
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        HZSDKLog.d("加载失败 ="+request.getUrl());
        String gameUrl = MainActivity.getGameUrl();
        if (request.getUrl().toString().indexOf(gameUrl) > -1 || request.getUrl().toString().indexOf("main.min.js") > -1) {
            if (request.getUrl().toString().indexOf(gameUrl) > -1) {
                //判断是否成功的加载到index.html接口.
                AnalyticsController.logAnalytics("load_fail_index_html");
            }
            if (request.getUrl().toString().indexOf("main.min.js") > -1) {
                //判断是否成功的加载到main.min.js.
                AnalyticsController.logAnalytics("load_fail_main_code");
            }
            // The first failure (count 0) and the second (count 1) each schedule a reload and
            // raise the count; the third, with the count at 2, shows the dialog.
            if (checkFailCount >= 2) {
                // 获取本地的网络链接方式
                int netWorkState = NetworkUtils.getNetWorkType(MainActivity.getInstance());
                // The toast is added only when NetworkUtils reports type 0.
                if (netWorkState == 0) {
                    ToastUtil.showToast(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.app_net_fail_text));
                }
                GameDialog.showAlertDialogOnlyOk(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.app_net_fail_text2), new GameDialog.GameAlertDialogInterface() {
                    @Override
                    public void onClickOkHandler() {
                        MainActivity.getInstance().reloadGame();
                    }

                    @Override
                    public void onClickCancelHandler() {
                        // Cancel ends the whole process.
                        System.exit(0);
                    }
                });
            } else {
                // 定时器, 两秒后再次请求信息.
                final Timer timer = new Timer();
                // The task runs on the timer's own thread, so it cancels the timer and posts
                // reloadGame to the UI thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.getInstance().reloadGame();
                            }
                        });
                    }

                }, 2000);
                checkFailCount++;
            }
        }
    }

}
