/*
 * Record of a found device. Name, serial, kind and storage attachment are fixed at construction,
 * and only the SSID can be set afterwards. The backing system object is left out of serialization.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo;

import java.io.Serializable;

/**
 * A device found by the search: its kind (0 remote, 1 Wi-Fi, 2 storage, 4 HID storage), how a
 * storage device is attached, and the system object behind it (UsbDevice or UsbAccessory).
 */
public class DeviceInfoBean implements Serializable {
    /**
     * Values for mStorageType; callers compare getmStorageType() against these constants.
     */
    public static final int STORAGE_TYPE_OTG = 1;
    public static final int STORAGE_TYPE_AOA = 2;
    public static final int STORAGE_TYPE_VIRTUAL = 3;
    public static final int STORAGE_TYPE_OTG_HID = 4;

    private String mDeviceName;
    private String mDeviceSN;
    private String mDeviceSSID;
    private int mDeviceType;
    private int mStorageType;
    /**
     * Being transient, this field is null after the bean is serialized and restored, so
     * getObject() then returns null and the system object must be found again.
     */
    private transient Object mObject;

    public DeviceInfoBean(String deviceName, String deviceSN, int deviceType, int storageType, Object object) {
        mDeviceName = deviceName;
        mDeviceSN = deviceSN;
        mDeviceType = deviceType;
        mStorageType = storageType;
        mObject = object;
    }

    public String getmDeviceName() {
        return mDeviceName;
    }

    public String getmDeviceSN() {
        return mDeviceSN;
    }

    public String getmDeviceSSID() {
        return mDeviceSSID;
    }

    public void setmDeviceSSID(String deviceSSID) {
        mDeviceSSID = deviceSSID;
    }

    public int getmDeviceType() {
        return mDeviceType;
    }

    public int getmStorageType() {
        return mStorageType;
    }

    public Object getObject() {
        return mObject;
    }
}
