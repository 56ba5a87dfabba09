// Stand-in for the HZ platform SDK, which no registry serves: see the README.
package com.sytavel.hzplatform;

public interface IHZSDKListener {
    void onSdkFail(int code, String message);

    void onLoginSuccess(String uid);

    void onLoginFail(int code, String message);

    void onSwitchAccount();

    void onPaySuccess(String productId);

    void onPaySuccess2(String productId, int type);

    void onInAppQuerySuccess(String result);

    void onUpdateLanguage(String language);
}
