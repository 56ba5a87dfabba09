// Stand-in for the HZ platform SDK, which no registry serves: see the README.
// Sign-in, account centre and billing are services this machine lacks: it answers plainly so that the app runs.
package com.sytavel.hzplatform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sytavel.hzcommon.log.HZSDKLog;
import com.sytavel.hzcommon.model.GameRole;
import com.sytavel.hzcommon.model.Payment;
import com.sytavel.hzcommon.model.ReportRole;
import com.sytavel.sdk.controller.AppController;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public class HZPlatform {
    private static final String KEY_GUEST_ID = "guest_id";
    private static HZPlatform sInstance;
    public boolean isTest;
    private Activity activity;
    private IHZSDKListener listener;
    private String[] productIds = new String[0];

    public static synchronized HZPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new HZPlatform();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setSDKListener(IHZSDKListener listener) {
        this.listener = listener;
    }

    public IHZSDKListener getSDKListener() {
        return listener;
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("hz_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Signs in as a guest whose id is made once and kept on the device.
     */
    public void login(Activity activity) {
        this.activity = activity;
        String uid = preferences().getString(KEY_GUEST_ID, null);
        if (uid == null) {
            uid = "guest_" + UUID.randomUUID().toString().replace("-", "");
            preferences().edit().putString(KEY_GUEST_ID, uid).apply();
        }
        listener.onLoginSuccess(uid);
    }

    /**
     * The player switches account: the kept guest is dropped, so the next login makes a new one.
     */
    public void showAccountCenter() {
        preferences().edit().remove(KEY_GUEST_ID).apply();
        listener.onSwitchAccount();
    }

    public void updateRole(GameRole role) {
        HZSDKLog.d("updateRole " + role);
    }

    public void loginRole(GameRole role) {
        HZSDKLog.d("loginRole " + role);
    }

    public void reportRole(ReportRole role) {
        HZSDKLog.d("reportRole " + role);
    }

    public void initPayments(String[] productIds, IHZSDKListener paymentListener) {
        this.productIds = productIds;
        HZSDKLog.d("initPayments " + Arrays.toString(productIds));
    }

    /**
     * No store here, so no price.
     */
    public String getPaymentPrice(String productId) {
        return "";
    }

    /**
     * No billing here: every payment answers unpaid.
     */
    public void pay(Activity activity, Payment payment) {
        HZSDKLog.d("pay " + payment);
        listener.onSdkFail(-1, "not paid, no billing here: " + payment.getProductId() + " of " + Arrays.toString(productIds));
    }

    public String getAppLanguage() {
        String language = AppController.getInstance().getAppLanguage(activity);
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    public String getChannel() {
        return "standin";
    }
}
