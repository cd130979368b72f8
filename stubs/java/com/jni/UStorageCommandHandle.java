/*
 * Stand-in for the command handle of the disk maker's SDK (UStorageDeviceModule.gStorageCommandHandle): every
 * vs... (OTG disk), uvs.../aoa... (AOA disk) and fp... command the app sends, answered by the one emulated disk
 * (state in EmulatedDisk). 0 is success, -1 failure. The licence checks always refuse.
 */
package com.jni;

import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.AOADevicePartInfo;
import com.jni.finger.EnrollNewUser;
import com.jni.finger.fingerFp;
import com.jnibean.DevTypeInfo;
import com.jnibean.fpOldpasswd;
import com.jnibean.fpstatus;

import java.util.ArrayList;

import static com.jni.EmulatedDisk.*;

public class UStorageCommandHandle {

    // ---- licence: always refused ----
    public int checkLic(String sn, byte[] lic, int len, String modelName) {
        return -1;
    }

    public int checkLic14(String sn, byte[] lic, int len, String modelName) {
        return -1;
    }

    // ---- disk information ----
    public int vsGetDevTypeInfo(DevTypeInfo info) {
        info.ftype = vendorType;
        info.supportpasswd = kind != KIND_PLAIN;
        info.havefinger = kind == KIND_FINGERPRINT;
        info.maxlun = diskCount;
        return 0;
    }

    public int aoaGetFirmInfo(AOADeviceFirmInfo info) {
        info.manuFacture = "EasyStor";
        info.modelName = kind == KIND_PLAIN ? "UD" : "SU";
        info.sn = serialNumber;
        info.fwVersion = firmwareVersion;
        return 0;
    }

    /** Writes a firmware image: the disk then reports the image's version. */
    public synchronized int aoaFwUpgrade(String version, byte[] image) {
        if (version == null || image == null || image.length == 0) return -1;
        if (fwUpgradeResult != 0) return fwUpgradeResult;
        firmwareVersion = version;
        return 0;
    }

    public int vsAcceptPartInfoList(int card, ArrayList<AOADevicePartInfo> list, int flag) {
        if (card < 0 || card >= cardsIn || (stoppedCards & 1 << card) != 0) return -1;
        AOADevicePartInfo info = new AOADevicePartInfo();
        info.partIndex = 0;
        info.readonly = readonly;
        list.add(info);
        return 0;
    }

    public synchronized int vsisNeedPartition(int disk) {
        return kind == KIND_FINGERPRINT && diskCount == 1 && hiddenPartitionSize == 0 ? 1 : 0;
    }

    public synchronized int createHiddenPartition(int size) {
        if (kind == KIND_PLAIN || size < 0) return -1;
        hiddenPartitionSize = size;
        return 0;
    }

    // ---- password ----
    public synchronized int vsHasPassword() {
        return kind != KIND_PLAIN && password != null ? 1 : 0;
    }

    public synchronized int vsIsVerifyPassword() {
        return isLocked() ? 0 : 1;
    }

    /** 0 no password, 1 password set and locked, 2 password set and unlocked */
    public synchronized int aoaencryptStatusGet() {
        if (password == null) return 0;
        return unlocked ? 2 : 1;
    }

    public synchronized int vsVerifyPassword(String pwd) {
        if (password == null || !password.equals(pwd)) return -1;
        unlock();
        return 0;
    }

    public int aoapwdVerify(String pwd) {
        return vsVerifyPassword(pwd);
    }

    public synchronized int vsCreatePassword(String pwd, String hint) {
        if (kind == KIND_PLAIN || pwd == null || pwd.isEmpty()) return -1;
        password = pwd;
        remark = hint == null ? "" : hint;
        unlocked = true;
        return 0;
    }

    public synchronized int aoapwdSet(String pwd) {
        return vsCreatePassword(pwd, remark);
    }

    public int vsChangePassword(String pwd, String hint) {
        return vsCreatePassword(pwd, hint);
    }

    public synchronized int vsChangePassword2(String oldPwd, String pwd, String hint) {
        if (password == null || !password.equals(oldPwd)) return -1;
        return vsCreatePassword(pwd, hint);
    }

    public synchronized int vsClosePasswd() {
        if (kind == KIND_PLAIN) return -1;
        password = null;
        remark = "";
        unlock();
        return 0;
    }

    public int aoasafeClearPwd() {
        return vsClosePasswd();
    }

    public synchronized int fpOldpasswdGet(fpOldpasswd info) {
        if (kind == KIND_PLAIN) return -1;
        info.oldpassword = password == null ? "" : password;
        info.oldremark = remark;
        return 0;
    }

