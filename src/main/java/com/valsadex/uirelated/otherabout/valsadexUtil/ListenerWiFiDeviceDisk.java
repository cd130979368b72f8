/*
 * One instance, created when the class loads, is handed out by getInstance, so every caller sets
 * the continue flag and calls the send method on the same object.
 */
package com.valsadex.uirelated.otherabout.valsadexUtil;

/**
 * Would poll a Wi-Fi disk (device type 1) for its disks and card plug count. Wi-Fi disks are not
 * switched on (FunctionSwitch.SUPPORT_WIFI_DEVICE is false), so nothing is ever sent: it only
 * keeps whether listening should go on.
 */
public class ListenerWiFiDeviceDisk {
	private static final ListenerWiFiDeviceDisk sInstance = new ListenerWiFiDeviceDisk();
	private boolean mIsContinue;

	public static ListenerWiFiDeviceDisk getInstance() {
		return sInstance;
	}

	public void setmIsContinue(boolean isContinue) {
		mIsContinue = isContinue;
	}

	public void sendGetListenDiskInfoDiskAndPlugCountInfo() {
	}
}
