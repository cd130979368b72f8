/* Stand-in for the disk maker's SDK log switch com.jni.logmanage.LogManagerWD. */
package com.jni.logmanage;

public class LogManagerWD {
    public static int LOG_SWITCH = 0;
}
