/* Stand-in for the disk maker's SDK bean com.jnibean.fpstatus: fingerprint switch and sensor state of the emulated disk. */
package com.jnibean;

public class fpstatus {
    /** 1 fingerprint unlock on */
    public int fpswitch;
    /** 1 a finger is on the sensor */
    public int ispress;
    /** 1 matched, 0 checking, 2 not matched */
    public int check;
}
