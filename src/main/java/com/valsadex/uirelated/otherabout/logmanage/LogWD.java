/*
 * Writes through Android's log under one tag, with the caller's simple class name in front of the
 * message.
 */
package com.valsadex.uirelated.otherabout.logmanage;

import android.util.Log;

/**
 * The app's log: a message is written when its level bit is on in LogManagerWD.LOG_SWITCH.
 */
public class LogWD {
    private static final String TAG = "WD";

    public static void writeMsg(Object from, int level, String msg) {
        if ((LogManagerWD.LOG_SWITCH & level) != 0) {
            // A Class argument is named directly, which lets static methods pass their class; any
            // other object is named by its runtime class.
            String name = from instanceof Class ? ((Class<?>) from).getSimpleName() : from.getClass().getSimpleName();
            Log.i(TAG, name + ": " + msg);
        }
    }

    public static void writeMsg(Exception e) {
        if (LogManagerWD.LOG_SWITCH != 0) {
            // Exceptions ignore the level bits: any nonzero switch logs them.
            Log.e(TAG, "exception", e);
        }
    }
}
