/*
 * Gson target for text from the Bluetooth link; BiometricBluetoothManager forwards only its result
 * field.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.bean;

/**
 * 生物识别回调信息
 */
public class BiometricResultBean {
    public String phonename;
    public String blename;
    public String phoneid;

    public int cmd;
    public int result;
}
