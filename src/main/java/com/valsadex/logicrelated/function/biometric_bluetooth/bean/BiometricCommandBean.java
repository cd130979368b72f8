/*
 * Holds a command as public fields: phonename, blename, phoneid and an integer cmd, with no logic.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.bean;

/**
 * 生物识别指令
 */
public class BiometricCommandBean {
    public String phonename;
    public String blename;
    public int cmd;
    public String phoneid;
}
