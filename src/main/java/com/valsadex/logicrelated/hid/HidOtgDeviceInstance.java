package com.valsadex.logicrelated.hid;

import com.filemanagersdk.UStorageDeviceCommandAPI;

/**
 * The mounted OTG HID disk: the phone mounts its storage, and its files are read from its root folder.
 */
public class HidOtgDeviceInstance {

    private static HidOtgDeviceInstance instance;

    public static synchronized HidOtgDeviceInstance getInstance() {
        if (instance == null) {
            instance = new HidOtgDeviceInstance();
        }
        return instance;
    }

    public String getRootDirectory() {
        return UStorageDeviceCommandAPI.getInstance().getDiskRoot(0).getAbsolutePath();
    }
}
