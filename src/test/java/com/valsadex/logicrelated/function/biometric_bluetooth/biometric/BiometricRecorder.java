/*
 * Shared host for the biometric tests. start() clears the static and cached state the prompt
 * managers keep between tests, builds an activity, and calls BiometricPromptManager.init on it
 * after create and before start; it then brings the activity to visible and applies the
 * lock-screen and biometric state. setHost can change that state partway through a test. The
 * listener methods append fixed strings to `events` in the order they are called, and last()
 * returns the newest one or null.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.biometric;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host: an activity set up as the app's screens do (managers initialised in onCreate, before
 * STARTED), the phone's lock screen and biometric state, and a listener that records each event.
 */
public class BiometricRecorder implements OnBiometricPromptListener {
    public final List<String> events = new ArrayList<>();
    public AppCompatActivity activity;

    public static BiometricRecorder start(boolean secureLockScreen, int biometricStatus) {
        BiometricRecorder recorder = new BiometricRecorder();
        // The face prompt is kept in a static field across sessions; each test starts without one.
        ReflectionHelpers.setStaticField(BiometricPromptFaceManager.class, "mBiometricPrompt", null);
        // Nor the context an earlier check gave the fingerprint prompt.
        ReflectionHelpers.setField(BiometricPromptFingerManager.getInstance(), "mContext", null);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        recorder.activity = controller.get();
        // The recorder is the listener passed to init, so every manager callback lands in events.
        BiometricPromptManager.getInstance().init(recorder.activity, recorder);
        controller.start().resume().visible();
        recorder.setHost(secureLockScreen, biometricStatus);
        return recorder;
    }

    /** biometricStatus: a BiometricManager status code the phone reports (0 = can authenticate). */
    public void setHost(boolean secureLockScreen, int biometricStatus) {
        // A keyguard that is not secure is what leads the managers to report "notRegister" even
        // when biometric hardware works.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(secureLockScreen);
        ShadowBiometricManager biometricManager = Shadow.extract(activity.getSystemService(BiometricManager.class));
        // The status code is handed to the shadow BiometricManager, where the managers'
        // availability checks read it.
        biometricManager.setAuthenticatorType(biometricStatus);
    }

    public String last() {
        // Returns null on an empty list, so a test that expects an event fails on the comparison
        // instead of throwing.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    @Override public void onRegisterBiometricSuccess() { events.add("registered"); }
    @Override public void onCheckBiometricSuccess() { events.add("checked"); }
    @Override public void onIdentifyNotRegister() { events.add("notRegister"); }
    @Override public void onIdentifySuccess() { events.add("success"); }
    /**
     * The code is appended to the text, so error 102 is recorded as "failure102".
     */
    @Override public void onIdentifyFailure(int errorCode) { events.add("failure" + errorCode); }
}
