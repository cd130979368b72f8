/*
 * Wraps the private SharedPreferences file named config: each getter returns the stored value or
 * the given default, and each setter writes one key.
 */
package com.valsadex.uirelated.otherabout.valsadexUtil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SpUtils {
    private final SharedPreferences mSp;

    public SpUtils(Context context) {
        // Every instance opens the same file, so values written through one instance are seen by
        // all of them.
        mSp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        mSp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }
}
