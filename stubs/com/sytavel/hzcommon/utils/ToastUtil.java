// Stand-in for the HZ platform SDK, which no registry serves: see the README.
package com.sytavel.hzcommon.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
