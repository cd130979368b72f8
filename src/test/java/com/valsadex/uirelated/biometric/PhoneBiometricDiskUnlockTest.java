/*
 * Checks the phone-biometric unlock for an encrypted disk whose password matches the saved
 * SAVA_PD. Each scenario builds the screen first and then attaches the disk. It waits until a
 * system BiometricPrompt exists, then either authenticates it, after which FingerprintIdentify
 * must report login, or presses its negative button, after which EncryptionPdMange must be the
 * started activity. close tears down the screen between the two halves of a test.
 * promptResultsReachCallback checks on its own how BiometricPromptManager maps prompt outcomes
 * onto its callback.
 */
package com.valsadex.uirelated.biometric;

import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;

import androidx.appcompat.app.AppCompatActivity;

import com.jni.EmulatedDisk;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.SearchAndRegistHandlerInstance;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.EncryptionPdMange;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.maincontrolpage.maininitframe.InitFrameActivity;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vendor-7 encrypted disk with USE_FINGERPRINT on: the launcher and the home page check the phone's
 * biometrics (BiometricPromptManager) and unlock the disk with the saved password, or open the unlock page.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBiometricDiskUnlockTest {
    /**
     * The screen built by the latest lockedDiskAttached. It stays null for tests that build their
     * activity another way.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void close() {
        if (controller != null) {
            // Pausing, stopping and destroying in this order takes the screen through the full
            // lifecycle before the next lockedDiskAttached builds another.
            controller.pause().stop().destroy();
        }
        // "Use password" on the launcher arms a new prompt for its next resume.
        Constant.isShowUnlockActivity = false;
    }

    private void lockedDiskAttached(Class<? extends Activity> screen) {
        reset(EmulatedDisk.KIND_ENCRYPTED, 7, 1);
        // The disk password and the saved SAVA_PD are both "1234", so a successful prompt has a
        // password that the disk accepts.
        EmulatedDisk.password = "1234";
        allowStorage(true);
        SpUtils spUtils = new SpUtils(app());
        spUtils.putBoolean("USE_FINGERPRINT", true);
        spUtils.putString("SAVA_PD", "1234");
        spUtils.putBoolean(Constant.LAUNCHER_FIRST, false);
        // The keyguard is marked secure, as promptResultsReachCallback also does before it asserts
        // that isBiometricPromptEnable is true.
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // The disk search runs (the home page starts it; the launcher only listens).
        SearchAndRegistHandlerInstance.getInstance().startSearhDeviceList(app());
        controller = Robolectric.buildActivity(screen, new Intent()).setup();
        // The disk is attached only after the screen is set up, so the prompt the next line waits
        // for follows the attach.
        attach(EmulatedDisk.usbDevice(false), true);
        // waitFor returns a boolean, and asserting it turns a timeout into a test failure.
        assertTrue(waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
    }

    private static boolean startedUnlockPage() {
        // getNextStartedActivity removes the intent it returns, so each poll by waitFor examines
        // the next started activity.
        Intent intent = shadowOf((android.app.Application) app()).getNextStartedActivity();
        return intent != null && intent.getComponent() != null && EncryptionPdMange.class.getName().equals(intent.getComponent().getClassName());
    }

    /** The prompt's "use password" button, as the system dialog would press it. */
    private static void pressUsePassword(BiometricPrompt prompt) {
        // Reads the listener the prompt was built with and invokes it with BUTTON_NEGATIVE, the
        // same listener a tap on the button reaches.
        Object button = ReflectionHelpers.getField(prompt, "mNegativeButtonInfo");
        DialogInterface.OnClickListener listener = ReflectionHelpers.getField(button, "listener");
        listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void launcherUnlocksWithSavedPasswordOrOpensUnlockPage() {
        lockedDiskAttached(InitFrameActivity.class);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(waitFor(FingerprintIdentify::isLogin));
        // Called mid-test to destroy the first screen and reset isShowUnlockActivity before the
        // second attach.
        close();
        lockedDiskAttached(InitFrameActivity.class);
        pressUsePassword(ShadowBiometricPrompt.getCurrentPrompt());
        assertTrue(waitFor(PhoneBiometricDiskUnlockTest::startedUnlockPage));
    }

    @Test
    public void homePageUnlocksWithSavedPasswordOrOpensUnlockPage() {
        lockedDiskAttached(ComplexHomepageActivity.class);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(waitFor(FingerprintIdentify::isLogin));
        close();
        lockedDiskAttached(ComplexHomepageActivity.class);
        pressUsePassword(ShadowBiometricPrompt.getCurrentPrompt());
        assertTrue(waitFor(PhoneBiometricDiskUnlockTest::startedUnlockPage));
    }

    /** BiometricPromptManager's mapping: a rejected finger is onFailed, a cancel onCancel, other errors onError. */
    @Test
    public void promptResultsReachCallback() {
        // A bare AppCompatActivity is enough to host BiometricPromptManager, and no disk is
        // involved.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        BiometricPromptManager manager = BiometricPromptManager.from(activity);
        assertTrue(manager.isBiometricPromptEnable());
        final List<String> events = new ArrayList<>();
        BiometricPromptManager.OnBiometricIdentifyCallback callback = new BiometricPromptManager.OnBiometricIdentifyCallback() {
            public void onShow() { events.add("show"); }
            public void onUsePassword() { events.add("password"); }
            public void onSucceeded() { events.add("succeeded"); }
            public void onFailed() { events.add("failed"); }
            public void onError(int code, String reason) { events.add("error " + code); }
            public void onCancel() { events.add("cancel"); }
        };
        manager.authenticate(callback);
        // One rejected finger does not end the session, so the lockout error that follows reaches
        // the same authenticate call.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        // The condition is constant and the result ignored. The call sits between steps so each
        // outcome is handled before the next is triggered.
        waitFor(() -> true);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
        waitFor(() -> true);
        // The lockout error ended the session, so a new authenticate is needed, which shows the
        // prompt again.
        manager.authenticate(callback);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "user");
        waitFor(() -> true);
        manager.authenticate(callback);
        // The manager's own cancle call reaches onCancel, like a user cancel from the prompt does.
        manager.cancle();
        waitFor(() -> true);
        // BIOMETRIC_ERROR_LOCKOUT is 7, hence "error 7". The user-cancel error arrives as "cancel"
        // and not as an error, and every authenticate adds one "show".
        assertEquals(Arrays.asList("show", "failed", "error 7", "show", "cancel", "show", "cancel"), events);
    }
}
