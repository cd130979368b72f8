/*
 * Drives FingerprintIdentify through complete password and fingerprint lifecycles on emulated
 * disks registered three ways. The SDK path caches a DevTypeInfo read from the storage module, the
 * AOA path calls initAoaEncryption, and the HID path runs vsInitFP on the USB-control manager
 * before handing its results to initHidEncryption. Each job follows the same order: plug a disk,
 * set up credentials, call replug to drop the unlocked state, then prove that login has to be
 * earned again. Static EmulatedDisk fields such as unlocked, fingerOnSensor and userName are
 * shared state that the tests write directly, which is why every registration begins with reset.
 * Where the paths behave differently, the assertions branch on path.
 */
package com.valsadex.logicrelated.system.fingerprint;

import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.*;
import static org.junit.Assert.*;

import com.jni.EmulatedDisk;
import com.jni.UStorageDeviceModule;
import com.jni.finger.EnrollNewUser;
import com.jnibean.DevTypeInfo;
import com.valsadex.usbcontrolencrypt.ChipInfoUc;
import com.valsadex.usbcontrolencrypt.UsbControlEncryptManager;
import com.valsadex.usbcontrolencrypt.usbcontrolmanager.UsbControlDeviceManager;
import com.valsadex.usbcontrolencrypt.vsDeviceInitParam;
import com.valsadex.usbcontrolencrypt.vsDiskDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encrypted-disk operations through FingerprintIdentify, on an SDK (OTG), an AOA and an HID disk. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintIdentifyTest {

    /**
     * Path selectors that are compared only inside this class. They choose how plug registers the
     * disk and which branch of a path-dependent assertion applies.
     */
    private static final int SDK = 0, AOA = 1, HID = 2;

    private final FingerprintIdentify fi = FingerprintIdentify.getInstance();

    private UsbControlEncryptManager hid() {
        return UsbControlDeviceManager.getInstance().getManager();
    }

    /** A disk of the kind plugged in and its kind read as the registration reads it. */
    private void plug(int path, int kind) {
        // Runs first so that the registration below reads the kind just chosen, not whatever an
        // earlier test left behind.
        reset(kind, 11, 1);
        if (path == SDK) {
            DevTypeInfo info = new DevTypeInfo();
            // vsGetDevTypeInfo must return 0. The DevTypeInfo it fills is the only input
            // setCacheInfo receives on the SDK path.
            assertEquals(0, UStorageDeviceModule.getInstance().gStorageCommandHandle.vsGetDevTypeInfo(info));
            fi.setCacheInfo(info);
        } else if (path == AOA) {
            fi.initAoaEncryption();
            assertTrue(fi.isIsAoaDisk());
        } else {
            // Clearing the password and all users before vsInitFP lets the HID path start each job
            // with checkHasPd at 0, as passwordJob asserts.
            hid().vsClearPassword();
            hid().vsDeleteAllUser();
            vsDeviceInitParam param = new vsDeviceInitParam();
            param.devService = EmulatedDisk.usbDevice(true);
            vsDiskDeviceInfo info = new vsDiskDeviceInfo();
            ChipInfoUc chip = new ChipInfoUc();
            assertTrue(hid().vsInitFP(param, info, chip));
            // The HID path here is exercised only with a chip reporting supportPrivateFlash 0, so
            // the test stops at this point if the emulated chip reports otherwise.
            assertEquals(0, chip.supportPrivateFlash);
            fi.initHidEncryption(info, chip);
            assertTrue(fi.isIsHidDisk());
        }
    }

    /** Unplugged and plugged again: the disk is locked. */
    private void replug() {
        // Clearing unlocked and calling vsExitFP together act as the unplug, so afterwards isLogin
        // is false until a password or finger is verified again.
        EmulatedDisk.unlocked = false;
        hid().vsExitFP();
    }

    /**
     * Worked sequence: create "1234", replug, refuse "9999", accept "1234", change to "5678",
     * verify "5678", then update from "5678" to "4321". closePassword finally brings checkHasPd
     * back to 0.
     */
    private void passwordJob(int path) {
        plug(path, EmulatedDisk.KIND_ENCRYPTED);
        assertTrue(fi.isIsEncryptionDisk());
        assertEquals(0, FingerprintIdentify.checkHasPd());
        // AOA is given an empty hint, and its hint and stored password are never read back below.
        assertEquals(0, FingerprintIdentify.createAdminPassword("1234", path == AOA ? "" : "my hint"));
        assertEquals(1, FingerprintIdentify.checkHasPd());
        assertTrue(FingerprintIdentify.isLogin());
        if (path != AOA) {
            assertEquals("my hint", FingerprintIdentify.getPasswordPrompt());
            assertEquals("1234", FingerprintIdentify.getPassword());
        }
        replug();
        assertFalse(FingerprintIdentify.isLogin());
        assertNotEquals(0, FingerprintIdentify.verifyPassword("9999"));
        assertFalse(FingerprintIdentify.isLogin());
        assertEquals(0, FingerprintIdentify.verifyPassword("1234"));
        assertTrue(FingerprintIdentify.isLogin());
        // checkPassword gives 0 only on the HID path. SDK and AOA give -1 even with the correct
        // password.
        assertEquals(path == HID ? 0 : -1, FingerprintIdentify.checkPassword("1234"));
        assertEquals(0, FingerprintIdentify.changePassword("5678", "hint 2"));
        assertEquals(0, FingerprintIdentify.verifyPassword("5678"));
        if (path != AOA) {
            assertEquals("hint 2", FingerprintIdentify.getPasswordPrompt());
            // updatePassword needs the current password. "0000" is refused, while "5678", set by
            // changePassword above, is accepted.
            assertNotEquals(0, FingerprintIdentify.updatePassword("0000", "4321", "h3"));
            assertEquals(0, FingerprintIdentify.updatePassword("5678", "4321", "h3"));
            assertEquals("h3", FingerprintIdentify.getPasswordPrompt());
        }
        assertEquals(0, FingerprintIdentify.closePassword());
        assertEquals(0, FingerprintIdentify.checkHasPd());
    }

    private void fingerprintJob(int path) {
        plug(path, EmulatedDisk.KIND_FINGERPRINT);
        // On the AOA path a fingerprint disk reports as an encryption disk, not as a fingerprint
        // disk.
        assertTrue(path == AOA ? fi.isIsEncryptionDisk() : fi.isIsFingerprintDisk());
        assertEquals(0, FingerprintIdentify.createAdminPassword("1234", ""));
        assertEquals(0, FingerprintIdentify.insertFingerprintModel(0));
        // fingerOnSensor is the finger the emulated sensor reads. Finger 7 is enrolled here, and
        // finger 8 later stands for a different finger that must be rejected.
        EmulatedDisk.fingerOnSensor = 7;
        assertEquals(1, FingerprintIdentify.checkFingerprint());
        // HID enrolls through entryNewFingerprintHid with name bytes and two 4-byte arrays. SDK
        // and AOA use entryNewFingerprint with a fresh EnrollNewUser, all into slot 0.
        int enrolled = path == HID
                ? FingerprintIdentify.entryNewFingerprintHid(0, "Finger1".getBytes(), new byte[4], new byte[4], 0)
                : FingerprintIdentify.entryNewFingerprint(0, 0, new EnrollNewUser());
        assertEquals(0, enrolled);
        // AOA keeps no finger list here, so list size and names are checked only on SDK and HID.
        if (path != AOA) {
            assertEquals(1, fi.getFingerList().size());
            assertEquals(0, FingerprintIdentify.modificationName(0, "Thumb", 0));
            assertEquals("Thumb", fi.getFingerList().get(0).getName());
            assertTrue(fi.hasFingerprint());
        }
        replug();
        EmulatedDisk.fingerOnSensor = 8;
        assertNotEquals(0, FingerprintIdentify.isLoginSuss());
        assertFalse(FingerprintIdentify.isLogin());
        EmulatedDisk.fingerOnSensor = 7;
        assertEquals(0, FingerprintIdentify.isLoginSuss());
        assertTrue(FingerprintIdentify.isLogin());
        // Leaves the fingerprint mode entered earlier by insertFingerprintModel(0).
        assertEquals(0, FingerprintIdentify.exitFingerprintModel());

        assertEquals(0, FingerprintIdentify.openOrCloseFingerprintSwitch(false));
        // Switching fingerprints off leaves isUseFingerprint true only on HID. Switching back on
        // makes it true on every path.
        assertEquals(path == HID, FingerprintIdentify.isUseFingerprint());
        assertEquals(0, FingerprintIdentify.openOrCloseFingerprintSwitch(true));
        assertTrue(FingerprintIdentify.isUseFingerprint());

        // Adds slot 1 named "Index" and deletes slot 0, so one entry remains, and that entry is
        // "Index".
        assertEquals(0, FingerprintIdentify.addUser(1, 0, "Index", new byte[]{9}));
        assertEquals(0, FingerprintIdentify.deleteUser(0));
        if (path != AOA) {
            assertEquals(1, fi.getFingerList().size());
            assertEquals("Index", fi.getFingerList().get(0).getName());
        }
        // Removes "Index" by slot, adds "Ring" in slot 2, then clearAllUser must leave the list
        // empty.
        assertEquals(0, FingerprintIdentify.deleteFingerprint(1));
        assertEquals(0, FingerprintIdentify.addUser(2, 0, "Ring", new byte[]{3}));
        assertEquals(0, FingerprintIdentify.clearAllUser());
        if (path != AOA) {
            assertTrue(fi.getFingerList().isEmpty());
        }
    }

    @Test
    public void passwordOnSdkDisk() {
        passwordJob(SDK);
    }

    @Test
    public void passwordOnAoaDisk() {
        passwordJob(AOA);
    }

    @Test
    public void passwordOnHidDisk() {
        passwordJob(HID);
    }

    @Test
    public void fingerprintsOnSdkDisk() {
        fingerprintJob(SDK);
    }

    @Test
    public void fingerprintsOnAoaDisk() {
        fingerprintJob(AOA);
    }

    @Test
    public void fingerprintsOnHidDisk() {
        fingerprintJob(HID);
    }

    @Test
    public void otherVendorsFingerprintDiskCountsAFingerInALaterSlot() {
        // A fingerprint disk reset with 8 instead of 11, with a name only in userName[2].
        // hasFingerprint must still be true, so an occupied later slot counts even when slot 0 is
        // empty.
        reset(EmulatedDisk.KIND_FINGERPRINT, 8, 1);
        EmulatedDisk.userName[2] = "Index";
        DevTypeInfo info = new DevTypeInfo();
        assertEquals(0, UStorageDeviceModule.getInstance().gStorageCommandHandle.vsGetDevTypeInfo(info));
        fi.setCacheInfo(info);
        assertTrue(fi.isIsFingerprintDisk());
        assertTrue(fi.hasFingerprint());
    }

    @Test
    public void plainDisksRefuseEncryptionAndSinglePartitionIsMadeOnce() {
        // A plain disk is neither an encryption disk nor a fingerprint disk, and it refuses both
        // createAdminPassword and insertFingerprintModel.
        plug(SDK, EmulatedDisk.KIND_PLAIN);
        assertFalse(fi.isIsEncryptionDisk() || fi.isIsFingerprintDisk());
        assertNotEquals(0, FingerprintIdentify.createAdminPassword("1234", ""));
        assertNotEquals(0, FingerprintIdentify.insertFingerprintModel(0));
        assertTrue(fi.getFingerList().isEmpty());
        plug(HID, EmulatedDisk.KIND_PLAIN);
        assertFalse(fi.isIsEncryptionDisk() || fi.isIsFingerprintDisk());
        assertFalse(FingerprintIdentify.isLogin());

        plug(SDK, EmulatedDisk.KIND_FINGERPRINT);
        // A fingerprint disk on the SDK path allows 6 entries. singleDiskIsPartition is 1 before
        // partition(1024) and 0 after it, so the partition is made only once.
        assertEquals(6, fi.getFingerprintEntryMaxNumber());
        assertEquals(1, FingerprintIdentify.singleDiskIsPartition());
        assertEquals(0, FingerprintIdentify.partition(1024));
        assertEquals(0, FingerprintIdentify.singleDiskIsPartition());
    }
}
