/*
 * Mutable static fields shared by every screen. A value set by one flow, such as
 * LOGIN_SUSS_RETURN, stays until something else sets it.
 */
package com.valsadex.uirelated.otherabout.function;

/**
 * App-wide switches and the state of the current login.
 */
public class FunctionSwitch {
    public static boolean APP_EASY_MODE = false;
    public static boolean SUPPORT_STORAGE_DEVICE = true;
    public static boolean SUPPORT_WIFI_DEVICE = false;
    public static boolean SUPPORT_REMOTE_DEVICE = false;
    public static boolean new_remote_switch = false;
    /** 1: storage devices first; 2: storage devices at once, other kinds after a wait. */
    public static int DEVICE_REGIST_PRIORITY = 2;
    /** Starts at 2 (this build serves storage disks); set by registration: 2 for OTG, AOA and virtual disks, 4 for an OTG HID disk. */
    public static int CURRENT_DEVICE_TYPE = 2;
    public static int DEFAYLT_FILESYSTEM = 0;
    public static boolean IS_START_PARTITION = false;
    public static boolean Is_First_AotoBackup = true;

    /** Where a successful unlock goes next. */
    public static final int LOGIN_TAG = 1;
    public static final int PARTION_TAG = 2;
    /**
     * Starts at LOGIN_TAG. The value 0, set by the password input for a locked disk, matches
     * neither tag.
     */
    public static int LOGIN_SUSS_RETURN = LOGIN_TAG;
}
