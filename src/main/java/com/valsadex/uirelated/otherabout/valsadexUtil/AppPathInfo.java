/*
 * Builds absolute paths of named folders under the application's cache directory, which it reads
 * through WDApplication's instance on every call.
 */
package com.valsadex.uirelated.otherabout.valsadexUtil;

import com.valsadex.uirelated.WDApplication;

import java.io.File;

/**
 * The app's cache folders.
 */
public class AppPathInfo {
    private static String cachePath(String name) {
        // Only the path is built and the folder is not created, so callers must create it before
        // writing.
        return new File(WDApplication.getInstance().getCacheDir(), name).getAbsolutePath();
    }

    public static String getThumbCachePath() {
        return cachePath("thumb");
    }

    public static String getOriginalCachePath() {
        return cachePath("original");
    }

    public static String getTempTransferDownloadPath() {
        return cachePath("download");
    }
}
