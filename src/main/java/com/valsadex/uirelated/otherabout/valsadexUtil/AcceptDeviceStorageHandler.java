/*
 * Queries the disk SDK once for each online card, card 0 before card 1, and posts each result to
 * the Handler given at construction. The queries run on the caller's thread, and the results are
 * handled on that Handler's thread.
 */
package com.valsadex.uirelated.otherabout.valsadexUtil;

import android.os.Handler;
import android.os.Message;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.bean.UsbDiskInfo;
import com.filemanagersdk.utils.Constants;

/**
 * Reads the capacity of each online card from the disk and posts it to the handler as message
 * 201: arg1 the disk's error code (0 for success), arg2 the card index, obj the UsbDiskInfo.
 */
public class AcceptDeviceStorageHandler {
	public static final int ACCEPT_STORAGE_FINISH = 201;
	private Handler mHandler;

	public AcceptDeviceStorageHandler(Handler handler) {
		mHandler = handler;
	}

	public void acceptDeviceStroage() {
		if (Constants.CARD0_IS_ONLINE) {
			acceptCard(0);
		}
		if (Constants.CARD1_IS_ONLINE) {
			acceptCard(1);
		}
	}

	private void acceptCard(int cardIndex) {
		UsbDiskInfo info = new UsbDiskInfo();
		int errorCode = UStorageDeviceCommandAPI.getInstance().getDiskInfo(cardIndex, info);
		// info travels with the message even when errorCode is nonzero, so the receiver must check
		// arg1 before reading it.
		Message msg = Message.obtain(mHandler, ACCEPT_STORAGE_FINISH, errorCode, cardIndex, info);
		mHandler.sendMessage(msg);
	}
}
