/*
 * Holds key names for the settings file, plus mutable static fields that code reads and writes
 * directly; those values are shared process-wide and reset when the process restarts.
 */
package com.valsadex.uirelated.otherabout.valsadexUtil;

/**
 * Preference keys and shared flags.
 */
public class Constant {
    /**
     * Renaming one of these keys leaves values already saved under the old name unread.
     */
    public static final String LAUNCHER_FIRST = "LAUNCHER_FIRST";
    public static final String LOGCAT_SWITCH = "LOGCAT_SWITCH";
    public static final String AUTO_BACKUP = "AUTO_BACKUP";
    public static final String SAVW_FILE_SYSTEM = "SAVW_FILE_SYSTEM";
    public static final String PARTITION_ADMIN_TYPE = "PARTITION_ADMIN_TYPE";
    public static String CONNECT_WIFI_KEY1 = "";
    public static String CONNECT_WIFI_PASSWORD = "";
    public static String EXIST_COPY = "";
    public static boolean EXISTS = false;
    public static boolean SHOW_CARD_STATUS = false;
    public static boolean isReflashHomepageStorage = false;
    public static boolean isShowUnlockActivity = false;
}
