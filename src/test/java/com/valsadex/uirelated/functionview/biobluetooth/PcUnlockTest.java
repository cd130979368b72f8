/*
 * Tests the home page's PC unlock flow. Every test first calls tapPc, which registers a BLE peer,
 * builds ComplexHomepageActivity, sets the keyguard's secure flag, lets the scan dialog appear and
 * taps its first row. The test then drives ShadowBiometricPrompt and checks three results: whether
 * the peer reports itself unlocked, the latest toast, or the message of the latest dialog. The
 * controller kept in `home` is torn down in closeHome, so tapPc must have run in every test before
 * it ends.
 */
package com.valsadex.uirelated.functionview.biobluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.function.biometric_bluetooth.biometric.BiometricPromptFaceManager;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.heaton.blelibrary.BleAir;
import standin.pcunlock.PcUnlockBlePeer;

/**
 * The home page's main tab finds a PC over BLE and lists it in ScanPcBlueDialog; a tap
 * connects, and the phone's biometric success writes the unlock command that unlocks the PC.
 */
@RunWith(RobolectricTestRunner.class)
public class PcUnlockTest {
    /**
     * Receives the app's BLE writes through the pc::answer callback passed to BleAir.place, so
     * isUnlocked shows whether a correct unlock command arrived; JUnit builds a fresh instance,
     * and so a fresh peer, for each test.
     */
    private final PcUnlockBlePeer pc = new PcUnlockBlePeer();
    private AppCompatActivity activity;
    private ActivityController<ComplexHomepageActivity> home;

    @After
    public void closeHome() {
        // Relies on tapPc having assigned `home`; running the whole lifecycle down to destroy
        // keeps this activity from living on into the next test.
        home.pause().stop().destroy();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted UI work such as showing a dialog or
        // delivering a BLE or prompt callback has finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home page opens with a PC nearby under this BLE name; the PC is tapped in the scan dialog. */
    private void tapPc(String name, int connectStatus, boolean secureLockScreen) {
        // The peer is placed before the activity is built, so the scan started during setup finds
        // it under `name`; connectStatus 0 lets the connect succeed, while the other value used
        // here makes it fail.
        BleAir.place(PcUnlockBlePeer.ADDRESS, name, connectStatus, pc::answer);
        // Resets the static prompt in BiometricPromptFaceManager to null before the activity is
        // built, so this test does not start with a prompt object left in that field.
        ReflectionHelpers.setStaticField(BiometricPromptFaceManager.class, "mBiometricPrompt", null);
        home = Robolectric.buildActivity(ComplexHomepageActivity.class, new Intent()).setup();
        activity = home.get();
        // Set after setup but before idling; a non-secure keyguard sends the flow to the
        // registration notice instead of the biometric prompt, as notEnrolledOffersRegistration
        // shows.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(secureLockScreen);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScanPcBlueDialog);
        ListView list = dialog.findViewById(R.id.scan_pc_blue_list);
        // The list's items are the names as the PCs were found, so row 0 must equal the name given
        // to BleAir.place.
        assertEquals(name, list.getItemAtPosition(0));
        // Tapping the row starts the connection; with status 0 and a secure lock screen this ends
        // with a biometric prompt waiting for the test.
        shadowOf(list).performItemClick(0);
        idle();
    }

    private String latestDialogText() {
        // Assumes the latest dialog is a notice built on the layout that has R.id.dialog_message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void biometricSuccessUnlocksPc() {
        tapPc(PcUnlockBlePeer.NAME, 0, true);
        // Connecting alone writes no unlock; the peer must stay locked until the prompt succeeds.
        assertFalse(pc.isUnlocked());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertTrue(pc.isUnlocked());
        assertEquals(activity.getString(R.string.App_Operate_Success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingPcShowsError() {
        // the command names the PC by the name it was found under, which is not this PC's own
        tapPc("Other-PC", 0, true);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertFalse(pc.isUnlocked());
        // The PC refuses the command, so instead of a success toast the notice carries
        // App_Biometric_Error4.
        assertEquals(activity.getString(R.string.App_Biometric_Error4), latestDialogText());
    }

    @Test
    public void biometricFailureOrCancelLeavesPcLocked() throws InterruptedException {
        tapPc(PcUnlockBlePeer.NAME, 0, true);
        // One failed attempt shows the App_Biometric_Error1 notice while the session stays open,
        // which is why it can still be cancelled below.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertEquals(activity.getString(R.string.App_Biometric_Error1), latestDialogText());
        // OK only closes the notice: the disk is not safely removed
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idle();
        // Gives work off the main looper time to run, so a DEVICE_OFFLINE_NOTIFY sent by pressing
        // OK would already be in DiskHost.sent().
        Thread.sleep(300);
        assertFalse(DiskHost.sent().contains("DEVICE_OFFLINE_NOTIFY"));
        ShadowBiometricPrompt.cancelCurrentSession();
        idle();
        assertFalse(pc.isUnlocked());
    }

    @Test
    public void connectFailureOffersRetry() {
        // Status 133 makes the connect fail, so the Error3 notice shows at once and no biometric
        // prompt is reached.
        tapPc(PcUnlockBlePeer.NAME, 133, true);
        assertEquals(activity.getString(R.string.App_Biometric_Error3), latestDialogText());
        // Retry connects again; the PC still fails, so the same dialog comes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.App_Biometric_Error3), latestDialogText());
    }

    @Test
    public void notEnrolledOffersRegistration() {
        tapPc(PcUnlockBlePeer.NAME, 0, false);
        // With no secure lock screen the notice is Register_Biometric_Tps, and its OK starts an
        // activity with Settings.ACTION_SETTINGS.
        assertEquals(activity.getString(R.string.Register_Biometric_Tps), latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
