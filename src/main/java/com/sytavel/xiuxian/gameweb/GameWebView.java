/*
 * Hosts the game page in a WebView that is set up at construction with JavaScript, DOM storage,
 * databases, file access and a black background. It installs a GameWebViewClient that substitutes
 * local assets and retries failed loads. loadGame builds the page URL from MainActivity's game URL
 * plus a seconds timestamp, the language and, outside test builds, the channel. clearWebViewCache
 * removes the WebView databases and cache folders, using deleteFile to empty directories.
 * Permission and activity results from the host are passed on to the GameWebChromeClient.
 */
package com.sytavel.xiuxian.gameweb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sytavel.hzplatform.HZPlatform;
import com.sytavel.xiuxian.AnalyticsController;
import com.sytavel.xiuxian.MainActivity;
import com.sytavel.xiuxian.SdkHelper;

import java.io.File;
import java.util.Date;

public class GameWebView extends WebView {
    private GameWebChromeClient mWebChromeClient;
    private static final String APP_CACHE_DIRNAME = "/webcache";
    private Context context;

    public GameWebView(Context context) {
        super(context);
        // The context must be stored before initWebView runs, because it reads the files directory
        // for the database path; each constructor keeps this order.
        this.context = context;
        initWebView();
    }

    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWebView();
    }

    public GameWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initWebView();
    }

    private void initWebView() {
        Log.i("tag", "initWebView");
        //WebView黑色背景
        setBackgroundColor(Color.parseColor("#000000"));
        // WebView主要设置
        WebSettings webset = getSettings();
        webset.setAllowFileAccess(true);
        webset.setAllowFileAccessFromFileURLs(true);
        webset.setJavaScriptEnabled(true);
        webset.setCacheMode(WebSettings.LOAD_DEFAULT);
        webset.setDomStorageEnabled(true);
        webset.setDatabaseEnabled(true);
        webset.setLoadWithOverviewMode(true);
        webset.setUseWideViewPort(true);
        // This is the same folder that clearWebViewCache later deletes.
        String appCacheDir = context.getFilesDir().getAbsolutePath()+ APP_CACHE_DIRNAME;
        webset.setDatabasePath(appCacheDir);
        mWebChromeClient = new GameWebChromeClient();

        setWebViewClient(new GameWebViewClient());
        setWebChromeClient(mWebChromeClient);
    }

    /**
     * Drops the last three decimal digits of the millisecond time, so 12345678 ms gives 12345 s.
     * Null, or a time under 1000 ms, gives 0.
     */
    public static  int getSecondTimestamp(Date date){
        if (null == date) {
            return 0;
        }
        String timestamp = String.valueOf(date.getTime());
        int length = timestamp.length();
        if (length > 3) {
            return  Integer.parseInt(timestamp.substring(0,length-3));
        }
        else {
            return 0;
        }
    }

    public void loadGame()
    {
        String gameUrl= MainActivity.getGameUrl();
        if (SdkHelper.isTest()) {
            // The parameters begin with "&", so the game URL is expected to already carry a query.
            // A fresh timestamp on each call makes every load a distinct URL.
            loadUrl(gameUrl+ "&v=" + getSecondTimestamp(new Date()) +"&lang=" + SdkHelper.getLanguage());
        }
        else {
            loadUrl(gameUrl+ "&v=" + getSecondTimestamp(new Date()) + "&channel=" + HZPlatform.getInstance().getChannel() +"&lang=" + SdkHelper.getLanguage());
        }
        //用来验证是否加载了浏览器的index.html页面.
        AnalyticsController.logAnalytics("load_index_html");

    }

    public void clearWebViewCache() {
        try {
            // Database deletion has its own try block, so a failure there still lets the folder
            // deletion below run.
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        File appCacheDir = new File(context.getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        Log.e("", "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.e("", "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Deletes depth first, removing a directory's children before the directory itself, because
     * File.delete fails on a non-empty directory. A plain file gets delete called twice; the
     * second call finds nothing left.
     */
    public void deleteFile(File file) {
        Log.i("", "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e("", "delete file no exists " + file.getAbsolutePath());
        }

    }

    public void onRequestPermissionResult(int requestCode,
                                          String[] permissions, int[] grantResults) {
        // mWebChromeClient is assigned in initWebView, which every constructor calls, so it is set
        // by the time this runs.
        mWebChromeClient.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }


}
