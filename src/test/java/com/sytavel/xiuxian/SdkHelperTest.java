/*
 * Checks the prompts that reach the sign-in and payment SDK by reading what it logs under its tag,
 * along with sharing, photo saving, language, rewarded video and review. Each test starts from a
 * freshly launched MainActivity. Calling launch() again builds a new activity within the same
 * test, so values kept across launches, such as the user id and the language, can be checked.
 */
package com.sytavel.xiuxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.sytavel.hzcommon.log.HZSDKLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The prompts that reach the HZ SDK, through its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkHelperTest extends GameTestCase {
    /**
     * The shared role fields are left without a closing brace, so a test can append fields such as
     * isLogin before closing the object.
     */
    private static final String ROLE = "{gameRoleId:7,serverId:'s1',roleName:'Li',vipLevel:2,roleLevel:30";

    @Test
    public void userCenterSwitchesToANewAccountAndReloads() {
        String first = prompt("getSdkUserId", "");
        // Opening the user center must switch to a new guest account and reload the game. That
        // makes the second id differ from the first and brings the load count to 2.
        prompt("SDKOpenUserCenter", ROLE + "}");
        String second = prompt("getSdkUserId", "");
        assertTrue(second.startsWith("guest_"));
        assertNotEquals(first, second);
        assertEquals(2, gameLoads());
        // A new activity must keep the switched account rather than sign in afresh.
        launch();
        assertEquals(second, prompt("getSdkUserId", ""));
    }

    @Test
    public void rolesAndReportsReachTheSdk() {
        // isLogin 0 is expected to log updateRole and isLogin 1 to log loginRole, with the fields
        // renamed. For example, gameRoleId 7 appears as roleId=7 and roleLevel 30 as level=30.
        prompt("SDKUpdateRole", ROLE + ",isLogin:0}");
        prompt("SDKUpdateRole", ROLE + ",isLogin:1}");
        prompt("ReportRole", "{roleId:7,server:'s1',roleName:'Li',reportRole:'Bad',content:'spam'}");
        List<String> sdk = logs(HZSDKLog.TAG);
        assertTrue(sdk.contains("updateRole roleId=7 server=s1 rolename=Li vip=2 level=30"));
        assertTrue(sdk.contains("loginRole roleId=7 server=s1 rolename=Li vip=2 level=30"));
        assertTrue(sdk.contains("reportRole gameRoleId=7 serverId=s1 rolename=Li reportRoleName=Bad content=spam"));
        // A report that gives only a roleId must still answer an empty string.
        assertEquals("", prompt("ReportRole", "{roleId:7}"));
    }

    @Test
    public void paymentsAnswerUnpaid() {
        // The products are logged as a list, so first:'gem_6' gives [gem_6]. No price comes back,
        // so the answer is empty.
        assertEquals("", prompt("SDKInitPayments", "{first:'gem_6'}"));
        assertTrue(logs(HZSDKLog.TAG).contains("initPayments [gem_6]"));
        assertEquals("", prompt("SDKGetPrice", "gem_6"));
        prompt("SDKPayOrder", "{productId:'gem_6',gameRoleId:7,serverId:'s1',roleName:'Li',gameRoleLevel:30,amount:6,outOrderNo:'o1',inappId:1}");
        // The last SDK log line must be the payment failure, naming the product and ending with
        // the -1 code text.
        String failure = logs(HZSDKLog.TAG).get(logs(HZSDKLog.TAG).size() - 1);
        assertTrue(failure, failure.contains("not paid") && failure.contains("gem_6") && failure.endsWith("-1code============="));
    }

    @Test
    public void shareGameSharesAndReportsTheResult() {
        // With an image, sharing must open a chooser whose inner send intent joins the text and
        // the url with a space. It must also show share_success and call shareResult(true) on the
        // page.
        prompt("ShareGame", "{title:'Xiuxian',text:'Play with me',url:'http://localhost/invite',base64Img:'" + PNG + "'}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me http://localhost/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertEquals("shareResult(true)", web().getLastEvaluatedJavascript());

        // An empty base64Img must still share the text and the url.
        prompt("ShareGame", "{title:'Xiuxian',text:'Text only',url:'http://localhost/invite',base64Img:''}");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Text only http://localhost/invite", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savePhotoAsksForStorageThenSavesAPng() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Without storage permission nothing is saved yet, and a request with code 100 is made.
        prompt("SavePhoto", PNG);
        assertEquals(0, pictures.list().length);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).grantPermissions(storage);
        int granted = PackageManager.PERMISSION_GRANTED;
        // Granting both permissions must complete the pending save, giving one .png file and the
        // save_success toast.
        activity.onRequestPermissionsResult(100, storage, new int[]{granted, granted});
        String[] saved = pictures.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".png"));
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        // An empty value and a payload too short to be an image must both save nothing, leaving
        // one file.
        prompt("SavePhoto", "");
        prompt("SavePhoto", "data:image/png;base64,A");
        assertEquals(1, pictures.list().length);
    }

    @Test
    public void languageIsKeptForTheNextLoad() {
        // The language must be stored, so after a relaunch the game url ends with lang=fr.
        prompt("SDKUpdateLang", "fr");
        assertEquals(activity.getString(R.string.lang_success), ShadowToast.getTextOfLatestToast());
        launch();
        assertTrue(web().getLastLoadedUrl().endsWith("&lang=fr"));
    }

    @Test
    public void rewardedVideoCompletes() {
        // The video is expected to finish at once and report videoComplete(true) to the page.
        prompt("SDKVideoAds", "");
        assertEquals("videoComplete(true)", web().getLastEvaluatedJavascript());
    }

    @Test
    public void reviewOpensTheStore() {
        // The review prompt must open the given url with ACTION_VIEW.
        prompt("SDKShowReview", "https://example.org/store/xiuxian");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/store/xiuxian", intent.getDataString());
    }
}