    // ---- fingerprint sensor ----
    public synchronized int fpStatusGet(fpstatus info) {
        if (kind != KIND_FINGERPRINT) return -1;
        info.fpswitch = fpSwitch;
        info.ispress = fingerOnSensor >= 0 ? 1 : 0;
        info.check = 0;
        if (info.ispress == 1) {
            info.check = fpSwitch == 1 && findSlot(fingerOnSensor) >= 0 ? 1 : 2;
            if (info.check == 1) unlock();
        }
        return 0;
    }

    public synchronized int fpSwitchSet(int on) {
        if (kind != KIND_FINGERPRINT) return -1;
        fpSwitch = on == 1 ? 1 : 0;
        return 0;
    }

    public int uvsEnabelFPFunc() {
        return fpSwitchSet(1);
    }

    public int uvsDisableFPFunc() {
        return fpSwitchSet(0);
    }

    public synchronized int uvsIsEnabelFPFunc() {
        return kind == KIND_FINGERPRINT ? fpSwitch : 0;
    }

    public synchronized int vsEnterFPMode() {
        if (kind != KIND_FINGERPRINT) return -1;
        fpMode = true;
        return 0;
    }

    public int uvsEnterFPMode(int partition) {
        return vsEnterFPMode();
    }

    public synchronized int vsExitFPMoode() {
        fpMode = false;
        return 0;
    }

    public int uvsExitFPMoode() {
        return vsExitFPMoode();
    }

    public int vsIsFingerOnSensor() {
        return kind == KIND_FINGERPRINT && fingerOnSensor >= 0 ? 1 : 0;
    }

    public int uvsIsFingerOnSensor() {
        return vsIsFingerOnSensor();
    }

    public synchronized int vsMachUserFP() {
        if (kind != KIND_FINGERPRINT || fingerOnSensor < 0 || findSlot(fingerOnSensor) < 0) return -1;
        unlock();
        return 0;
    }

    public int uvsMachUserFP() {
        return vsMachUserFP();
    }

    // ---- fingerprint users (6 slots) ----
    public synchronized int vsEnrollNewUser(int index, int disk, EnrollNewUser user) {
        if (kind != KIND_FINGERPRINT || index < 0 || index >= FINGER_SLOTS || fingerOnSensor < 0) return -1;
        userFinger[index] = fingerOnSensor;
        userType[index] = disk;
        userName[index] = "Finger" + (index + 1);
        user.id = index;
        user.progress = 100;
        return 0;
    }

    public int uvsEnrollNewUser(int index, int disk, EnrollNewUser user) {
        return vsEnrollNewUser(index, disk, user);
    }

    public synchronized int vsAddNewUser(int id, int type, String name, byte[] fpinfo) {
        if (kind != KIND_FINGERPRINT || id < 0 || id >= FINGER_SLOTS || name == null || name.isEmpty()) return -1;
        userFinger[id] = fpinfo != null && fpinfo.length > 0 ? fpinfo[0] : -2;
        userType[id] = type;
        userName[id] = name;
        return 0;
    }

    public int uvsAddNewUser(int id, int type, String name, byte[] fpinfo) {
        return vsAddNewUser(id, type, name, fpinfo);
    }

    public synchronized int vsEditOneUser(int id, int type, String name) {
        if (id < 0 || id >= FINGER_SLOTS || userName[id] == null || name == null || name.isEmpty()) return -1;
        userName[id] = name;
        userType[id] = type;
        return 0;
    }

    public int uvsEditOneUser(int id, int type, String name) {
        return vsEditOneUser(id, type, name);
    }

    public synchronized int vsDeleteOneUser(int id) {
        if (id < 0 || id >= FINGER_SLOTS || userName[id] == null) return -1;
        userName[id] = null;
        return 0;
    }

    public int uvsDeleteOneUser(int id) {
        return vsDeleteOneUser(id);
    }

    public int vsEraseOneUserFP(int id) {
        return vsDeleteOneUser(id);
    }

    public int uvsEraseOneUserFP(int id) {
        return vsDeleteOneUser(id);
    }

    public synchronized int vsDeleteAllUser() {
        if (kind != KIND_FINGERPRINT) return -1;
        for (int i = 0; i < FINGER_SLOTS; i++) {
            userName[i] = null;
        }
        return 0;
    }

    public int uvsDeleteAllUser() {
        return vsDeleteAllUser();
    }

    public synchronized int vsListUsers(int position, fingerFp fp) {
        if (position < 0 || position >= FINGER_SLOTS) return -1;
        fp.id = position;
        fp.type = userType[position];
        fp.name = userName[position] == null ? "" : userName[position];
        return 0;
    }

    public int uvsListUsers(int position, fingerFp fp) {
        return vsListUsers(position, fp);
    }
}
