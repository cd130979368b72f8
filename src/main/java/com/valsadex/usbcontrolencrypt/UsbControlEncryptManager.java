/*
 * Java-side binding to the native library, which the static initializer loads once. Every method
 * here is a native entry point with no Java body. UsbControlDeviceManager creates a single
 * instance and calls vsExitFP when a device is detached. The caller allocates the byte arrays
 * passed to read-style calls such as vsGetPassWord, vsRead1024 and vsReadLicenseBuf.
 */
package com.valsadex.usbcontrolencrypt;

import java.util.ArrayList;

public class UsbControlEncryptManager {


    static {
        // Runs on first use of the class; if the library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError and none of these methods can be called.
        System.loadLibrary("usbcontrolencrypt");
    }

    public native void vsOpenLog(String path);

    public native void vsCloseLog();


    /**
     * Takes three holders the caller creates; otg_open(vsDiskDeviceInfo) can fill the disk info
     * from the open device before this call.
     */
    public native boolean vsInitFP(vsDeviceInitParam deviceInitParam, vsDiskDeviceInfo deviceInfo, ChipInfoUc chipInfoUc);

    /**
     * Also called from the broadcast receiver when a USB device is detached.
     */
    public native void vsExitFP();

    public native boolean vsEnterFPMode(int timeout);

    public native boolean vsExitFPMode();

    public native boolean vsIsFingerOnSensor();


    public native ArrayList<vsFingerPrint> vsListUsers();

    public native int vsEnrollNewUser(int id, byte[] name, byte[] masn, byte[] fpTemplate, int type);

    public native int vsEditOneUser(vsFingerPrint vsFp);

    public native int vsDeleteOneUser(vsFingerPrint finger);

    public native int vsDeleteAllUser();

    public native int vsMachUserFP(byte[] name, byte[] template);

    public native int vsAddNewUser(vsFingerPrint finger);

    public native int vsGetEncryptState(byte[] masn);

    public native int vsSetPassword(String psw);


    public native int vsVerifyPassword(String psw);


    public native int vsGetPassWord(byte[] tempPsw);


    public native int vsCheckPassword(String psw);

    public native int vsChangePassWord(String oldPwd, String newPwd);


    public native int vsClearPassword();


    /**
     * The buffer and its length are passed separately to the native side.
     */
    public native int vsWriteLicenseBuf(byte[] buff, int buffLen);

    public native int vsReadLicenseBuf(byte[] buff, int buffLen);


    public native String vsGetPWDRemark();


    public native boolean vsSetPWDRemark(String remark);


    public native int vsWrite1024(String sn);


    public native int vsRead1024(byte[] sn);

    public native long vsGetDiskCapacity();


    public native boolean vsResetUSB();

    public native boolean vsConfigureDevice(byte[] configInfo);


    public native int vsConfigureDeviceGetReadWriteProtection();


    public native boolean vsConfigureDeviceSetReadWriteProtection(int status);


    public native int vsEraseOneUserFP(int id);
}
