// Stand-in for the HZ platform SDK's ads, which no registry serves: see the README.
// No ad network here: every rewarded video opens and rewards at once.
package com.sytavel.hzplatform.plugin;

import com.sytavel.hzcommon.base.IAdsCallBack;

public class HZAds {
    private static HZAds sInstance;

    public static synchronized HZAds getInstance() {
        if (sInstance == null) {
            sInstance = new HZAds();
        }
        return sInstance;
    }

    public void showRewardVideo(IAdsCallBack callBack) {
        callBack.onOpen();
        callBack.onRewarded();
    }
}
