/*
 * Tracks which kind of encrypted or fingerprint USB disk is attached and sends each password and
 * fingerprint command to the native interface for that kind. setCacheInfo, initAoaEncryption and
 * initHidEncryption fill in the capability flags and a vendor+model+serial identity code, and
 * cleanCacheInfo resets all of them. Static methods choose their path from the static isHidDisk
 * and isAoaDisk flags. Hid disks go through UsbControlDeviceManager, AOA disks through the uvs/aoa
 * commands of UStorageDeviceModule, and all other disks through its vs commands. getFingerList
 * reads fingerprint entries into a shared static list that getfList serves from.
 */
package com.valsadex.logicrelated.system.fingerprint;

import android.text.TextUtils;

import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.usbcontrolencrypt.ChipInfoUc;
import com.valsadex.usbcontrolencrypt.usbcontrolmanager.UsbControlDeviceManager;
import com.valsadex.usbcontrolencrypt.vsDiskDeviceInfo;
import com.valsadex.usbcontrolencrypt.vsFingerPrint;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.jni.finger.EnrollNewUser;
import com.jni.finger.fingerFp;
import com.jnibean.DevTypeInfo;
import com.jnibean.fpOldpasswd;
import com.jnibean.fpstatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FingerprintIdentify {
    /**
     * Lazily created singleton, built under reentrantLock by getInstance.
     */
    private static FingerprintIdentify mFingerprintIdentify;
    /**
     * Guards only the creation of the singleton. Device commands in this class run without taking
     * it.
     */
    private static Lock reentrantLock = new ReentrantLock();
    /**
     * Static so the static command methods can read it; together with isAoaDisk it picks the path
     * for every dispatching method, with hid checked first.
     */
    private static boolean isHidDisk = false;
    /**
     * Set only by initAoaEncryption for the EasyStor SU model; cleared by cleanCacheInfo.
     */
    private static boolean isAoaDisk = false;
    private String icType;  // 芯片型号 部分指纹盘返回空
    private String hidFirmwareVersion;  // 固件版本号 部分指纹盘返回空

    /**
     * Cached result of aoaGetFirmInfo. It stays cached until cleanCacheInfo nulls it, so each new
     * disk needs that reset before its identity is read.
     */
    private AOADeviceFirmInfo aoaDeviceFirmInfo;
    /**
     * Hid device identity kept for hidNeedReflashDevice; null until initHidEncryption runs.
     */
    private vsDiskDeviceInfo vsDiskDeviceInfo;

    /**
     * Static cache filled by getFingerList and read by getfList and hasFingerprint. It is
     * replaced, not merged, on each refresh.
     */
    private static List<FingerBean> fList = new ArrayList<>();

    // AOA 盘是否支持指纹加密
    private boolean aoaDiskIsSupportFinger = false;

    /**
     * 是否为加密盘
     */
    private boolean isEncryptionDisk = false;

    /**
     * 是否为指纹盘
     */
    private boolean isFingerprintDisk = false;

    /**
     * 此设备为指纹盘的 最大磁盘数量
     */
    private int fingerprintMaxDiskNumber;

    /**
     * 厂商指纹标识
     */
    private int fingerprintDiskVendor;

    // 厂商 + 型号 + sn 设备唯一识别码
    private String mSpecialCode;

    private FingerprintIdentify() {
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two racing threads from both constructing it.
     */
    public static FingerprintIdentify getInstance() {
        if (mFingerprintIdentify == null) {
            try {
                reentrantLock.lock();
                if (mFingerprintIdentify == null) {
                    mFingerprintIdentify = new FingerprintIdentify();
                }
            } finally {
                reentrantLock.unlock();
            }
        }
        return mFingerprintIdentify;
    }

    /**
     * 是否显示 密码名称修改界面
     *
     * @return
     */
    public boolean isShowChangePd() {
        // True for vendor codes 10, 8 and 11, or for any hid disk whatever its vendor code.
        if (fingerprintDiskVendor == 10 || fingerprintDiskVendor == 8
                || fingerprintDiskVendor == 11
                || isHidDisk // hid加密设备也支持名称
        ) {
            return true;
        }
        return false;
    }

    /**
     * 是否显示 指纹管理  此功能针对厂商
     *
     * @return
     */
    public boolean isShowFingerprintManager() {
        // Short-circuit order matters: checkHasPd, which sends a device command, runs only when
        // the vendor test and the disk-count test are both false. Example: vendor 8 with maxlun 2
        // reaches checkHasPd, and a result of 0 (no password) hides the manager. Vendor 11 on an
        // AOA disk passes the first test and shows it at once.
        if ((fingerprintDiskVendor != 8 && fingerprintDiskVendor != 2 && (fingerprintDiskVendor != 11 || isAoaDisk)) || fingerprintMaxDiskNumber <= 1 || checkHasPd() != 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否显示 指纹 开关
     *
     * @return
     */
    public boolean isShowFingerSwitch() {
        return true;
    }

    /**
     * 是否需要分区 目前都不分区
     *
     * @return
     */
    public boolean isNeedPartion() {
        return false;
    }

    /**
     * 密码输入长度
     *
     * @return
     */
    public int getPdInputLength() {
        // 不能超过12位
        return 12;
    }

    /**
     * 指纹盘 按照此类型设备能存放最多指纹个数返回 非指纹盘返回 0
     *
     * @return
     */
    public int getFingerprintEntryMaxNumber() {
        if (isFingerprintDisk) {
            // Fixed slot count for fingerprint disks. getFingerList and hasFingerprint loop over
            // this many positions, so non-fingerprint, non-hid disks get an empty list without any
            // device query.
            return 6;
        }
        return 0;
    }

    /**
     * 厂商是否配置了 指纹类参数
     *
     * @return
     */
    public int getFingerprintDiskVendor() {
        return fingerprintDiskVendor;
    }

    /**
     * 获取当前缓存的 硬件 厂商配置
     *
     * @param deviceTypeInfo
     */
    public void setCacheInfo(DevTypeInfo deviceTypeInfo) {
        // The vendor code is stored even when the device does not support passwords.
        fingerprintDiskVendor = deviceTypeInfo.ftype;
        LogWD.writeMsg(this, 4, "otgdisk  获取厂商信息 device_type:" + fingerprintDiskVendor);
        // These branches only set flags to true and never clear them, so stale flags from an
        // earlier disk remain unless cleanCacheInfo ran first.
        if (deviceTypeInfo.supportpasswd) { // 加密设备插入
            LogWD.writeMsg(this, 4, "加密设备插入");
            if (deviceTypeInfo.havefinger) {
                isFingerprintDisk = true;
                fingerprintMaxDiskNumber = deviceTypeInfo.maxlun;
                LogWD.writeMsg(this, 4, "指纹u盘/指纹ssd插入 最大支持盘数: " + fingerprintMaxDiskNumber);
            } else {
                isEncryptionDisk = true;
                LogWD.writeMsg(this, 4, "加密u盘/加密ssd插入");
            }
            // Reads the identity through the AOA firmware-info command even on this path, and the
            // result is cached in aoaDeviceFirmInfo.
            initDeviceUniqueCode();
        }
    }

    /**
     * 初始化 aoa 设备加密方面的参数
     */
    public void initAoaEncryption() {
        // Uses the cached firmware info if one exists; otherwise it queries the device once.
        AOADeviceFirmInfo aoadf = getAoaDeviceFirmInfo();
        String ManuFacture = aoadf.getManuFacture();
        String ModelName = aoadf.getModelName();
        LogWD.writeMsg(this, 4, "aoadisk  ManuFacture: " + ManuFacture + "    ModelName: " + ModelName);

        // 只针对 EasyStor 的 SU
        if ("EasyStor".equals(ManuFacture)) {
            if ("SU".equals(ModelName)) {
                isEncryptionDisk = true;
                isAoaDisk = true;
                initDeviceUniqueCode();
            }
        }
    }

    /**
     * 初始化hid设备
     *
     * @param deviceType
     */
    public void initHidEncryption(vsDiskDeviceInfo deviceType, ChipInfoUc chipInfoUc) {
        vsDiskDeviceInfo = deviceType;
        // Set before the type checks, so all later static calls route to the hid manager even when
        // the disk turns out not to be encrypted.
        isHidDisk = true;
        LogWD.writeMsg(this, 4, "设备是否为加密盘： " + chipInfoUc.funs.encryptType);
        // 依据指令返回结果 判断是否为 加密盘类型
        if (chipInfoUc.funs.encryptType == -1) {
            isEncryptionDisk = false;
            isFingerprintDisk = false;
        } else if (chipInfoUc.funs.encryptType == 0 || chipInfoUc.funs.encryptType == 5) {
            isFingerprintDisk = true;
            fingerprintMaxDiskNumber = 1;
        } else {
            isEncryptionDisk = true;
        }
        LogWD.writeMsg(this, 4, " 厂商 ：" + deviceType.manufacture + " 型号: " + deviceType.modelName + " sn: " + deviceType.sn);
        // Plain concatenation with no separator, for example manufacture "A", modelName "B", sn
        // "123" gives "AB123".
        mSpecialCode = deviceType.manufacture + deviceType.modelName + deviceType.sn;
        LogWD.writeMsg(this, 4, " 厂商+型号+sn 唯一码 ：" + mSpecialCode);
        if (chipInfoUc.fwVersion != null && chipInfoUc.fwVersion.length > 0) {
            StringBuilder sb = new StringBuilder();
            byte[] fwVersion = chipInfoUc.fwVersion;
            // Arrays of one to three bytes only log. hidFirmwareVersion then keeps whatever it held
            // before, which is "" after cleanCacheInfo.
            if (fwVersion.length < 4) {
                LogWD.writeMsg(this, 4, "获取固件版本号失败，数组长度不足4");
            } else {
                // 不同厂家的协议 返回的东西不一样 需要单独处理
                if ("EasyStor".equals(deviceType.manufacture) && "UTP26".equals(deviceType.modelName)) {
                    for (int i = 0; i < fwVersion.length; i++) {
                        sb.append(fwVersion[i]);
                    }
                } else {
                    // Other devices use only the first four bytes, each reduced to its unsigned
                    // value's last digit. Example: 0x01, 0x0A, 0x8C, 0x0D are 1, 10, 140, 13,
                    // which gives "1003".
                    for (int i = 0; i < 4; i++) {
                        // java中byte数据超出127 就变成负数 先转成无符号值
                        int unsignedValue = fwVersion[i] & 0xff;
                        // 直接取最后一位数 赋值给当前位置
                        sb.append(unsignedValue % 10);
                    }
                }
                hidFirmwareVersion = sb.toString();
            }
        }
        if (chipInfoUc.icType != null && chipInfoUc.icType.length > 0) {
            // Decoded with the platform default charset; any padding bytes in the array stay in
            // the string.
            this.icType = new String(chipInfoUc.icType);
        }
    }


    /**
     * 初始化 厂商+型号+sn 唯一码
     */
    private void initDeviceUniqueCode() {
        AOADeviceFirmInfo aoadf = getAoaDeviceFirmInfo();
        LogWD.writeMsg(this, 4, " 厂商 ：" + aoadf.getManuFacture() + " 型号: " + aoadf.getModelName() + " sn: " + aoadf.getSn());
        // The identity is vendor, model and serial concatenated with no separator. If the firmware
        // query failed, whatever the unfilled object returns is used.
        mSpecialCode = aoadf.getManuFacture() + aoadf.getModelName() + aoadf.getSn();
        LogWD.writeMsg(this, 4, " 厂商+型号+sn 唯一码 ：" + mSpecialCode);
    }

    /**
     * 获取盘的 厂商 型号 信息
     *
     * @return
     */
    private AOADeviceFirmInfo getAoaDeviceFirmInfo() {
        if (aoaDeviceFirmInfo == null) {
            aoaDeviceFirmInfo = new AOADeviceFirmInfo();
            // The object is kept in aoaDeviceFirmInfo whether or not ret is 0, so a failed read is
            // not retried until cleanCacheInfo.
            int ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.aoaGetFirmInfo(aoaDeviceFirmInfo);
            if (ret == 0) {
                return aoaDeviceFirmInfo;
            }
        }
        return aoaDeviceFirmInfo;
    }

    /**
     * 清理盘的缓存信息 用于区分插入新的盘
     */
    public void cleanCacheInfo() {
        // Resets every flag and cache the setup methods write. icType is not among them.
        aoaDeviceFirmInfo = null;
        isAoaDisk = false;

        isHidDisk = false;
        vsDiskDeviceInfo = null;

        aoaDiskIsSupportFinger = false;

        isEncryptionDisk = false;
        isFingerprintDisk = false;

        fingerprintMaxDiskNumber = 0;
        fingerprintDiskVendor = 0;
        mSpecialCode = "";
        // Clears the shared static list in place rather than replacing it.
        fList.clear();
        hidFirmwareVersion = "";
    }

    // EasyStor UTP26 的 hid 设备需要刷新
    public boolean hidNeedReflashDevice() {
        // Reads vsDiskDeviceInfo, which initHidEncryption sets to non-null in the same step that
        // sets isHidDisk, so it is present whenever isHidDisk is true.
        if (isHidDisk && "EasyStor".equals(vsDiskDeviceInfo.manufacture) && "UTP26".equals(vsDiskDeviceInfo.modelName)) {
            return true;
        }
        return false;
    }

    /**
     * 此设备是否含有指纹   方式 getFingerList 是考虑到不同方式获取的列表
     *
     * @return
     */
    public boolean hasFingerprint() {
        // Hid disks answer from the cached list. Vendors 11 and 10 also need the fingerprint
        // switch on. All other disks look for a used slot.
        if (isHidDisk) {
            // getfList falls back to a device query when the cache is empty.
            List<FingerBean> flist = getfList();
            return flist != null && !flist.isEmpty();
        } else if (fingerprintDiskVendor == 11 || fingerprintDiskVendor == 10) {
            fpstatus info = new fpstatus();
            int fpStatusGet = UStorageDeviceModule.getInstance().gStorageCommandHandle.fpStatusGet(info);
            LogWD.writeMsg(FingerprintIdentify.getInstance(), 8, "获取指纹锁开关 code： " + fpStatusGet);
            // A failed status read or a switch value other than 1 counts as having no fingerprint.
            if (fpStatusGet != 0) {
                return false;
            }
            LogWD.writeMsg(FingerprintIdentify.getInstance(), 8, "获取指纹锁开关 info.fpswitch： " + info.fpswitch);
            if (info.fpswitch != 1) {
                return false;
            }
            // Refreshes the shared fList as a side effect.
            return !getFingerList().isEmpty();
        } else {
            // Stops at the first position with a non-empty name, so it may query fewer than all
            // six slots.
            for (int i = 0; i < getFingerprintEntryMaxNumber(); i++) {
                fingerFp fingerFp = new fingerFp();
                getUserList(i, fingerFp);
                if (!TextUtils.isEmpty(fingerFp.getname())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isIsHidDisk() {
        return isHidDisk;
    }

    public boolean isIsAoaDisk() {
        return isAoaDisk;
    }

    public boolean isAoaDiskIsSupportFinger() {
        return aoaDiskIsSupportFinger;
    }

    public boolean isIsEncryptionDisk() {
        return isEncryptionDisk;
    }

    public boolean isIsFingerprintDisk() {
        return isFingerprintDisk;
    }

    public int getFingerprintMaxDiskNumber() {
        return fingerprintMaxDiskNumber;
    }

    public String getmSpecialCode() {
        return mSpecialCode;
    }

    public String getHidFirwVersoin() {
        return hidFirmwareVersion;
    }

    /**
     * 获取缓存的指纹列表
     *
     * @return
     */
    public List<FingerBean> getfList() {
        // An empty cache is treated as not yet loaded, so a disk with no fingerprints is queried
        // again on every call.
        if (fList == null || fList.isEmpty()) {
            return getFingerList();
        }
        return fList;
    }

    /**
     * 单盘设备是否需要分区
     *
     * @return
     */
    public static int singleDiskIsPartition() {
        // Always asks about disk 0.
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsisNeedPartition(0);
    }

    /**
     * 磁盘加密盘 分区接口
     *
     * @param partitionSize
     * @return
     */
    public static int partition(int partitionSize) {
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.createHiddenPartition(partitionSize);
    }

    /**
     * 进入 指纹 录入模式
     *
     * @param partition 磁盘顺序
     * @return
     */
    public static int insertFingerprintModel(int partition) {
        if (isHidDisk) {
            // The partition argument is not used on hid disks; the fixed argument 110 is sent and
            // the boolean result becomes 0 for success or -1.
            return UsbControlDeviceManager.getInstance().getManager().vsEnterFPMode(110) ? 0 : -1;
        }
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsEnterFPMode(partition);
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsEnterFPMode();
    }

    /**
     * 退出 指纹 录入模式
     *
     * @return
     */
    public static int exitFingerprintModel() {
        if (isHidDisk) {
            return UsbControlDeviceManager.getInstance().getManager().vsExitFPMode() ? 0 : -1;
        }
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsExitFPMoode();
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsExitFPMoode();
    }

    /**
     * 判断 传感器上是否有指纹
     */
    public static int checkFingerprint() {
        if (isHidDisk) {
            // Maps the hid boolean to 1 for a finger on the sensor and 0 otherwise, matching the
            // integer the other two paths return.
            return UsbControlDeviceManager.getInstance().getManager().vsIsFingerOnSensor() ? 1 : 0;
        }
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsIsFingerOnSensor();
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsIsFingerOnSensor();
    }

    /**
     * 录入新指纹到指纹盘
     *
     * @param fingerprintIndex
     * @return
     */
    public static int entryNewFingerprint(int fingerprintIndex, int diskIndex, EnrollNewUser userId) {
        // There is no hid branch here; hid enrollment goes through entryNewFingerprintHid.
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsEnrollNewUser(fingerprintIndex, diskIndex, userId);
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsEnrollNewUser(fingerprintIndex, diskIndex, userId);
    }

    /**
     * 录入新指纹到指纹盘 hid设备
     *
     * @param fingerprintIndex
     * @return
     */
    public static int entryNewFingerprintHid(int fingerprintIndex, byte[] name, byte[] validity, byte[] diskType, int diskIndex) {
        if (isHidDisk) {
            // diskIndex is ignored; the fixed value 0x300 is passed in its place. Non-hid disks
            // get -1.
            return UsbControlDeviceManager.getInstance().getManager().vsEnrollNewUser(fingerprintIndex, name, validity, diskType, 0x300);
        }
        return -1;
    }


    /**
     * 从 指纹盘中删除指定ID的指纹
     *
     * @param fingerprintIndex
     * @return
     */
    public static int deleteFingerprint(int fingerprintIndex) {
        if (isHidDisk) {
            return UsbControlDeviceManager.getInstance().getManager().vsEraseOneUserFP(fingerprintIndex);
        }
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsEraseOneUserFP(fingerprintIndex);
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsEraseOneUserFP(fingerprintIndex);
    }

    /**
     * 增加 指纹登录者
     *
     * @return
     */
    public static int addUser(int id, int type, String name, byte[] fpinfo) {
        if (isHidDisk) {
            vsFingerPrint vsFingerPrint = new vsFingerPrint(id, type, name, fpinfo);
            return UsbControlDeviceManager.getInstance().getManager().vsAddNewUser(vsFingerPrint);
        }
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsAddNewUser(id, type, name, fpinfo);
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsAddNewUser(id, type, name, fpinfo);
    }

    /**
     * 删除 指纹登录者
     *
     * @return
     */
    public static int deleteUser(int id) {
        if (isHidDisk) {
            // The hid delete takes a vsFingerPrint built from the id with type 0 and an empty
            // name.
            return UsbControlDeviceManager.getInstance().getManager().vsDeleteOneUser(new vsFingerPrint(id, 0, ""));
        }
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsDeleteOneUser(id);
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsDeleteOneUser(id);
    }

    /**
     * 修改 指纹名称
     *
     * @return
     */
    public static int modificationName(int id, String name, int type) {
        if (isHidDisk) {
            vsFingerPrint vsFingerPrint = new vsFingerPrint(id, type, name);
            return UsbControlDeviceManager.getInstance().getManager().vsEditOneUser(vsFingerPrint);
        }
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsEditOneUser(id, type, name);
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsEditOneUser(id, type, name);
    }

    /**
     * 返回指纹列表
     *
     * @return
     */
    public List<FingerBean> getFingerList() {
        // A fresh list is built on each call and then replaces the static cache.
        List<FingerBean> flist = new ArrayList<>();
        if (isHidDisk) {
            ArrayList<vsFingerPrint> arrayList = UsbControlDeviceManager.getInstance().getManager().vsListUsers();
            if (arrayList != null && !arrayList.isEmpty()) {
                for (vsFingerPrint vsf : arrayList) {
                    LogWD.writeMsg(this, 8, "获取指纹列表: 指纹身份: " +
                            vsf.type + "  指纹id: " + vsf.id + "  指纹名: " + vsf.name);
                    // Hid entries keep the device's md5; the other path below stores a zero-filled
                    // 32-byte array instead.
                    flist.add(new FingerBean(vsf.id, vsf.type, vsf.name, vsf.md5));
                }
            } else {
                LogWD.writeMsg(this, 8, "获取指纹列表 为空 ");
            }
        } else {
            for (int i = 0; i < getFingerprintEntryMaxNumber(); i++) {
                fingerFp fingerInfo = new fingerFp();
                // The return code is ignored; an entry counts only if the filled-in name is
                // non-empty.
                getUserList(i, fingerInfo);

                if (!TextUtils.isEmpty(fingerInfo.getname())) {
                    flist.add(new FingerBean(fingerInfo.Getid(), fingerInfo.GetType(), fingerInfo.getname(), new byte[32]));
                    LogWD.writeMsg(this, 8, "获取指纹列表: 指纹身份: " +
                            fingerInfo.GetType() + "  指纹id: " + fingerInfo.Getid() + "  指纹名: " + fingerInfo.getname());
                } else {
                    LogWD.writeMsg(this, 8, "当前第" + i + "个指纹信息为空");
                }
            }
        }
        // Replaces the cache even when the new list is empty, which makes getfList query again
        // next time.
        fList = flist;
        LogWD.writeMsg(FingerprintIdentify.class, 8, "flist.size(): " + flist.size());
        return flist;
    }

    /**
     * 返回用户的列表
     *
     * @param position
     * @return
     */
    private int getUserList(int position, fingerFp fingerInfo) {
        // Returns 0 without filling fingerInfo, so a hid caller always sees an empty name. Hid
        // lists come from vsListUsers in getFingerList instead.
        if (isHidDisk) {
            return 0;
        }
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsListUsers(position, fingerInfo);
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsListUsers(position, fingerInfo);
    }


    /**
     * 验证指定密码是否正确
     *
     * @param password
     * @return
     */
    public static int verifyPassword(String password) {
        if (isHidDisk) {
            return UsbControlDeviceManager.getInstance().getManager().vsVerifyPassword(password);
        }
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.aoapwdVerify(password);
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsVerifyPassword(password);
    }

    /**
     * 检查传入的密码 只有hid设备支持 其他返回 -1
     */
    public static int checkPassword(String password) {
        if (isHidDisk) {
            return UsbControlDeviceManager.getInstance().getManager().vsCheckPassword(password);
        }
        // Only hid disks support this check; all others return -1.
        return -1;
    }

    /**
     * 检查是否 设置了 密码
     * 1 -设置了密码
     */
    public static int checkHasPd() {
        if (isHidDisk) { // 加密盘
            byte[] pwstate = new byte[1];
            int get_pwstate_result = UsbControlDeviceManager.getInstance().getManager().vsGetEncryptState(pwstate);
            if (get_pwstate_result == 0) {
                // Hid state values below 1 (0 or negative) are returned as they are, and any
                // higher state collapses to 1. Example: state 3 returns 1. A non-zero command code
                // is returned in place of a state.
                if (pwstate[0] < 1) {
                    return pwstate[0];
                } else {
                    return 1;
                }
            } else {
                return get_pwstate_result;
            }
        }
        if (isAoaDisk) {
            int pwstate = UStorageDeviceModule.getInstance().gStorageCommandHandle.aoaencryptStatusGet(); // 密码锁状态
            // AOA lock states 2 and 3 both mean a password exists and become 1; any other state is
            // returned unchanged.
            if (pwstate == 2 || pwstate == 3) {
                return 1;
            } else {
                return pwstate;
            }
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsHasPassword(); // 密码锁状态
    }

    /**
     * 创建密码 在磁盘内部
     *
     * @param newPwd
     * @return 0 success  / -9 设置密码提示失败
     */
    public static int createAdminPassword(String newPwd, String remark) {
        if (isHidDisk) {
            int ret = UsbControlDeviceManager.getInstance().getManager().vsSetPassword(newPwd);
            LogWD.writeMsg(FingerprintIdentify.class, 8, "创建密码    code: " + ret);
            // The remark is written only after the password was set and only when it is non-empty.
            // If the password was set but the remark failed, the result is -9, not the password
            // code.
            if (ret == 0) {
                if (!TextUtils.isEmpty(remark)) {
                    boolean vsSetRemark = UsbControlDeviceManager.getInstance().getManager().vsSetPWDRemark(remark);
                    LogWD.writeMsg(FingerprintIdentify.class, 8, "创建密码提示 : " + remark + "    创建结果 : " + vsSetRemark);
                    if (vsSetRemark) {
                        ret = 0;
                    } else {
                        ret = -9;
                    }
                }
            }
            return ret;
        } else if (isAoaDisk) {
            // The AOA path sets only the password; remark is ignored.
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.aoapwdSet(newPwd);
        } else {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsCreatePassword(newPwd, remark);
        }
    }

    public static int changePassword(String oldPwd, String password) {
        if (isHidDisk) {
            // On hid disks this reuses createAdminPassword, with oldPwd as the password set and
            // password passed as the remark argument.
            return createAdminPassword(oldPwd, password);
        }
        if (isAoaDisk) {
            // AOA disks set oldPwd directly and ignore password.
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.aoapwdSet(oldPwd);
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsChangePassword(oldPwd, password);
    }

    public static int updatePassword(String oldPwd, String password, String remark) {
        if (isHidDisk) {
            int ret = UsbControlDeviceManager.getInstance().getManager().vsChangePassWord(oldPwd, password);
            LogWD.writeMsg(FingerprintIdentify.class, 8, "修改密码code: " + ret);
            if (ret == 0) {
                // Unlike createAdminPassword, the remark is written after every successful change,
                // even when it is empty; a remark failure returns -9.
                boolean vsSetRemark = UsbControlDeviceManager.getInstance().getManager().vsSetPWDRemark(remark);
                return vsSetRemark ? 0 : -9;
            }
            return ret;
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsChangePassword2(oldPwd, password, remark);
    }

    // 是否登录 也就是 此次是否 已经是 解锁后的状态
    public static boolean isLogin() {
        if (isHidDisk) {
            byte[] pwState = new byte[1];
            int stateCode = UsbControlDeviceManager.getInstance().getManager().vsGetEncryptState(pwState);
            LogWD.writeMsg(FingerprintIdentify.class, 8, "hid 判断是否已经解锁: " + pwState[0]);
            if (stateCode == 0) {
                // Hid states 2 and 3 mean unlocked. A failed state read counts as locked.
                if (pwState[0] == 2 || pwState[0] == 3) {
                    return true;
                }
            }
            return false;
        }
        if (isAoaDisk) {
            int pwState = UStorageDeviceModule.getInstance().gStorageCommandHandle.aoaencryptStatusGet();
            return pwState == 2 || pwState == 3;
        }
        int stateCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.vsIsVerifyPassword();
        // Non-hid, non-AOA disks report 1 for a verified password; any other code means not logged
        // in.
        return stateCode == 1;
    }


    /**
     * 判断当前指纹是否 匹配 列表中的一个
     *
     * @return
     */
    public static int isLoginSuss() {
        int ret;
        if (isHidDisk) {
            byte[] pwstate = new byte[1];
            // These buffers are passed to the hid match call but are not read afterward; only its
            // return code is passed back.
            byte[] name = new byte[32];
            ret = UsbControlDeviceManager.getInstance().getManager().vsMachUserFP(pwstate, name);
        } else if (isAoaDisk) {
            ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsMachUserFP();
        } else {
            ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.vsMachUserFP();
        }
        return ret;
    }


    /**
     * 清理所有指纹用户
     */
    public static int clearAllUser() {
        if (isHidDisk) {
            return UsbControlDeviceManager.getInstance().getManager().vsDeleteAllUser();
        }
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsDeleteAllUser();
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsDeleteAllUser();
    }

    /**
     * 删除密码
     */
    public static int closePassword() {
        if (isHidDisk) {
            return UsbControlDeviceManager.getInstance().getManager().vsClearPassword();
        }
        if (isAoaDisk) {
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.aoasafeClearPwd();
        }
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsClosePasswd();
    }


    /**
     * 获取密码提示
     *
     * @return
     */
    public static String getPasswordPrompt() {
        if (isHidDisk) { // 加密盘
            String vsGetPWDRemark = UsbControlDeviceManager.getInstance().getManager().vsGetPWDRemark();
            LogWD.writeMsg(FingerprintIdentify.class, 8, "获取密码提示: " + vsGetPWDRemark);
            return vsGetPWDRemark;
        } else if (!isAoaDisk) {
            fpOldpasswd oldPasswd = new fpOldpasswd();
            int code = UStorageDeviceModule.getInstance().gStorageCommandHandle.fpOldpasswdGet(oldPasswd);
            if (code == 0) {
                return oldPasswd.oldremark;
            }
        }
        return "";
    }

    /**
     * 通过接口获取  是否可以使用指纹功能
     *
     * @return
     */
    public static boolean isUseFingerprint() {
        if (isHidDisk) {
            // Hid disks have no fingerprint switch, so the feature is reported as available.
            return true;
        }
        if (isAoaDisk) {
            int uvsIsEnabelFPFunc = UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsIsEnabelFPFunc();
            return uvsIsEnabelFPFunc == 1;
        }
        fpstatus info = new fpstatus();
        int code = UStorageDeviceModule.getInstance().gStorageCommandHandle.fpStatusGet(info);
        if (code == 0) {
            return info.fpswitch == 1;
        }
        return false;
    }

    public static int openOrCloseFingerprintSwitch(boolean isOpen) {
        if (isHidDisk) {
            // hid设备没有指纹锁开关
            return 0;
        }
        if (isAoaDisk) {
            if (isOpen) {
                return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsEnabelFPFunc();
            }
            return UStorageDeviceModule.getInstance().gStorageCommandHandle.uvsDisableFPFunc();
        }
        // The boolean is sent as 1 for on and 0 for off.
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.fpSwitchSet(isOpen ? 1 : 0);
    }

    /**
     * 获取当前设备的 密码
     *
     * @return
     */
    public static String getPassword() {
        if (isHidDisk) { // 加密盘
            // A 16-byte buffer. trim removes leading and trailing characters up to U+0020, which
            // includes any zero-byte padding.
            byte[] passwordBytes = new byte[16];
            int code = UsbControlDeviceManager.getInstance().getManager().vsGetPassWord(passwordBytes);

            if (code == 0) {
                String s = new String(passwordBytes);
                return s.trim();
            }
        } else if (!isAoaDisk) {
            fpOldpasswd oldPasswd = new fpOldpasswd();
            int code = UStorageDeviceModule.getInstance().gStorageCommandHandle.fpOldpasswdGet(oldPasswd);
            if (code == 0) {
                return oldPasswd.oldpassword;
            }
        }
        // Returned for AOA disks and for any failed read, so callers cannot tell an empty password
        // from an error.
        return "";
    }
}
