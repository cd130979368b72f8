/* Stand-in for the disk maker's SDK bean com.jnibean.fpOldpasswd: the password and hint stored on the emulated disk. */
package com.jnibean;

public class fpOldpasswd {
    public String oldpassword = "";
    public String oldremark = "";
}
