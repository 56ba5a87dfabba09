// Stand-in for the HZ platform SDK's share, which no registry serves: see the README.
// Hands title, text and url to Android's share sheet.
package com.sytavel.hzplatform.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sytavel.hzcommon.base.IShareCallBack;
import com.sytavel.hzcommon.log.HZSDKLog;
import com.sytavel.hzcommon.model.ShareParams;
import com.sytavel.hzplatform.HZPlatform;

public class HZShare {
    private static HZShare sInstance;

    public static synchronized HZShare getInstance() {
        if (sInstance == null) {
            sInstance = new HZShare();
        }
        return sInstance;
    }

    public void share(ShareParams params, IShareCallBack callBack) {
        Activity activity = HZPlatform.getInstance().getActivity();
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getTitle())
                .putExtra(Intent.EXTRA_TEXT, params.getText() + " " + params.getUrl());
        try {
            activity.startActivity(Intent.createChooser(send, params.getTitle()));
        } catch (ActivityNotFoundException e) {
            HZSDKLog.d("share failed: " + e.getMessage());
            callBack.onShareResult(false);
            return;
        }
        callBack.onShareResult(true);
    }
}
