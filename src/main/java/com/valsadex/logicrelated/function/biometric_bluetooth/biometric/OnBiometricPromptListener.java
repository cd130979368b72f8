/*
 * Callbacks through which the biometric managers report results; onIdentifyFailure receives a code
 * from the constants declared here.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.biometric;

public interface OnBiometricPromptListener {
    int IDENTIFY_NOT_SUPPORT = 101;
    int IDENTIFY_FAILURE = 102;
    int IDENTIFY_TIME_OUT = 103;
    int IDENTIFY_SET_FAILURE = 104;

    void onRegisterBiometricSuccess();

    void onCheckBiometricSuccess();

    void onIdentifyNotRegister();

    void onIdentifySuccess();

    void onIdentifyFailure(int errorCode);
}
