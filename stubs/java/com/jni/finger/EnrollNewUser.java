/* Stand-in for the disk maker's SDK class com.jni.finger.EnrollNewUser: result of enrolling a finger on the emulated disk's sensor. */
package com.jni.finger;

public class EnrollNewUser {
    /** slot id of the enrolled fingerprint */
    public int id = -1;
    /** enrol progress in percent, 100 when done */
    public int progress;
}
