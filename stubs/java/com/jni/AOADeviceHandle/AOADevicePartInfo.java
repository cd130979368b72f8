/* Stand-in for the disk maker's SDK class com.jni.AOADeviceHandle.AOADevicePartInfo: one partition of an emulated disk card. */
package com.jni.AOADeviceHandle;

public class AOADevicePartInfo {
    public int partIndex;
    /** 0 read-write, 1 read-only */
    public int readonly;
}
