/*
 * A single mutable mask; a level is turned on by OR-ing its bit into it.
 */
package com.valsadex.uirelated.otherabout.logmanage;

/**
 * The app's log switch: a bit mask of the levels LogWD writes (0 writes nothing).
 */
public class LogManagerWD {
    public static int LOG_SWITCH = 0;
}
