/*
 * Lazy singleton that reports where the mounted OTG storage starts, based on which of the two
 * cards the SDK's Constants mark online.
 */
package com.valsadex.logicrelated.hid;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.utils.Constants;

import java.io.File;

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

    /** The root of what is mounted now: the folder holding both cards when both are in, else the card that is in. */
    public String getRootDirectory() {
        File card0 = UStorageDeviceCommandAPI.getInstance().getDiskRoot(0);
        // With both online, the result is card 0's parent folder plus a trailing separator, so
        // both cards sit under it; otherwise it is card 1 if online, else card 0's path, even when
        // neither is marked online.
        if (Constants.CARD0_IS_ONLINE && Constants.CARD1_IS_ONLINE) {
            return card0.getAbsoluteFile().getParent() + File.separator;
        }
        return Constants.CARD1_IS_ONLINE ? UStorageDeviceCommandAPI.getInstance().getDiskRoot(1).getAbsolutePath() : card0.getAbsolutePath();
    }
}
