// Stand-in for the HZ platform SDK, which no registry serves: see the README.
package com.sytavel.sdk.controller;

import android.app.Activity;
import android.content.Context;

import com.sytavel.hzplatform.HZPlatform;

public class AppController {
    private static final String PREFS = "hz_app";
    private static final String KEY_LANGUAGE = "language";
    private static AppController sInstance;

    public static synchronized AppController getInstance() {
        if (sInstance == null) {
            sInstance = new AppController();
        }
        return sInstance;
    }

    public void setAppLanguage(Activity activity, String language) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply();
        HZPlatform.getInstance().getSDKListener().onUpdateLanguage(language);
    }

    public String getAppLanguage(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
    }
}
