/*
 * A single shared instance offers two independent jobs, each run on the pool from
 * ThreadManager.getThreadPollProxy. The check reads the device's firmware info and reports whether
 * its version is older than the bundled one. The upgrade loads the bundled image into memory and
 * sends it with the app's version string. Results always arrive on the worker thread, never on the
 * caller's.
 */
package com.valsadex.logicrelated.system.fwup;

import android.content.Context;

import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Firmware of a USB disk (device type 2): compares the disk's version with the one this app
 * carries (assets/firmware/firmware.bin) and writes the app's firmware to the disk. Both run on a
 * worker thread and answer through the delegate.
 */
public class FiramwareUpgradeInstance {
	public static final String APP_FW_VERSION = "1.0.2";
	public static final String APP_FW_IMAGE = "firmware/firmware.bin";
	public static final int ERROR_CHECK = 1;
	public static final int ERROR_UPGRADE = 2;
	private static final FiramwareUpgradeInstance sInstance = new FiramwareUpgradeInstance();

	public static FiramwareUpgradeInstance getInstance() {
		return sInstance;
	}

	public void checkFwUpBegin(final IFiramwareUpgradeDelegate delegate) {
		ThreadManager.getThreadPollProxy().execute(() -> {
			AOADeviceFirmInfo info = new AOADeviceFirmInfo();
			int ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.aoaGetFirmInfo(info);
			// A non-zero result means the query failed; the code goes to the delegate tagged
			// ERROR_CHECK, and no version result follows.
			if (ret != 0) {
				delegate.checkOrUpError(ret, ERROR_CHECK);
				return;
			}
			String deviceVersion = info.getFwVersion();
			// An upgrade is needed only when the device is strictly older. "1.0.1" against
			// APP_FW_VERSION gives -1 and so true; an equal or newer device gives false.
			delegate.checkFwVersion(compareVersion(deviceVersion, APP_FW_VERSION) < 0, deviceVersion, APP_FW_VERSION);
		});
	}

	public void fwUpgradeBegin(final Context context, final IFiramwareUpgradeDelegate delegate) {
		ThreadManager.getThreadPollProxy().execute(() -> {
			byte[] image;
			try {
				// The whole image is read before the device is contacted, so a missing or
				// unreadable asset fails with -1 and ERROR_UPGRADE without sending anything.
				image = readImage(context);
			} catch (IOException e) {
				delegate.checkOrUpError(-1, ERROR_UPGRADE);
				return;
			}
			int ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.aoaFwUpgrade(APP_FW_VERSION, image);
			if (ret == 0) {
				delegate.fwUpgradeFinish();
			} else {
				delegate.checkOrUpError(ret, ERROR_UPGRADE);
			}
		});
	}

	private static byte[] readImage(Context context) throws IOException {
		// try-with-resources closes the asset stream even when a read throws.
		try (InputStream in = context.getAssets().open(APP_FW_IMAGE)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// The loop ends when read returns -1 at end of stream; the output then holds the
			// complete image.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	/**
	 * Compares dotted versions number by number ("1.0.10" is newer than "1.0.9"); a missing
	 * number counts as 0.
	 */
	static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// An empty segment counts as 0, so "1..2" compares like "1.0.2". Comparing "1.0" with
			// "1.0.2", index 2 gives na 0 and nb 2, so the result is -1.
			int na = i < pa.length && !pa[i].isEmpty() ? Integer.parseInt(pa[i].trim()) : 0;
			int nb = i < pb.length && !pb[i].isEmpty() ? Integer.parseInt(pb[i].trim()) : 0;
			if (na != nb) {
				// Returns at the first number that differs; later numbers are not compared.
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}
}
