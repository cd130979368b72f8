/*
 * Drives the singleton UsbControlDeviceManager through the HID disk's life under Robolectric:
 * detection, a permission-gated open, one vendor IN control command and close. Before permission
 * is granted, otg_open returns 0 but leaves the device closed, so commands fail with
 * ERROR_NOT_OPEN. Only the permission-granted broadcast, delivered to the receiver registered
 * earlier, opens the device.
 */
package com.valsadex.usbcontrolencrypt.usbcontrolmanager;

import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jni.EmulatedDisk;
import com.valsadex.usbcontrolencrypt.vsDiskDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Find the attached HID disk, open it once the user grants permission, send a control command, close. */
@RunWith(RobolectricTestRunner.class)
public class UsbControlDeviceManagerTest {

    @Test
    public void findOpenSendClose() {
        reset(EmulatedDisk.KIND_ENCRYPTED, 7, 1);
        UsbControlDeviceManager manager = UsbControlDeviceManager.getInstance();
        // The manager is shared across tests through getInstance, so a device left open by an
        // earlier test is closed first.
        manager.otg_close();
        I4UsbControlCommand command = new I4UsbControlCommand();
        command.direction = UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_VENDOR;
        command.request = 1;
        int[] length = new int[1];

        UsbDevice hid = EmulatedDisk.usbDevice(true);
        // The device is attached without permission (false), so the first open can only ask for
        // it.
        usb().addOrUpdateUsbDevice(hid, false);
        assertEquals(hid, manager.checkOtgExist(app()));
        manager.registerOTGReceiver(app());
        assertEquals(0, manager.otg_open(hid));
        assertFalse(manager.otg_isopen());
        assertEquals(UsbControlDeviceManager.ERROR_NOT_OPEN, manager.otg_sendCommand(command, new byte[8], length));

        usb().addOrUpdateUsbDevice(hid, true);
        // The broadcast is delivered only after the device is marked as permitted, so the
        // receiver's open can succeed.
        app().sendBroadcast(new Intent(UsbControlDeviceManager.ACTION_USB_PERMISSION).setPackage(app().getPackageName())
                .putExtra("device", hid).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The open happens in the receiver rather than in this call, so the test polls until it
        // finishes.
        assertTrue(waitFor(manager::otg_isopen));
        vsDiskDeviceInfo info = new vsDiskDeviceInfo();
        assertEquals(0, manager.otg_open(info));
        assertEquals(EmulatedDisk.HID_PRODUCT_ID, info.pid);
        assertEquals("EasyStor", info.manufacture);

        assertEquals(0, manager.otg_sendCommand(command, new byte[8], length));
        // All 8 requested bytes come back, so the reported length matches the buffer size.
        assertEquals(8, length[0]);
        // The receiver is removed before closing, so no late permission broadcast can reopen the
        // device.
        manager.unRegisterOTGReceiver(app());
        assertEquals(0, manager.otg_close());
        assertFalse(manager.otg_isopen());
        assertEquals(UsbControlDeviceManager.ERROR_NOT_OPEN, manager.otg_sendCommand(command, new byte[8], length));
    }
}
