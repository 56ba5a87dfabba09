/*
 * Wraps the HZPlatform singleton and its ad and share plugins behind static calls for the game.
 * init stores the host activity, turns off the platform's test flag, initialises the platform and
 * installs one listener. That listener's login, account-switch and language callbacks report back
 * to MainActivity. Several later helpers (login, payOrder, shareGame, setAppLanguage, httpGet) use
 * the stored activity, so init must run first. The logged-in user id lives in a static field: the
 * login callback sets it, and logout clears it. httpGet and videoAds deliver their results to
 * MainActivity rather than returning them to the caller.
 */
package com.sytavel.xiuxian;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sytavel.hzcommon.base.IAdsCallBack;
import com.sytavel.hzcommon.base.IShareCallBack;
import com.sytavel.hzcommon.log.HZSDKLog;
import com.sytavel.hzcommon.model.GameRole;
import com.sytavel.hzcommon.model.Payment;
import com.sytavel.hzcommon.model.ReportRole;
import com.sytavel.hzcommon.model.ShareParams;
import com.sytavel.hzcommon.utils.ToastUtil;
import com.sytavel.hzplatform.HZPlatform;
import com.sytavel.hzplatform.IHZSDKListener;
import com.sytavel.hzplatform.plugin.HZAds;
import com.sytavel.hzplatform.plugin.HZShare;
import com.sytavel.sdk.controller.AppController;

import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方SDK工具
 */
public class SdkHelper {

    private static final String TAG = "SdkHelper";
    /**
     * Host activity captured by init. The login and httpGet paths cast it to MainActivity, so it
     * must be that class for them to work.
     */
    private static Activity _activity;
    private static Map<Integer, String> inAppSKUS;
    /**
     * Starts as an empty string and goes back to one on logout, so getUID gives an empty string
     * whenever no user is logged in.
     */
    private static String uid = "";

    public static void init(Activity activity) {

        // Stored before the platform is initialised, so the listener callbacks and later helpers
        // can already reach it.
        _activity = activity;
        initInAppList();

        // Set before init() so the value is in place when the platform initialises.
        HZPlatform.getInstance().isTest = false;

        HZPlatform.getInstance().init(_activity);

        // One listener serves the whole session. The login, switch-account and language callbacks
        // act; the failure, pay and in-app query callbacks do nothing except log an SDK failure.
        HZPlatform.getInstance().setSDKListener(new IHZSDKListener() {
            @Override
            public void onSdkFail(int code, String message) {
                HZSDKLog.d(message + code + "code=============");
            }

            @Override
            public void onLoginSuccess(String userId) {
                // The id is stored before MainActivity is notified, so getUID already returns it
                // while loginSuccess runs.
                uid = userId;
                ((MainActivity) _activity).loginSuccess(uid);
            }

            @Override
            public void onLoginFail(int code, String message) {

            }

            @Override
            public void onSwitchAccount() {
                // Clears the cached uid first, so MainActivity's switch handling sees no logged-in
                // user.
                logout();
                MainActivity.getInstance().onSwitchAccount();
            }

            @Override
            public void onPaySuccess(String productId) {

            }

            @Override
            public void onPaySuccess2(String productId, int type) {


            }

            @Override
            public void onInAppQuerySuccess(String result) {

            }

            @Override
            public void onUpdateLanguage(String language) {
                // Only confirms the change with a toast; the language argument itself is not used
                // here.
                ToastUtil.showToast(_activity, _activity.getString(R.string.lang_success));
            }

        });

    }

    /**
     * 游戏登录
     */
    public static void login() {
        HZPlatform.getInstance().login(_activity);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // Only the local id is reset; no platform call is made.
        uid = "";
    }


    /**
     * 获得用户Id
     *
     * @return uid
     */
    public static String getUID() {
        return uid;
    }


    /**
     * 游戏角色信息
     *
     * @param gameRoleId    角色的ID
     * @param serverId      区服ID
     * @param roleName      角色名称
     * @param vipLevel      vip等级
     * @param roleLevel     角色等级
     * @param startOrUpdate 0 更新角色，其他值 角色登录
     */
    public static void updateRoleInfoWith(long gameRoleId, String serverId, String roleName, int vipLevel, int roleLevel, int startOrUpdate) {
        GameRole role = new GameRole();
        role.setRoleId(gameRoleId);
        role.setServer(serverId);
        role.setRolename(roleName);
        role.setVip(vipLevel);
        role.setLevel(roleLevel);
        // Example: the web layer's isLogin 0 updates the existing role, while any other value,
        // such as 1, logs the role in.
        if (startOrUpdate == 0) {
            HZPlatform.getInstance().updateRole(role);
        } else {
            HZPlatform.getInstance().loginRole(role);
        }
    }

    /**
     * 初始化商品
     *
     * @param products 商品id列表
     */

    public static void initPayments(String[] products) {

        HZPlatform.getInstance().initPayments(products, null);

    }


