/*
 * Getter and setter data carrier for device details: a firmware version held as a long, several
 * descriptive strings, and integer type and status codes. The accessors copy values exactly as
 * given, with no checks, so null strings and any int value are stored unchanged.
 */
package com.valsadex.usbcontrolencrypt;

//数据传输对象
public class DeviceInfo {
    /**
     * The only long field, so its getter and setter take and return long rather than int.
     */
    private long deviceFwVersion;
    private String hddStr;
    private String productStr;
    private String manufactoryStr;
    private String serialNumber;
    private int usbType;
    private int usbIFsatus;
    private int partType;
    private int fingerModeFWVerion;

    /**
     * Accessor names follow the field spellings exactly, so renaming a field also means renaming
     * its getter and setter.
     */
    public int getFingerModeFWVerion() {
        return fingerModeFWVerion;
    }

    public void setFingerModeFWVerion(int fingerModeFWVerion) {
        this.fingerModeFWVerion = fingerModeFWVerion;
    }

    public long getDeviceFwVersion() {
        return deviceFwVersion;
    }

    public void setDeviceFwVersion(long deviceFwVersion) {
        this.deviceFwVersion = deviceFwVersion;
    }

    public String getHddStr() {
        return hddStr;
    }

    public void setHddStr(String hddStr) {
        this.hddStr = hddStr;
    }

    public String getProductStr() {
        return productStr;
    }

    public void setProductStr(String productStr) {
        this.productStr = productStr;
    }

    public String getManufactoryStr() {
        return manufactoryStr;
    }

    public void setManufactoryStr(String manufactoryStr) {
        this.manufactoryStr = manufactoryStr;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getUsbType() {
        return usbType;
    }

    public void setUsbType(int usbType) {
        this.usbType = usbType;
    }

    public int getUsbIFsatus() {
        return usbIFsatus;
    }

    public void setUsbIFsatus(int usbIFsatus) {
        this.usbIFsatus = usbIFsatus;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }
}
