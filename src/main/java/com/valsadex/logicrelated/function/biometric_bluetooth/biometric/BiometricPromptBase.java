/*
 * Holds the listener that subclasses notify; it stays null until setOnBiometricPromptListener is
 * called, so every call site checks it first.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.biometric;

public class BiometricPromptBase {
    protected OnBiometricPromptListener onBiometricPromptListener = null;

    public void setOnBiometricPromptListener(OnBiometricPromptListener onBiometricPromptListener) {
        this.onBiometricPromptListener = onBiometricPromptListener;
    }

}
