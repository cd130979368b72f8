/* Stand-in for the disk maker's SDK class com.jni.AOADeviceHandle.AOADeviceFirmInfo: the emulated disk's maker, model, serial number and firmware version. */
package com.jni.AOADeviceHandle;

public class AOADeviceFirmInfo {
    public String manuFacture = "";
    public String modelName = "";
    public String sn = "";
    public String fwVersion = "";

    public String getManuFacture() {
        return manuFacture;
    }

    public String getModelName() {
        return modelName;
    }

    public String getSn() {
        return sn;
    }

    public String getFwVersion() {
        return fwVersion;
    }
}
