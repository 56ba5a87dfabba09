/*
 * Lets the game WebView serve selected scripts and folder contents from the app's assets instead
 * of the network. getReplacedWebResourceResponse is the entry point. It asks getLocalResourcePath
 * to map a request URL to an asset path plus extension, which uses getFileVer to skip versioned
 * requests and getExtensionName to drop a "?v=" suffix. It then opens that asset and picks a MIME
 * type from the extension. A null result at any step means the caller should load the resource
 * normally.
 */
package com.sytavel.xiuxian.gameweb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.InputStream;

//游戏资源本地替换
public class GameWebResHelper {
    /**
     * Created lazily under the class lock; volatile so a thread that sees it non-null also sees a
     * fully built object.
     */
    private static volatile GameWebResHelper sInstance = null;
    /**
     * Matched as substrings of the URL, whatever directory precedes them, and served from the
     * asset with exactly this name.
     */
    private String[] localFile = {
            "js/dragonBones.min.js",
            "js/libs.min.js",
            "js/main.min.js",
            "js/start.min.js",
            "js/default.thm.js",
    };
    /**
     * Checked in this order after localFile; the first one found in the URL becomes the start of
     * the asset path.
     */
    private String[] localFolder = {
            "hzgame/",
            "resource/",
    };
    public static GameWebResHelper getInstance() {
        if (sInstance == null) {
            synchronized (GameWebResHelper.class) {
                if (sInstance == null) {
                    sInstance = new GameWebResHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * For "a/b.png?v=12" the last dot gives "png?v=12" and the cut at "?v=" gives "png". Null,
     * empty or dotless input comes back unchanged.
     */
    public String getExtensionName(String fileUrl) {
        if ((fileUrl != null) && (fileUrl.length() > 0)) {
            int dot = fileUrl.lastIndexOf(".");
            if ((dot > -1) && (dot < (fileUrl.length() - 1))) {
                fileUrl = fileUrl.substring(dot + 1);
                dot = fileUrl.lastIndexOf("?v=");
                if ((dot > -1) && (dot < (fileUrl.length() - 1))) {
                    fileUrl = fileUrl.substring(0, dot);
                }
            }
        }

        return fileUrl;
    }

    /**
     * Tries a "/version/N/" segment, then the last "?v=", then the last "&v=", stopping at the
     * next "/" or "&". So "x/version/42/a.js" gives 42 and "a.png?v=7&lang=en" gives 7. No version
     * gives 0; a non-numeric one makes parseLong throw.
     */
    public long getFileVer(String fileUrl) {
        if ((fileUrl != null) && (fileUrl.length() > 0)) {
            int index = fileUrl.indexOf("/version/");
            if ((index > -1) && (index < (fileUrl.length() - 1))) {
                fileUrl = fileUrl.substring(index + 9, fileUrl.length());
                index = fileUrl.indexOf("/");
                fileUrl = fileUrl.substring(0, index > -1 ? index : fileUrl.length());
                return Long.parseLong(fileUrl);
            } else {
                index = fileUrl.lastIndexOf("?v=");
                if ((index > -1) && (index < (fileUrl.length() - 1))) {
                    fileUrl = fileUrl.substring(index + 3, fileUrl.length()).split("&")[0];
                    return Long.parseLong(fileUrl);
                } else {
                    index = fileUrl.lastIndexOf("&v=");
                    if ((index > -1) && (index < (fileUrl.length() - 1))) {
                        fileUrl = fileUrl.substring(index + 3, fileUrl.length()).split("&")[0];
                        return Long.parseLong(fileUrl);
                    }
                }
            }
        }
        return 0;
    }

    public String[] getLocalResourcePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A version above 75 leaves the request to the network; 0 (no version) through 75 may
        // still be served locally.
        long filever = getFileVer(url);
        if (filever > 0) {
            if (filever > 75) {
                return null;
            }
        }
        String extension = getExtensionName(url);

        for (int i = 0; i < localFile.length; i++) {
            if (url.lastIndexOf(localFile[i]) >= 0) {
                return new String[]{localFile[i], extension};
            }
        }
        String folder = "";
        for (int i = 0; i < localFolder.length; i++) {
            if (url.lastIndexOf(localFolder[i]) >= 0) {
                folder = localFolder[i];
                break;
            }
        }
        if (!TextUtils.isEmpty(folder)) {
            // Takes the span from the folder name to the end of the extension, dropping any query.
            // For ".../resource/ui/a.png?v=3" the extension is "png", so the end is the last dot
            // plus 4, giving "resource/ui/a.png".
            int poststart = url.indexOf(folder);
            int postend = url.lastIndexOf(".");
            if ((poststart > -1) && (postend > -1)) {
                if (poststart < postend) {
                    return new String[]{url.substring(poststart, postend + extension.length() + 1), extension};
                }
            }
        }
        return null;
    }

    public WebResourceResponse getReplacedWebResourceResponse(Context context, String inUrl) {
        String[] arr = getLocalResourcePath(inUrl);
        if (arr == null) {
            return null;
        }
        if (arr.length < 1) {
            return null;
        }
        String filename = arr[0];
        String extension = arr[1];
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        try {
            // The asset is opened before the type is chosen, so a missing file throws into the
            // catch and yields null.
            InputStream open = context.getApplicationContext().getAssets().open(filename);
            String mimetype;
            if (extension.contains("jpg")) {
                mimetype = "image/jpeg";
            } else if (extension.contains("png")) {
                mimetype = "image/png";
            } else if (extension.contains("json")) {
                mimetype = "application/json";
            } else if (extension.contains("exml")) {
                mimetype = "application/octet-stream";
            } else if (extension.contains("js")) {
                mimetype = "application/x-javascript";
            } else if (extension.contains("mp3")) {
                mimetype = "audio/mp3";
            } else if (extension.contains("html") || extension.contains("htm")) {
                mimetype = "text/html";
            } else if (extension.contains("pack") || extension.contains("fnt")) {
                mimetype = "application/octet-stream";
            } else if (extension.contains("css")) {
                mimetype = "text/css";
            } else {
                mimetype = "";
            }
            // With no known type, no response will take the stream, so it is closed here.
            if (TextUtils.isEmpty(mimetype)) {
                open.close();
                return null;
            }
            Log.i("", "读取本地资源 = " + filename);
            // The response is handed the open stream for the WebView to read; every type, binary
            // ones included, is declared utf-8.
            return new WebResourceResponse(mimetype, "utf-8", open);
        } catch (Exception ex) {
            Log.i("", "读取本地资源失败 = " + filename);
        }
        return null;
    }
}
