/*
 * Lazily opens one shared SQLite file and builds the per-feature managers on it. Each manager
 * creates its own tables in its constructor, so the helper's onCreate and onUpgrade stay empty.
 */
package com.valsadex.logicrelated.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsadex.uirelated.WDApplication;

/**
 * The app's database. Each part keeps its own tables through its own manager, which creates
 * them if they do not exist.
 */
public class DataBaseManager {
    private static DataBaseManager sInstance;
    private SQLiteDatabase mDatabase;
    private RegistUserDataBaseManager mRegistUserDataBaseManager;
    private MusicSQLManager mMusicSQLManager;

    /**
     * The first call initialises with the application instance; synchronized so that only one
     * instance is ever created.
     */
    public static synchronized DataBaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DataBaseManager();
            sInstance.init(WDApplication.getInstance());
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        // A second init call keeps the existing database and managers.
        if (mDatabase != null) {
            return;
        }
        // Version 1 with empty callbacks, so the schema depends only on the managers' CREATE TABLE
        // IF NOT EXISTS, which adds missing tables but leaves existing ones as they are.
        mDatabase = new SQLiteOpenHelper(context, "wd.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        mRegistUserDataBaseManager = new RegistUserDataBaseManager(mDatabase);
        mMusicSQLManager = new MusicSQLManager(mDatabase);
    }

    public RegistUserDataBaseManager getmRegistUserDataBaseManager() {
        return mRegistUserDataBaseManager;
    }

    public MusicSQLManager getmMusicSQLManager() {
        return mMusicSQLManager;
    }
}
