/*
 * End-to-end registration tests through SearchAndRegistHandlerInstance, with EmulatedDisk behind
 * the USB shadows. Each case resets the host with a disk kind, vendor type and disk count, and may
 * queue init results or a password. It then starts the search, plugs in a USB device or accessory
 * through DiskHost, and waits for broadcasts, the online flag, Constants.CARD or
 * FingerprintIdentify state. Tests that run two cases call stop() between them, so the second
 * reset happens without the first search still running.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle;

import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.filemanagersdk.utils.Constants;
import com.jni.EmulatedDisk;
import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler.StorageDeviceList;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registdevicehandle.StorageRegistInitHandler;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A disk plugged in is found, initialised, its kind read, registered and shown online; unplugged, offline. */
@RunWith(RobolectricTestRunner.class)
public class DiskRegistrationTest {

    private SearchAndRegistHandlerInstance search() {
        return SearchAndRegistHandlerInstance.getInstance();
    }

    private void startSearch() {
        search().startSearhDeviceList(app());
    }

    /** Whether the app still listens for the answers to its USB and accessory permission requests. */
    private static boolean listensForPermission() {
        // True while any receiver is registered for the permission action; the detach cases use
        // this to see that the receivers were unregistered.
        return shadowOf((Application) app()).hasReceiverForIntent(new Intent(StorageRegistInitHandler.ACTION_AOA_PERMISSION));
    }

    @After
    public void stop() {
        // Runs after every test, including those that already stopped the search midway.
        search().stopSearhDeviceList(app());
    }

    @Test
    public void otgEncryptedDiskIsAskedPermissionRegisteredUnlockedAndGoesOffline() {
        reset(EmulatedDisk.KIND_ENCRYPTED, 7, 1);
        EmulatedDisk.password = "1234";
        UsbDevice disk = EmulatedDisk.usbDevice(false);
        startSearch();
        // Attached without permission, so the app finds the device and has to ask for it. grant()
        // then answers that request, and registration continues.
        attach(disk, false);
        assertTrue(waitFor(() -> sent().contains("DEVICE_FIND_NOTIFY")));
        grant(disk);
        assertTrue(waitFor(() -> sent().contains("DEVICE_REGIST_SUCCFUL_NOTIFY")));
        assertTrue(search().ismIsOnline());
        // Registration sets the device type to 2, the same value DlnaFileListTest sets by hand
        // before it opens the lists.
        assertEquals(2, FunctionSwitch.CURRENT_DEVICE_TYPE);
        assertEquals(DeviceInfoBean.STORAGE_TYPE_OTG, DataBaseManager.getInstance().getmRegistUserDataBaseManager()
                .acceptRegisterInfo2LastTime().getDeviceInfoBean().getmStorageType());
        FingerprintIdentify fi = FingerprintIdentify.getInstance();
        assertTrue(fi.isIsEncryptionDisk());
        assertEquals(7, fi.getFingerprintDiskVendor());
        // Registered and known to be encrypted, but not logged in, so CARD stays 0 until the
        // password is verified.
        assertEquals(1, FingerprintIdentify.checkHasPd());
        assertFalse(FingerprintIdentify.isLogin());
        assertEquals(0, Constants.CARD);

        // verifyPassword returns 0 for the right password. The card then comes online through a
        // CARD_INSEART_NOTIFY broadcast, so CARD is read only after waiting for that broadcast.
        assertEquals(0, FingerprintIdentify.verifyPassword("1234"));
        assertTrue(waitFor(() -> sent().contains("CARD_INSEART_NOTIFY")));
        assertEquals(1, Constants.CARD);

        // Unplugging clears the online flag, the card count and the encryption flag.
        detach(disk);
        assertTrue(waitFor(() -> sent().contains("DEVICE_OFFLINE_NOTIFY")));
        assertFalse(search().ismIsOnline());
        assertEquals(0, Constants.CARD);
        assertFalse(fi.isIsEncryptionDisk());
    }

