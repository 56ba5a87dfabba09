// Stand-in for the HZ platform SDK's store review, which no registry serves: see the README.
// No in-app review here: the player is sent to the store.
package com.sytavel.hzplatform.plugin;

import com.sytavel.hzcommon.base.IReviewHandler;

public class HZReview {
    private static HZReview sInstance;

    public static synchronized HZReview getInstance() {
        if (sInstance == null) {
            sInstance = new HZReview();
        }
        return sInstance;
    }

    public void review(IReviewHandler handler) {
        handler.onGotoStore();
    }
}
