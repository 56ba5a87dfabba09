/*
 * Turns base64 images sent by the web game into bitmaps, which are then shared through
 * SdkHelper.shareGame or saved with SnapshotUtil. Both entry points strip a prefix ending in a
 * single comma, decode the data, and stop if the bytes are not an image. The last request is kept
 * in static fields: jsonObject for sharing and photoBase64Img for saving.
 * onRequestPermissionsResult replays whichever is still set once storage permission is granted
 * under request code 100.
 */
package com.sytavel.xiuxian;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.sytavel.hzcommon.base.IShareCallBack;
import com.sytavel.hzcommon.log.HZSDKLog;
import com.sytavel.hzcommon.utils.PermissionsUtil;
import com.sytavel.hzcommon.utils.SnapshotUtil;
import com.sytavel.hzcommon.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 截屏分享工具
 */
public class ShareHelper {
    private static JSONObject jsonObject;
    private static String photoBase64Img;

    public static void snapshotShare(JSONObject jObject) {
        // Kept for replay after a permission grant. It is cleared after dispatch only when no
        // exception escapes, so a missing key leaves it set.
        jsonObject = jObject;
        try {
            // getString throws when any of the four keys is missing. That skips the share entirely
            // and lands in the outer catch.
            String title = jsonObject.getString("title");
            String text = jsonObject.getString("text");
            String url = jsonObject.getString("url");
            String base64Img = jsonObject.getString("base64Img");
            if (!TextUtils.isEmpty(base64Img)) {
                // Example: "data:image/png;base64,<data>" splits into two parts and keeps
                // "<data>". Input with more than one comma is decoded unchanged.
                if (base64Img.contains(",")) {
                    String[] arr = base64Img.split(",");
                    if (arr.length == 2) {
                        base64Img = arr[1];
                    }
                }
                try {
                    // Base64.decode throws IllegalArgumentException on malformed input, which is
                    // caught below. decodeByteArray returns null for bytes that are not an image,
                    // and then nothing is shared.
                    byte[] decodedBytes = Base64.decode(base64Img, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    if (bitmap != null) {
                        SdkHelper.shareGame(title, text, url, bitmap, new IShareCallBack() {
                            @Override
                            public void onShareResult(boolean success) {
                                // Only this image path forwards the share result to MainActivity;
                                // the no-image path below ignores it.
                                MainActivity.getInstance().shareResult(success);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no image the share still goes out, with a null bitmap and an empty
                // callback.
                SdkHelper.shareGame(title, text, url, null, new IShareCallBack() {
                    @Override
                    public void onShareResult(boolean success) {
                    }
                });
            }

            jsonObject = null;
        } catch (Exception e) {
            HZSDKLog.d("snapshotShare" + e.getMessage());


        }
    }

    public static void savePhoto(String base64Img) {

        Activity activity = MainActivity.getInstance();
        // Stored before the permission check so a later grant can call savePhoto again. It is
        // cleared only after a successful save.
        photoBase64Img = base64Img;
        try {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (!TextUtils.isEmpty(base64Img)) {
                if (base64Img.contains(",")) {
                    String[] arr = base64Img.split(",");
                    if (arr.length == 2) {
                        base64Img = arr[1];
                    }
                }
                try {
                    byte[] decodedBytes = Base64.decode(base64Img, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    // Data that does not decode to an image returns quietly, leaving
                    // photoBase64Img set.
                    if (bitmap == null) {
                        return;
                    }

                    if (PermissionsUtil.hasPermissions(activity, permissions)) {
                        SnapshotUtil.saveBitmap(activity, bitmap);
                        photoBase64Img = null;
                        ToastUtil.showToast(MainActivity.getInstance(), activity.getString(R.string.save_success));
                    } else {
                        // Runtime permission requests exist only from Android M on; on earlier
                        // versions this branch requests nothing and nothing is saved.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Request code 100 must match the check in onRequestPermissionsResult.
                            activity.requestPermissions(permissions, 100);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    HZSDKLog.d("savePhoto1" + e.getMessage());
                }

            }

        } catch (Exception e) {
            HZSDKLog.d("savePhoto2" + e.getMessage());
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Only the first grant result is checked. If it is granted and WRITE_EXTERNAL_STORAGE
            // was among the requested permissions, a pending share is retried first, then a
            // pending photo save.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (jsonObject != null) {
                            snapshotShare(jsonObject);
                        }
                        if (photoBase64Img != null) {
                            savePhoto(photoBase64Img);
                        }
                        return;
                    }
                }
            }

        }
    }

}