    @Test
    public void lockedTwoDiskFingerprintDiskShowsItsPublicDiskThenThePrivateOneAfterTheFinger() {
        // Two disks and one user with finger 7. Setting fingerOnSensor to 7 later makes the login
        // check match that user.
        reset(EmulatedDisk.KIND_FINGERPRINT, 10, 2);
        EmulatedDisk.password = "1234";
        EmulatedDisk.userName[0] = "Finger1";
        EmulatedDisk.userFinger[0] = 7;
        startSearch();
        attach(EmulatedDisk.usbDevice(false), true);
        assertTrue(waitFor(() -> search().ismIsOnline()));
        assertTrue(FingerprintIdentify.getInstance().isIsFingerprintDisk());
        assertEquals(2, FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber());
        // Before the finger only one card is shown. After isLoginSuss returns 0, CARD becomes 2
        // and the second card is online.
        assertEquals(1, Constants.CARD);
        EmulatedDisk.fingerOnSensor = 7;
        assertEquals(0, FingerprintIdentify.isLoginSuss());
        assertEquals(2, Constants.CARD);
        assertTrue(Constants.CARD1_IS_ONLINE);
    }

    @Test
    public void initFailureMinusOneIsRetriedOnceOtherFailuresReachTheScreens() {
        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        // A queued init result of -1 still ends with the disk online and one card, while a queued
        // -20 in the second case ends in an error broadcast carrying -20 and no registration.
        EmulatedDisk.initResults.add(-1);
        startSearch();
        attach(EmulatedDisk.usbDevice(false), true);
        assertTrue(waitFor(() -> search().ismIsOnline() && Constants.CARD == 1));
        assertFalse(FingerprintIdentify.getInstance().isIsEncryptionDisk() || FingerprintIdentify.getInstance().isIsFingerprintDisk());
        detach(EmulatedDisk.usbDevice(false));
        assertTrue(waitFor(() -> !search().ismIsOnline()));
        // Stops the first search before the next reset; @After stops it again at the end.
        stop();

        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        EmulatedDisk.initResults.add(-20);
        startSearch();
        attach(EmulatedDisk.usbDevice(false), true);
        assertTrue(waitFor(() -> sent().contains("DEVICE_REGIST_ERROR_NOTIFY")));
        assertEquals(-20, lastError());
        assertFalse(search().ismIsOnline());
    }

    @Test
    public void aoaDiskRegistersThroughItsEventsAndGoesOfflineOnDetach() {
        reset(EmulatedDisk.KIND_PLAIN, 7, 2);
        UsbAccessory accessory = EmulatedDisk.usbAccessory();
        // An accessory that is already attached and permitted before the search starts is picked
        // up without any attach broadcast.
        usb().setAttachedUsbAccessory(accessory);
        usb().grantPermission(accessory);
        startSearch();
        assertTrue(waitFor(() -> search().ismIsOnline()));
        // Two disks give CARD 2 with both cards online.
        assertTrue(waitFor(() -> Constants.CARD == 2));
        assertTrue(Constants.CARD0_IS_ONLINE && Constants.CARD1_IS_ONLINE);

        // Clears the shadow first and then broadcasts the detach, in the same order as detach()
        // uses for devices.
        usb().setAttachedUsbAccessory(null);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
        assertTrue(waitFor(() -> sent().contains("DEVICE_OFFLINE_NOTIFY")));
        assertEquals(0, Constants.CARD);
        assertFalse(search().ismIsOnline());
        // After going offline, the app also stops listening for permission answers.
        assertTrue(waitFor(() -> !listensForPermission()));
    }

