/* Stand-in for the disk maker's SDK bean com.jnibean.DevTypeInfo: the emulated disk's kind. */
package com.jnibean;

public class DevTypeInfo {
    /** vendor type */
    public int ftype;
    public boolean supportpasswd;
    public boolean havefinger;
    /** number of disks (luns) */
    public int maxlun;
}
