/* Stand-in for the disk maker's file SDK log switch com.filemanagersdk.logmanage.LogManagerWD. */
package com.filemanagersdk.logmanage;

public class LogManagerWD {
    public static int LOG_SWITCH = 0;
}
