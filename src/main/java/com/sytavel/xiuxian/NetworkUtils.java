/*
 * Fetches a JSON object over HTTP GET off the main thread, and reports the current network type.
 * getHttp starts a new thread that runs requestJson, then posts the result to a main-looper
 * Handler where the callback runs, so the callback can touch views. Any failure arrives as a null
 * json. Exceptions thrown by the callback are logged rather than propagated.
 */
package com.sytavel.xiuxian;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 网络工具
 */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    public interface Callback {
        void onResponse(JSONObject json) throws Exception;
    }

    /**
     * 子线程 GET 请求, 主线程回调 JSON; 失败时回调 null
     */
    public static void getHttp(final String url, final Callback callback) {
        // The Handler is bound to the main looper explicitly rather than to the caller's looper,
        // so getHttp can be called from a thread that has no looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread, so the blocking connect and read never stall the
                // UI.
                final JSONObject json = requestJson(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onResponse(json);
                        } catch (Exception e) {
                            Log.e(TAG, "callback of " + url, e);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null for a status outside 200–299, a connection or read failure, a timeout, or a
     * body that is not a JSON object. A 404 and an HTML page both give null.
     */
    private static JSONObject requestJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each get 10 s, so an unresponsive server ends the request
            // instead of leaving the thread blocked.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Any status from 200 up to 299 counts as success. For example, 204 passes this check
            // and then fails only at parsing.
            if (code < 200 || code >= 300) {
                Log.w(TAG, "GET " + url + " answered " + code);
                return null;
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with newlines, so the parsed text matches the body apart
                    // from line endings.
                    body.append(line).append('\n');
                }
            }
            return new JSONObject(body.toString());
        } catch (Exception e) {
            Log.w(TAG, "GET " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                // This runs on success and on every failure path, once a connection object exists.
                connection.disconnect();
            }
        }
    }

    /**
     * 当前网络类型: 0 无网络
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type that is not Wi-Fi, not only cellular, counts as NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