    @Test
    public void aoaEncryptedDiskIsLockedUntilItsPasswordAndFailuresCarryTheirCode() {
        reset(EmulatedDisk.KIND_ENCRYPTED, 7, 1);
        EmulatedDisk.password = "1234";
        usb().setAttachedUsbAccessory(EmulatedDisk.usbAccessory());
        usb().grantPermission(EmulatedDisk.usbAccessory());
        startSearch();
        // An encrypted AOA disk sends DEVICE_USBDISK_ENCRYPT_NOTIFY and stays offline until
        // verifyPassword succeeds. In the OTG case the search is online before the password is
        // given.
        assertTrue(waitFor(() -> sent().contains("DEVICE_USBDISK_ENCRYPT_NOTIFY")));
        assertTrue(FingerprintIdentify.getInstance().isIsAoaDisk());
        assertFalse(search().ismIsOnline());
        assertEquals(0, FingerprintIdentify.verifyPassword("1234"));
        assertTrue(waitFor(() -> search().ismIsOnline()));
        assertEquals(1, Constants.CARD);
        stop();

        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        // Second case: a plain disk with an init failure of -5 queued, and no permission granted
        // for the accessory; the code reaches the error broadcast.
        EmulatedDisk.initResults.add(-5);
        usb().setAttachedUsbAccessory(EmulatedDisk.usbAccessory());
        startSearch();
        assertTrue(waitFor(() -> sent().contains("DEVICE_REGIST_ERROR_NOTIFY")));
        assertEquals(-5, lastError());
    }

    @Test
    public void hidDiskIsOpenedInitialisedAndRefusedByTheLicenceCheck() {
        reset(EmulatedDisk.KIND_FINGERPRINT, 7, 1);
        UsbDevice hid = EmulatedDisk.usbDevice(true);
        // All-files access is refused first, so registration stops at REQUEST_STORAGE_PERMISSION.
        // After access is allowed, requestStoragePermissionEnd resumes it.
        allowStorage(false);
        startSearch();
        attach(hid, true);
        assertTrue(waitFor(() -> sent().contains("REQUEST_STORAGE_PERMISSION")));
        allowStorage(true);
        search().requestStoragePermissionEnd();
        assertTrue(waitFor(() -> sent().contains("DEVICE_REGIST_ERROR_NOTIFY")));
        // The resumed registration ends with error -3 and stays offline. The HID and fingerprint
        // flags, the special code built from the serial number and the firmware version have
        // already been read from the disk by then.
        assertEquals(-3, lastError());
        assertFalse(search().ismIsOnline());
        FingerprintIdentify fi = FingerprintIdentify.getInstance();
        assertTrue(fi.isIsHidDisk());
        assertTrue(fi.isIsFingerprintDisk());
        assertEquals("EasyStorHID Disk" + EmulatedDisk.serialNumber, fi.getmSpecialCode());
        assertEquals("1023", fi.getHidFirwVersoin());
        detach(hid);
        assertTrue(waitFor(() -> !listensForPermission()));
    }

    @Test
    public void virtualDiskRegistersDiskWithoutCardsSaysSoAndDiskErrorsReachTheScreens() {
        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        // With VIRTUAL_DISK set, the search comes online with one card and no USB device attached.
        StorageDeviceList.VIRTUAL_DISK = true;
        startSearch();
        assertTrue(waitFor(() -> search().ismIsOnline() && Constants.CARD == 1));
        stop();

        // With zero disks, the app sends DISK_NONE_NOTIFY.
        reset(EmulatedDisk.KIND_PLAIN, 7, 0);
        usb().setAttachedUsbAccessory(EmulatedDisk.usbAccessory());
        usb().grantPermission(EmulatedDisk.usbAccessory());
        startSearch();
        assertTrue(waitFor(() -> sent().contains("DISK_NONE_NOTIFY")));
        // Calls directly the callback the app gave EmulatedDisk, reporting a filesystem init type;
        // these arguments lead to DEVICE_DISK_ERROR_NOTIFY.
        EmulatedDisk.callback.fileSystemInitType(10, 0, 1);
        assertTrue(waitFor(() -> sent().contains("DEVICE_DISK_ERROR_NOTIFY")));
    }
}
