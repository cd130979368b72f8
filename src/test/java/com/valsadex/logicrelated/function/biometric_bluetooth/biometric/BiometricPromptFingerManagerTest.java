/*
 * Checks BiometricPromptFingerManager on a BiometricRecorder host. With biometrics enrolled,
 * checkBiometric reports "checked", and both onBiometric and onSafetyBiometric, the latter with
 * TestAndroidKeyStore installed for its cipher, show prompts whose success is reported. With
 * nothing enrolled, startRegisterBiometric launches the enrol screen and a RESULT_OK reply reports
 * "registered"; checkBiometric then falls back to a prompt when the keyguard is secure, and
 * reports "notRegister" when it is not. startRemoveSystemLockActivity opens the system settings
 * screen.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.biometric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.Arrays;

/**
 * Fingerprint: BiometricPromptFingerManager's check, plain and keystore-cipher prompts, the
 * enrol and settings launches, and the lock-screen credential fallback of DigitalPasswordManager.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricPromptFingerManagerTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkThenPlainAndCipherPrompts() throws Exception {
        BiometricRecorder r = BiometricRecorder.start(true, BiometricManager.BIOMETRIC_SUCCESS);
        BiometricPromptFingerManager finger = BiometricPromptFingerManager.getInstance();

        // The activity is passed twice, filling both parameters.
        finger.checkBiometric(r.activity, r.activity);
        finger.onBiometric(r.activity);
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        // The cipher prompt works from a keystore key, so the test keystore is installed before
        // onSafetyBiometric.
        TestAndroidKeyStore.install();
        finger.onSafetyBiometric(r.activity);
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(Arrays.asList("checked", "success", "success"), r.events);
    }

    @Test
    public void enrolAndSettingsLaunches() {
        BiometricRecorder r = BiometricRecorder.start(true, BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        ShadowActivity shadow = shadowOf(r.activity);

        BiometricPromptFingerManager.getInstance().startRegisterBiometric();
        // The enrol screen is started for a result; sending RESULT_OK back on that same intent
        // produces "registered".
        Intent enrol = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, enrol.getAction());
        shadow.receiveResult(enrol, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("registered"), r.events);
        // once enrolled the strong prompt opens, as BiometricBluetoothManager does on this result
        BiometricPromptManager.getInstance().openBiometricFinger();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("success", r.last());

        BiometricPromptFingerManager.getInstance().startRemoveSystemLockActivity(r.activity, r.activity);
        // The settings screen is started without waiting for a result.
        assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void notEnrolledFallsBackToLockScreenCredential() {
        BiometricRecorder r = BiometricRecorder.start(true, BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        BiometricPromptFingerManager finger = BiometricPromptFingerManager.getInstance();

        // Not enrolled but with a secure lock screen: a prompt still opens, and success is
        // reported as "success" with no "checked" before it.
        finger.checkBiometric(r.activity, r.activity);
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(Arrays.asList("success"), r.events);

        // Without a lock screen there is nothing to fall back to.
        r.setHost(false, BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        // With no secure lock screen, no prompt is shown and "notRegister" is reported at once.
        finger.checkBiometric(r.activity, r.activity);
        assertEquals("notRegister", r.last());
    }
}
