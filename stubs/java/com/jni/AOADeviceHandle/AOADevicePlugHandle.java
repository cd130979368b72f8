/* Stand-in for the disk maker's SDK class com.jni.AOADeviceHandle.AOADevicePlugHandle: the plug-event callback the emulated disk fires. */
package com.jni.AOADeviceHandle;

public class AOADevicePlugHandle {

    /** type: 0/1 device in/in-end, 2/3 device out/out-end, 4/5 card in/in-end, 6/7 card out/out-end, 10 disk error, 12 encrypted disk locked. */
    public interface IFileSystemInitSucc {
        void fileSystemInitType(int type, int rec, int deviceType);
    }
}
