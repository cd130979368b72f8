/*
 * Stand-in for the disk itself (no class of the maker's SDK): the settings and the in-memory state of the one
 * emulated USB disk behind com.jni.UStorageDeviceModule, com.filemanagersdk.UStorageDeviceCommandAPI and the
 * native HID stand-in (which reads kind, vendorType, diskCount, fingerOnSensor and storageRoot from here).
 * The start class and the tests choose the kind; the disk's files live in a folder on this machine.
 */
package com.jni;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.jni.AOADeviceHandle.AOADevicePlugHandle;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

public class EmulatedDisk {
    public static final int KIND_PLAIN = 0;
    public static final int KIND_ENCRYPTED = 1;
    public static final int KIND_FINGERPRINT = 2;
    public static final int FINGER_SLOTS = 6;

    // ---- settings (chosen by the start class and the tests) ----
    public static volatile int kind = KIND_PLAIN;
    /** DevTypeInfo.ftype */
    public static volatile int vendorType = 7;
    /** number of disks (cards / luns), 1 or 2 */
    public static volatile int diskCount = 1;
    public static volatile String storageRoot = new File(System.getProperty("java.io.tmpdir"), "emulated-usb-disk").getAbsolutePath();
    public static volatile String serialNumber = "0123456789AB";
    /** the disk's firmware version, changed by a firmware upgrade */
    public static volatile String firmwareVersion = "1.0.1";
    /** result of the next firmware upgrade (0 = it succeeds) */
    public static volatile int fwUpgradeResult = 0;
    /** results the next init calls return (default 0 when empty), e.g. -1 then 0 */
    public static final Deque<Integer> initResults = new ArrayDeque<>();
    /** id of the finger on the sensor, -1 none */
    public static volatile int fingerOnSensor = -1;
    /** AOADevicePartInfo.readonly of every partition */
    public static volatile int readonly = 0;

    // ---- state (in memory) ----
    public static String password;
    public static String remark = "";
    public static boolean unlocked;
    public static int fpSwitch = 1;
    public static boolean fpMode;
    public static int hiddenPartitionSize;
    public static boolean keepScsi;
    /** slot -> finger id, name, type; name null means empty slot */
    public static final int[] userFinger = new int[FINGER_SLOTS];
    public static final int[] userType = new int[FINGER_SLOTS];
    public static final String[] userName = new String[FINGER_SLOTS];
    /** plug events go here while the disk is mounted */
    public static AOADevicePlugHandle.IFileSystemInitSucc callback;
    public static int deviceType;
    public static int cardsIn;
    /** cards stopped by safe removal, bit n for card n */
    public static int stoppedCards;

    public static final int VENDOR_ID = 0x1234;
    public static final int PRODUCT_ID = 0x1000;
    public static final int HID_PRODUCT_ID = 0x5678;

    /** The disk as the phone's USB host sees it: a mass-storage device, or (hid) the HID encrypted disk. */
    public static UsbDevice usbDevice(boolean hid) {
        UsbInterface storage = new UsbInterface(0, 0, "storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
        UsbInterface control = new UsbInterface(1, 0, "control", UsbConstants.USB_CLASS_HID, 0, 0);
        storage.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        control.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration config = new UsbConfiguration(1, "disk", 0x80, 100);
        config.setInterfaces(hid ? new UsbInterface[]{storage, control} : new UsbInterface[]{storage});
        final String sn = serialNumber;
        return new UsbDevice.Builder(hid ? "/dev/bus/usb/001/003" : "/dev/bus/usb/001/002", VENDOR_ID, hid ? HID_PRODUCT_ID : PRODUCT_ID, 0, 0, 0,
                "EasyStor", hid ? "HID Disk" : "USB Disk", "1.00", new UsbConfiguration[]{config}, sn,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return sn;
            }
        });
    }

    /** The disk as an Android Open Accessory. */
    public static UsbAccessory usbAccessory() {
        return new UsbAccessory("EasyStor", "AOA Disk", "USB disk", "1.0", "", serialNumber);
    }

    /** Forgets every state (a new disk of the set kind, no password, no fingerprints). */
    public static synchronized void reset() {
        password = null;
        remark = "";
        unlocked = false;
        fpSwitch = 1;
        fpMode = false;
        hiddenPartitionSize = 0;
        keepScsi = false;
        for (int i = 0; i < FINGER_SLOTS; i++) {
            userName[i] = null;
        }
        callback = null;
        cardsIn = 0;
        stoppedCards = 0;
        fingerOnSensor = -1;
        initResults.clear();
        UStorageDeviceModule.getInstance().mAoaContext = null;
    }

    public static File diskRoot(int card) {
        File dir = new File(storageRoot, "disk" + card);
        dir.mkdirs();
        return dir;
    }

    static synchronized int nextInitResult() {
        Integer r = initResults.poll();
        return r == null ? 0 : r;
    }

    static boolean isLocked() {
        return kind != KIND_PLAIN && password != null && !unlocked;
    }

    /** Cards readable without unlocking: all of a plain or open disk, the public disk of a locked two-disk one. */
    static int openCards() {
        if (!isLocked()) return diskCount;
        return diskCount > 1 ? 1 : 0;
    }

    static int findSlot(int fingerId) {
        for (int i = 0; i < FINGER_SLOTS; i++) {
            if (userName[i] != null && userFinger[i] == fingerId) return i;
        }
        return -1;
    }

    /** Fires the plug events of a freshly mounted disk. */
    static void mount(AOADevicePlugHandle.IFileSystemInitSucc cb, int devType) {
        AOADevicePlugHandle.IFileSystemInitSucc c;
        synchronized (EmulatedDisk.class) {
            callback = cb;
            deviceType = devType;
            cardsIn = 0;
            stoppedCards = 0;
            c = cb;
        }
        c.fileSystemInitType(0, 0, devType);
        if (isLocked() && devType != 0) {
            c.fileSystemInitType(12, 0, devType);
        }
        cardsUp();
        c.fileSystemInitType(1, diskCount, devType);
    }

    /** Fires card-in events for the cards that became readable (after mount or unlock). */
    static void cardsUp() {
        AOADevicePlugHandle.IFileSystemInitSucc c = callback;
        if (c == null) return;
        int devType = deviceType;
        while (cardsIn < openCards()) {
            int card = cardsIn++;
            c.fileSystemInitType(4, card, devType);
            c.fileSystemInitType(5, 0, devType);
        }
    }

    /** Unlocks the disk (right password or matching finger) and brings its cards online. */
    static void unlock() {
        unlocked = true;
        cardsUp();
    }

    /** Fires the unplug events and forgets the mount. */
    static void unplug() {
        AOADevicePlugHandle.IFileSystemInitSucc c = callback;
        if (c == null) return;
        int devType = deviceType;
        for (int i = 0; i < diskCount; i++) {
            c.fileSystemInitType(6, i, devType);
        }
        c.fileSystemInitType(2, 0, devType);
        c.fileSystemInitType(3, 0, devType);
        unmount();
    }

    static synchronized void unmount() {
        callback = null;
        cardsIn = 0;
        stoppedCards = 0;
        unlocked = false;
        fpMode = false;
    }
}
