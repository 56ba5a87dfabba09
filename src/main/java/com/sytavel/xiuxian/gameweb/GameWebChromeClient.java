/*
 * Connects the WebView game to native code. Load progress becomes loading text, and JavaScript
 * alerts become native dialogs. JavaScript prompt() calls act as a command channel: the message
 * names a command, the default value carries its argument (often JSON), and the string passed to
 * result.confirm is what prompt() returns to the page. File inputs open the system image picker
 * after a storage permission check. The pending upload callback waits in a field until the host
 * activity forwards onActivityResult or onRequestPermissionResult, which deliver the chosen URIs
 * or null.
 */
package com.sytavel.xiuxian.gameweb;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sytavel.hzcommon.base.IReviewHandler;
import com.sytavel.hzcommon.utils.PermissionsUtil;
import com.sytavel.hzplatform.plugin.HZReview;
import com.sytavel.xiuxian.AnalyticsController;
import com.sytavel.xiuxian.GameDialog;
import com.sytavel.xiuxian.LeaderboardHelper;
import com.sytavel.xiuxian.MainActivity;
import com.sytavel.xiuxian.R;
import com.sytavel.xiuxian.SdkHelper;
import com.sytavel.xiuxian.ShareHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网页视图辅助类
 */
public class GameWebChromeClient extends WebChromeClient {
    /**
     * Request codes the host activity must forward unchanged to onActivityResult and
     * onRequestPermissionResult.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 7999;
    public static final int FILE_CHOOSER_PERMISSION_CODE = 7998;
    /**
     * Pending callbacks: the first for the single-Uri openFileChooser forms, the second for
     * onShowFileChooser's Uri[] form. Each is set when a picker opens and nulled once a value is
     * delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Example: progress 42 shows the loading_text2 string followed by " 42%". At 100 that text
        // is replaced by loading_text3.
        MainActivity.getInstance().setLoadingText(MainActivity.getInstance().getString(R.string.loading_text2) + " " + newProgress + "%");
        if (newProgress == 100) {

            MainActivity.getInstance().setLoadingText(MainActivity.getInstance().getString(R.string.loading_text3));
        }
        super.onProgressChanged(view, newProgress);
    }


    @Override
    public boolean onJsAlert(WebView view, String url, final String msg, JsResult result) {
        try {
            // The dialog is posted to the UI thread while the alert is confirmed right away, so
            // the page goes on without waiting for the user to close it.
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameDialog.showAlertDialog(MainActivity.getInstance(), msg);
                }
            });

            result.confirm();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true tells WebView the alert is handled, so its own dialog is not shown.
        return true;
    }


    @Override
    public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, JsPromptResult result) {
        Log.d("LC", "onJsPrompt message:" + message + " defaultValue:" + defaultValue);
        try {
            // Default reply. Most commands overwrite it with an empty string, and the getters
            // return their value; pickImage leaves it as "true".
            String value = "true";
            switch (message) {
                case "SDKInitPayments": {
                    // The JSON values become the product id array and the keys are ignored. Order
                    // follows HashMap iteration, not the JSON order. A non-string value makes
                    // toArray throw ArrayStoreException, which ends in the catch and an empty
                    // reply.
                    JSONObject jsonObject = new JSONObject(defaultValue);
                    Map<String, Object> paymentsMap = new HashMap<>();
                    for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                        String key = it.next();
                        paymentsMap.put(key, jsonObject.get(key));
                    }
                    SdkHelper.initPayments(paymentsMap.values().toArray(new String[0]));
                    value = "";
                    break;
                }
                case "SDKPayOrder": {
                    JSONObject jsonObject = new JSONObject(defaultValue);
                    // Every key read here is required, including inappId, which SdkHelper ignores.
                    // A missing or mistyped key throws before any payment starts.
                    SdkHelper.payOrder(jsonObject.getString("productId"), jsonObject.getLong("gameRoleId"),
                            jsonObject.getString("serverId"), jsonObject.getString("roleName"),
                            jsonObject.getInt("gameRoleLevel"),
                            jsonObject.getInt("amount"), jsonObject.getString("outOrderNo"), jsonObject.getInt("inappId"));
                    value = "";
                    break;
                }
                case "SDKUpdateRole": {
                    JSONObject jsonObject = new JSONObject(defaultValue);
                    // isLogin 0 updates the role; any other value logs it in.
                    SdkHelper.updateRoleInfoWith(jsonObject.getLong("gameRoleId"), jsonObject.getString("serverId"), jsonObject.getString("roleName"), jsonObject.getInt("vipLevel"), jsonObject.getInt("roleLevel"), jsonObject.getInt("isLogin"));
                    value = "";
                    break;
                }
                case "getSdkUserId": {
                    // An empty string comes back when no user is logged in.
                    value = SdkHelper.getUID();
                    break;
                }
                case "getVersionName": {
                    value = MainActivity.getVersionName();
                    break;
                }
                case "getVersionCode": {
                    value = Integer.toString(MainActivity.getVersionCode());
                    break;
                }
                case "SDKLogAnalytics":
                    AnalyticsController.logAnalytics(defaultValue);
                    value = "";
                    break;
                case "SDKOpenUserCenter":
                    JSONObject jsonObject = new JSONObject(defaultValue);
                    SdkHelper.openUserCenter(jsonObject.getLong("gameRoleId"), jsonObject.getString("serverId"), jsonObject.getString("roleName"), jsonObject.getInt("vipLevel"), jsonObject.getInt("roleLevel"));
                    value = "";
                    break;
                case "ShareGame":
                    ShareHelper.snapshotShare(new JSONObject(defaultValue));
                    value = "";
                    break;
                case "SavePhoto":
                    ShareHelper.savePhoto(defaultValue);
                    value = "";
                    break;
                case "SDKGetPrice":
                    value = SdkHelper.getPaymentPrice(defaultValue);
                    break;
                case "SDKUpdateLang":
                    SdkHelper.setAppLanguage(defaultValue);
                    value = "";
                    break;
                case "refreshGame":
                    MainActivity.getInstance().reloadGame();
                    value = "";
                    break;
                case "tipsQuickGame":
                    MainActivity.getInstance().tipsQuickGame();
                    value = "";
                    break;
                case "quickGame":
                    // Ends the process immediately, so the confirm after the switch is never
                    // reached for this command.
                    System.exit(0);
                    value = "";
                    break;
                case "ReportRole": {
                    JSONObject json = new JSONObject(defaultValue);
                    // The keys differ from SDKUpdateRole: roleId, server and reportRole rather
                    // than gameRoleId and serverId.
                    SdkHelper.reportRole(json.getLong("roleId"), json.getString("server"), json.getString("roleName"), json.getString("reportRole"), json.getString("content"));
                    value = "";
                    break;

                }
                case "GoToUrl":
                    // The analytics event is logged even when no URL is given.
                    AnalyticsController.logAnalytics("go_update");
                    if (!TextUtils.isEmpty(defaultValue)) {
                        MainActivity.getInstance().openUrl(defaultValue);
                    }

                    value = "";
                    break;
                case "httpGet": {
                    JSONObject json = new JSONObject(defaultValue);
                    // The response reaches the page later through MainActivity.httpGetCallBack,
                    // not through this prompt's reply.
                    SdkHelper.httpGet(json.getString("key"), json.getString("url"));
                }
                case "pickImage":

                    break;
                case "SDKShowLeaderBoard": {

                    JSONObject json = new JSONObject(defaultValue);
                    LeaderboardHelper.getInstance().showLeaderboard(json.getString("leaderboardId"));
                    value = "";
                    break;

                }
                case "SDKSubmitScore": {

                    JSONObject json = new JSONObject(defaultValue);
                    LeaderboardHelper.getInstance().submitScore(json.getString("leaderboardId"), json.getLong("score"));
                    value = "";
                    break;

                }
                case "SDKVideoAds": {
                    SdkHelper.videoAds();
                    value = "";
                    break;
                }
                case "SDKReport": {
                    JSONObject json = new JSONObject(defaultValue);
                    AnalyticsController.logAnalytics(json.getString("eventName"));
                    value = "";
                    break;
                }
                case "RemoveLoadPage":
                    MainActivity.getInstance().removeLoadPage();
                    value = "";
                    break;
                case "SDKShowReview":
                    // Starts the review flow and answers the prompt at once. Only onGotoStore
                    // acts, opening defaultValue as a URL when it is not empty.
                    HZReview.getInstance().review(new IReviewHandler() {
                        @Override
                        public void onReviewCheck() {

                        }

                        @Override
                        public void onReviewSuccess() {

                        }

                        @Override
                        public void onGotoStore() {
                            if (!TextUtils.isEmpty(defaultValue)) {
                                MainActivity.getInstance().openUrl(defaultValue);
                            }
                        }
                    });
                    value = "";
                    break;
                default:
                    // Unknown commands get an empty reply.
                    value = "";
                    break;

            }

        /*处理完网页端传过来的消息后，这里需要回传一个任意的字符串，如果不回传数据，网页端就会卡死*/
            result.confirm(value);

        } catch (Exception e) {

            e.printStackTrace();
            // Any parsing or dispatch failure still confirms with an empty string, so the page's
            // prompt() call returns.
            result.confirm("");
        }

        // true marks the prompt as handled, so WebView shows no native prompt box.
        return true;
    }

    /**
     * 5.0以上
     *
     * @param webView
     * @param filePathCallback
     * @param fileChooserParams
     * @return
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Replaces any earlier pending callback. Returning true tells WebView that this callback
        // will be answered later.
        uploadMessageAboveL = filePathCallback;
        openImageChooserActivity();

        return true;
    }

    /**
     * @param uploadMsg
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // These public openFileChooser overloads carry no @Override and all use the single-Uri
        // callback.
        uploadMessage = uploadMsg;
        openImageChooserActivity();

    }

    private void openImageChooserActivity() {
        // With permission the picker opens at once. Otherwise the request's result must reach
        // onRequestPermissionResult before the picker can open.
        if (PermissionsUtil.hasPermissions(MainActivity.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openImageChooserActivityIntent();
        } else {
            PermissionsUtil.requestPermissions(MainActivity.getInstance(), FILE_CHOOSER_PERMISSION_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void openImageChooserActivityIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        MainActivity.getInstance().startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }


    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        uploadMessage = valueCallback;
        openImageChooserActivity();
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

        uploadMessage = valueCallback;
        openImageChooserActivity();
    }

    private void openImageFailed() {
        // Delivers null to whichever callback is pending, checking the single-Uri one first, then
        // clears it so the page's file input is released.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Used only by the single-Uri callback. It is null on cancel or when no intent comes
            // back.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }

                // Cancelled or empty picks deliver null, which still answers the pending callback.
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // Any other request code also cancels a pending upload with null.
            openImageFailed();
        }

    }


    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == FILE_CHOOSER_PERMISSION_CODE) {
            // If the first result is granted and WRITE_EXTERNAL_STORAGE was requested, the picker
            // opens. A grant without that permission returns with the callback still pending, and
            // a denial delivers null.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        openImageChooserActivityIntent();
                        return;
                    }
                }
                return;
            }
            openImageFailed();
        }
    }

}
