/*
 * Drives BiometricPromptManager.openBiometric on a BiometricRecorder host, with Robolectric's
 * ShadowBiometricPrompt standing in for the user, and asserts on the event strings the listener
 * records. The first test shows a failed attempt followed by a success in one session, then
 * "notRegister" once the lock screen is not secure. The second maps canAuthenticate status codes
 * and prompt error codes to listener events, and checks that closeBiometric on a running session
 * reports failure 102.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.biometric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.Arrays;

/**
 * Face/strong prompt: the logic BiometricPromptManager opens BiometricPromptFaceManager's
 * system prompt and its results reach the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricPromptFaceManagerTest {

    /**
     * Runs the callbacks the prompt posted to the main looper, so the listener has been called
     * before the events are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptSuccessFailureAndNoLockScreen() {
        BiometricRecorder r = BiometricRecorder.start(true, BiometricManager.BIOMETRIC_SUCCESS);

        BiometricPromptManager.getInstance().openBiometric(r.activity);
        // One failed attempt and then a success in the same session give "failure102" followed by
        // "success".
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        // No secure lock screen: not registered, even with working hardware.
        r.setHost(false, BiometricManager.BIOMETRIC_SUCCESS);
        BiometricPromptManager.getInstance().openBiometric(r.activity);
        assertEquals(Arrays.asList("failure102", "success", "notRegister"), r.events);
    }

    @Test
    public void statusAndPromptErrorCodeMappings() {
        BiometricRecorder r = BiometricRecorder.start(true, BiometricManager.BIOMETRIC_SUCCESS);
        // canAuthenticate status -> listener
        int[] status = {BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE, BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE,
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED};
        String[] expected = {"failure101", "failure101", "notRegister"};
        for (int i = 0; i < status.length; i++) {
            // Each status is applied to the host before opening; only the newest event is
            // compared.
            r.setHost(true, status[i]);
            BiometricPromptManager.getInstance().openBiometric(r.activity);
            assertEquals("status " + status[i], expected[i], r.last());
        }
        // prompt error -> listener
        int[] errors = {BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT,
                BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT,
                BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED};
        String[] mapped = {"notRegister", "failure101", "failure101", "failure102", "failure102"};
        // Status is set back to success so that each round really shows a prompt for the error to
        // end.
        r.setHost(true, BiometricManager.BIOMETRIC_SUCCESS);
        for (int i = 0; i < errors.length; i++) {
            BiometricPromptManager.getInstance().openBiometric(r.activity);
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(errors[i], "error");
            idle();
            assertEquals("error " + errors[i], mapped[i], r.last());
        }
        // cancel() ends the running session.
        BiometricPromptManager.getInstance().openBiometric(r.activity);
        // Closing the session that was just opened reports failure 102, the same code as a lockout
        // or a user cancel.
        BiometricPromptManager.getInstance().closeBiometric();
        idle();
        assertEquals("failure102", r.last());
    }
}
