/* Stand-in for the disk maker's file SDK bean com.filemanagersdk.bean.UsbDiskInfo: capacity of an emulated disk card. */
package com.filemanagersdk.bean;

public class UsbDiskInfo {
    public long diskAllSize;
    public long diskAvailSize;

    public long getDiskAllSize() {
        return diskAllSize;
    }

    public long getDiskAvailSize() {
        return diskAvailSize;
    }

    public long getDiskUsedSize() {
        return diskAllSize - diskAvailSize;
    }
}
