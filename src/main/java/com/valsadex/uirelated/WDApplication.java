/*
 * Publishes itself as a static instance in onCreate for code that has no Context, and keeps one
 * SpUtils. The database and cache folders are set up only when init and createTempCacheDir are
 * called.
 */
package com.valsadex.uirelated;

import android.app.Application;

import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.uirelated.otherabout.valsadexUtil.AppPathInfo;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;

import java.io.File;

/**
 * The application: holds the settings and, once the user has agreed to the notice, the database.
 */
public class WDApplication extends Application {
    private static WDApplication sInstance;
    private SpUtils mSpUtils;

    /**
     * Returns null until onCreate has run.
     */
    public static WDApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mSpUtils = new SpUtils(this);
    }

    public SpUtils getSpUtils() {
        return mSpUtils;
    }

    /** Work that waits for the user's agreement to the notice: the database opens. */
    public void init() {
        DataBaseManager.getInstance();
    }

    public void createTempCacheDir() {
        // mkdirs returns false for an existing folder and that result is ignored, so repeat calls
        // change nothing.
        new File(AppPathInfo.getThumbCachePath()).mkdirs();
        new File(AppPathInfo.getOriginalCachePath()).mkdirs();
        new File(AppPathInfo.getTempTransferDownloadPath()).mkdirs();
    }
}
