// Stand-in for the HZ platform SDK, which no registry serves: see the README.
package com.sytavel.hzcommon.log;

import android.util.Log;

public class HZSDKLog {
    public static final String TAG = "HZSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
