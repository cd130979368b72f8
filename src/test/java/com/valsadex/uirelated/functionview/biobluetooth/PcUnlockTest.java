package com.valsadex.uirelated.functionview.biobluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.function.biometric_bluetooth.BiometricBluetoothManager;
import com.valsadex.logicrelated.function.biometric_bluetooth.biometric.BiometricPromptFaceManager;
import com.valsadex.uirelated.functionview.filemanager.complexmainpage.ComplexMainView;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;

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
 * Job 20: the main tab finds a PC over BLE and lists it in ScanPcBlueDialog; a tap connects, the
 * phone's biometric success writes the unlock command, and the PC's answer is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PcUnlockTest {
    private final PcUnlockBlePeer pc = new PcUnlockBlePeer();
    private AppCompatActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home page as the app builds it (init in onCreate, the progress dialog in onResume), the main tab; the PC is tapped. */
    private void tapPc(int connectStatus, boolean secureLockScreen) {
        BleAir.place(PcUnlockBlePeer.ADDRESS, PcUnlockBlePeer.NAME, connectStatus, true, pc::answer);
        ReflectionHelpers.setStaticField(BiometricPromptFaceManager.class, "mBiometricPrompt", null);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        activity = controller.get();
        BiometricBluetoothManager.getInstance().init(activity);
        controller.start().resume().visible();
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(activity);
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(secureLockScreen);
        new ComplexMainView(activity, LayoutInflater.from(activity).inflate(R.layout.layout_homepage_tab, null));
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScanPcBlueDialog);
        ListView list = dialog.findViewById(R.id.scan_pc_blue_list);
        assertEquals(PcUnlockBlePeer.NAME, list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        idle();
    }

    private String latestDialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void biometricSuccessUnlocksPc() {
        tapPc(0, true);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(1, pc.lastCommand.get("cmd").getAsInt());
        assertEquals(activity.getString(R.string.App_Operate_Success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pcRefusalShowsErrorDialog() {
        pc.result = 3;
        tapPc(0, true);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(activity.getString(R.string.App_Biometric_Error4), latestDialogText());
    }

    @Test
    public void connectFailureOffersRetry() {
        tapPc(133, true);
        assertEquals(activity.getString(R.string.App_Biometric_Error3), latestDialogText());
        // Retry connects again; the PC still fails, so the same dialog comes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.App_Biometric_Error3), latestDialogText());
    }

    @Test
    public void notEnrolledOffersRegistration() {
        tapPc(0, false);
        assertEquals(activity.getString(R.string.Register_Biometric_Tps), latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
