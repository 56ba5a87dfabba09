/*
 * Records each analytics event by writing its name to the info log under TAG.
 */
package com.sytavel.xiuxian;

import android.util.Log;

/**
 * 打点统计: 没有接入统计服务, 事件记录在日志里
 */
public class AnalyticsController {
    public static final String TAG = "AnalyticsController";

    public static void logAnalytics(String eventName) {
        Log.i(TAG, eventName);
    }
}