    /**
     * SDK 内购支付
     *
     * @param productId 商品id
     * @param roleId    角色id
     * @param serverId  角色区服ID
     * @param roleName  角色name
     * @param roleLevel 角色等级
     * @param price     金额
     * @param extra     外部订单号
     * @param inAppId   内购id，未使用
     */
    public static void payOrder(String productId, long roleId, String serverId, String roleName, int roleLevel, int price, String extra, int inAppId) {
        // Builds the payment from the arguments. vip level and inAppId are not part of it, and
        // inAppId is accepted only to match the caller's signature.
        Payment payment = new Payment();
        payment.setAmount(price);
        payment.setProductId(productId);
        payment.setRoleId(roleId);
        payment.setServer(serverId);
        payment.setLevel(roleLevel);
        payment.setRolename(roleName);
        payment.setOutOrderNo(extra);
        HZPlatform.getInstance().pay(_activity, payment);

    }

    /**
     * 获得商品价格
     *
     * @param pid 商品id
     * @return 商品价格
     */
    public static String getPaymentPrice(String pid) {
        // Queries the platform twice, once for the log line and once for the value returned.
        HZSDKLog.d("价格:" + pid + "--" + HZPlatform.getInstance().getPaymentPrice(pid));
        return HZPlatform.getInstance().getPaymentPrice(pid);
    }


    /**
     * 打开用户中心（参数未使用）
     *
     * @param gameRoleId 角色的ID
     * @param serverId   区服ID
     * @param roleName   角色名称
     * @param vipLevel   vip等级
     * @param roleLevel  角色等级
     */
    public static void openUserCenter(long gameRoleId, String serverId, String roleName, int vipLevel, int roleLevel) {

        HZPlatform.getInstance().showAccountCenter();

    }

    public static void shareGame(String title, String content, String url, Bitmap bitmap, IShareCallBack callBack) {
        // The url and bitmap may be empty or null; the no-image share path passes a null bitmap.
        ShareParams params = new ShareParams();
        params.setTitle(title);
        params.setText(content);
        params.setBitmap(bitmap);
        params.setUrl(url);
        HZShare.getInstance().share(params, new IShareCallBack() {
            @Override
            public void onShareResult(boolean success) {
                // With a null callBack the result is dropped, including the toast. Otherwise a
                // success or failure toast appears before the caller's callback runs.
                if (callBack != null) {
                    if (success) {
                        ToastUtil.showToast(_activity, _activity.getString(R.string.share_success));
                    } else {
                        ToastUtil.showToast(_activity, _activity.getString(R.string.share_fail));
                    }
                    callBack.onShareResult(success);
                }
            }
        });
    }


    public static String getLanguage() {
        String language = HZPlatform.getInstance().getAppLanguage();
        HZSDKLog.d("lang:" + language);
        return language;
    }

    /**
     * 设置SDK 语言
     *
     * @param saveLang 语言
     */
    public static void setAppLanguage(String saveLang) {

        // Language changes go through AppController with the stored activity, not through
        // HZPlatform.
        AppController.getInstance().setAppLanguage(_activity, saveLang);
    }



    /**
     * 上报角色
     *
     * @param gameRoleId     角色ID
     * @param serverId       区服ID
     * @param roleName       角色名称
     * @param reportRoleName 被举报的角色名称
     * @param content        内容
     */
    public static void reportRole(long gameRoleId, String serverId, String roleName, String reportRoleName, String content) {
        // Logs every field before the report object is built.
        HZSDKLog.d("gameRoleId:" + gameRoleId + " serverId:" + serverId + " gameRoleName:" + roleName +
                " reportRoleName:" + reportRoleName + " content:" + content);
        ReportRole role = new ReportRole();
        role.setContent(content);
        role.setGameRoleId(gameRoleId);
        role.setServerId(serverId);
        role.setRolename(roleName);
        role.setReportRoleName(reportRoleName);
        HZPlatform.getInstance().reportRole(role);

    }

    /**
     * Every path ends in one MainActivity.httpGetCallBack call with the same key. It gets false
     * and null for an empty key or url, a null response, or a throwing callback, and true with the
     * JSON text otherwise.
     */
    public static void httpGet(String key, String url) {
        MainActivity mainActivity = (MainActivity) _activity;
        // An empty url or key fails at once, without making a request.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            mainActivity.httpGetCallBack(false, key, null);
            return;
        }
        NetworkUtils.getHttp(url, new NetworkUtils.Callback() {
            @Override
            public void onResponse(JSONObject json) throws Exception {
                if (json == null) {
                    HZSDKLog.d("版本号请求失败");
                    mainActivity.httpGetCallBack(false, key, null);
                    return;
                }
                // If the success callback itself throws, it is called a second time, now reporting
                // failure.
                try {
                    mainActivity.httpGetCallBack(true, key, json.toString());
                } catch (Exception e) {
                    mainActivity.httpGetCallBack(false, key, null);
                }


            }
        });
    }

    public static void videoAds() {
        // Only the reward event is forwarded: the web game gets callJS("videoComplete", true). The
        // open event is ignored.
        HZAds.getInstance().showRewardVideo(new IAdsCallBack() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onRewarded() {
                MainActivity.getInstance().callJS("videoComplete", true);
            }
        });
    }

    /**
     * Always false, regardless of the platform flag set in init.
     */
    public static Boolean isTest() {
        return false;
    }

    public static void initInAppList() {
    }
}
