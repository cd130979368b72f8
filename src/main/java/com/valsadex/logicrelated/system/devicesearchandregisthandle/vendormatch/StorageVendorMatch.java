/*
 * Looks a UsbDevice up in a fixed table by vendor and product id. Every public query runs the same
 * linear scan and then reads one column of the matching row.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.vendormatch;

import android.hardware.usb.UsbDevice;

/**
 * Tells the OTG HID encrypted disks by their vendor and product ids.
 */
public class StorageVendorMatch {

    /** vendor id, product id, accessory (vsDeviceInitParam.accessory), 1 if its licence is checked by checkLic14 */
    private static final int[][] HID_DISKS = {
            {0x1234, 0x5678, 1, 0},
            {0x1234, 0x5679, 2, 1},
    };

    /**
     * Returns the first row whose vendor id and product id both equal the device's, or null when
     * no row does; every public method treats null as "not a HID disk".
     */
    private static int[] match(UsbDevice device) {
        for (int[] disk : HID_DISKS) {
            if (device.getVendorId() == disk[0] && device.getProductId() == disk[1]) {
                return disk;
            }
        }
        return null;
    }

    public static boolean isHidDisk(UsbDevice device) {
        return match(device) != null;
    }

    /**
     * Returns 0 for a device that is not in the table.
     */
    public static int getHidAccessory(UsbDevice device) {
        int[] disk = match(device);
        return disk == null ? 0 : disk[2];
    }

    public static boolean checkLic14(UsbDevice device) {
        int[] disk = match(device);
        return disk != null && disk[3] == 1;
    }
}
