/* Stand-in for the disk maker's file SDK class com.filemanagersdk.utils.Constants: the count and online flags of the disk's cards. */
package com.filemanagersdk.utils;

public class Constants {
    public static volatile int CARD = 0;
    public static volatile boolean CARD0_IS_ONLINE = false;
    public static volatile boolean CARD1_IS_ONLINE = false;
}
