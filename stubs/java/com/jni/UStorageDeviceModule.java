/*
 * Stand-in for the disk maker's SDK entry class com.jni.UStorageDeviceModule: mounts the one emulated disk
 * (EmulatedDisk) over OTG, AOA or as the virtual disk, fires its plug events through
 * AOADevicePlugHandle.IFileSystemInitSucc, and holds the command handle. No licence is ever accepted.
 */
package com.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jni.AOADeviceHandle.AOADevicePlugHandle;

public class UStorageDeviceModule {
    public static int fstype_switch;
    public static int sdk_switch;

    private static final UStorageDeviceModule instance = new UStorageDeviceModule();

    public final UStorageCommandHandle gStorageCommandHandle = new UStorageCommandHandle();

    /** where the AOA detach receiver is registered; a fresh start (EmulatedDisk.reset) forgets it */
    Context mAoaContext;

    public static UStorageDeviceModule getInstance() {
        return instance;
    }

    public int licCheckInit(Context context) {
        return 0;
    }

    /** Returns the next queued init result (default 0); on 0 the disk is mounted and its events fired. */
    public int initUStorageDeviceModuleWithOTG(Context context, UsbDevice device, AOADevicePlugHandle.IFileSystemInitSucc cb) {
        int ret = EmulatedDisk.nextInitResult();
        if (ret == 0) {
            EmulatedDisk.mount(cb, 0);
        }
        return ret;
    }

    /** The AOA disk reports its result through the events; the accessory's detach unplugs it. */
    public int initUStorageDeviceModuleWithAOA(Context context, UsbAccessory accessory, AOADevicePlugHandle.IFileSystemInitSucc cb) {
        int ret = EmulatedDisk.nextInitResult();
        if (ret != 0) {
            cb.fileSystemInitType(1, ret, 1);
            return ret;
        }
        synchronized (this) {
            if (mAoaContext == null) {
                mAoaContext = context.getApplicationContext();
                mAoaContext.registerReceiver(mDetachReceiver, new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED), Context.RECEIVER_EXPORTED);
            }
        }
        EmulatedDisk.mount(cb, 1);
        return 0;
    }

    /** The virtual disk: its events are replayed by the caller. */
    public int initUStorageDeviceModuleWithVirtualDisk() {
        synchronized (EmulatedDisk.class) {
            EmulatedDisk.cardsIn = EmulatedDisk.diskCount;
        }
        return 0;
    }

    public synchronized void destoryUStorageDeviceModule() {
        if (mAoaContext != null) {
            mAoaContext.unregisterReceiver(mDetachReceiver);
            mAoaContext = null;
        }
        EmulatedDisk.unmount();
    }

    public void enablekeepScsi() {
        EmulatedDisk.keepScsi = true;
    }

    public void disablekeepScsi() {
        EmulatedDisk.keepScsi = false;
    }

    private final BroadcastReceiver mDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EmulatedDisk.unplug();
        }
    };
}
