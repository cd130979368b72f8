/*
 * Tests the fingerprint screens against an emulated fingerprint disk. The static UnlockDisk
 * helpers plug, lock and enroll the disk before any activity is built. They also click, type, wait
 * and read the next started activity. The test then checks the disk's fields: userName,
 * userFinger, fpSwitch, password and fingerOnSensor. unplugDisk runs after every test, so each
 * test starts by plugging its own disk. The class is configured with the RealSleepSystemClock
 * shadow.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import static com.valsadex.uirelated.functionview.fingerprintmanage.activity.UnlockDisk.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.BleAir;

import com.jni.EmulatedDisk;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.functionview.biobluetooth.ScanPcBlueDialog;
import com.valsadex.uirelated.functionview.guide.PartitionActivity;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import standin.pcunlock.PcUnlockBlePeer;

/** Fingerprint management and fingerprint unlock on the stand-in disk's sensor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class FingerPrintManageActivityTest {

    @After
    public void unplugDisk() {
        // Removes the disk after each test, so no plugged disk or enrolled fingers carry over.
        unplug();
    }

    /** A locked one-disk fingerprint disk, fingers 7 and 8 in slots 0 and 1. */
    private static void plugWithFingers(int vendor) {
        plug(EmulatedDisk.KIND_FINGERPRINT, vendor, 1);
        lock("1234", "");
        enroll(0, 7);
        enroll(1, 8);
    }

    private static int rows(FingerPrintManageActivity a) {
        // Counts the adapter's items, one per enrolled finger, so the counts track the disk's
        // filled slots.
        return ((RecyclerView) a.findViewById(R.id.fingerprint_manage_recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void listAddDetailsRenameDeleteAndLimit() {
        plugWithFingers(8);
        FingerPrintManageActivity a = Robolectric.buildActivity(FingerPrintManageActivity.class).setup().get();
        // Two rows, for the fingers enrolled in slots 0 and 1.
        await(() -> rows(a) == 2);

        click(a, R.id.fingerprint_manage_add_tv);
        FingerPrintAddActivity add = open(FingerPrintAddActivity.class).get();
        // Confirming with an empty name only shows the Name_Empty toast; nothing is enrolled until
        // a name is typed.
        click(add, R.id.fingerprint_add_confirm);
        toast(R.string.Unlock_Fingerprint_Name_Empty);
        type(add, R.id.fingerprint_add_name_edit, "Thumb");
        click(add, R.id.fingerprint_add_confirm);
        EmulatedDisk.fingerOnSensor = 9;
        await(add::isFinishing);
        // Finger 9 is stored in slot 2, the first free slot after 0 and 1, together with the typed
        // name.
        assertEquals("Thumb", EmulatedDisk.userName[2]);
        assertEquals(9, EmulatedDisk.userFinger[2]);

        ActivityController<FingerPrintManageActivity> c = Robolectric.buildActivity(FingerPrintManageActivity.class).setup();
        await(() -> rows(c.get()) == 3);
        RecyclerView list = c.get().findViewById(R.id.fingerprint_manage_recyclerView);
        // Measuring and laying out the RecyclerView makes it create its child rows, so
        // getChildAt(2) exists to be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(2).performClick();
        Intent details = next(FingerPrintDetailsActivity.class);
        assertEquals("Thumb", details.getStringExtra("name"));
        // The details intent carries the slot as id (2) and the list size (3), along with the
        // name.
        assertEquals(2, details.getIntExtra("id", -1));
        assertEquals(3, details.getIntExtra("listsize", 0));

        FingerPrintDetailsActivity d = Robolectric.buildActivity(FingerPrintDetailsActivity.class, details).setup().get();
        type(d, R.id.fingerprint_details_name_edit, "Index");
        click(d, R.id.fingerprint_details_rename);
        await(d::isFinishing);
        assertEquals("Index", EmulatedDisk.userName[2]);
        // The first details activity finished after renaming, so a new one is built from the same
        // intent to delete.
        d = Robolectric.buildActivity(FingerPrintDetailsActivity.class, details).setup().get();
        click(d, R.id.fingerprint_details_delete);
        await(d::isFinishing);
        assertNull(EmulatedDisk.userName[2]);
        // After the delete, fpSwitch is still 1 while fingers 7 and 8 remain.
        assertEquals(1, EmulatedDisk.fpSwitch);

        // six fingerprints: no more
        for (int i = 2; i < 6; i++) {
            // Fills slots 2 to 5 with fingers 12 to 15, so six are enrolled; pause and resume make
            // the screen reload them.
            enroll(i, 10 + i);
        }
        c.pause().resume();
        await(() -> rows(c.get()) == 6);
        click(c.get(), R.id.fingerprint_manage_add_tv);
        // At six fingers the add button shows the Fingerprint_Manage_Max toast instead of opening
        // the add screen.
        toast(R.string.Fingerprint_Manage_Max);
        click(c.get(), R.id.fingerprint_manage_changepd_tv);
        assertEquals(ModifyPdActivity.FINGERPRINT_MODEL, next(ModifyPdActivity.class).getIntExtra("ModifyPd", 0));
    }

    @Test
    public void vendor10SwitchesAndPasswordSwitchClearing() throws Exception {
        plugWithFingers(10);
        // The special code is the key for the password kept for phone biometrics, and with
        // "BIOMETRIC_IDENTIFICATION" appended the key of its on flag.
        String code = FingerprintIdentify.getInstance().getmSpecialCode();
        // opened over the home page, which has found a PC to unlock
        PcUnlockBlePeer pc = new PcUnlockBlePeer();
        // The PC is placed before the home page is built, so its scan dialog finds it; that dialog
        // is kept in `scan` and tapped again at the end.
        BleAir.place(PcUnlockBlePeer.ADDRESS, PcUnlockBlePeer.NAME, pc::answer);
        ActivityController<ComplexHomepageActivity> home = Robolectric.buildActivity(ComplexHomepageActivity.class, new Intent()).setup();
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        await(() -> ShadowDialog.getLatestDialog() instanceof ScanPcBlueDialog);
        Dialog scan = ShadowDialog.getLatestDialog();
        home.pause().stop();
        ActivityController<FingerPrintManageActivity> c = Robolectric.buildActivity(FingerPrintManageActivity.class).setup();
        FingerPrintManageActivity a = c.get();
        Switch fp = a.findViewById(R.id.fingerprint_switch);
        Switch pd = a.findViewById(R.id.fingerprint_pd_switch);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fingerprint_switch_rl).getVisibility());
        assertTrue(fp.isChecked());
        assertTrue(pd.isChecked());
        assertEquals(1, FingerprintIdentify.checkHasPd()); // showing the switch on keeps the password

        // Each click on the fingerprint switch flips the disk's fpSwitch, from 1 to 0 and back.
        click(a, R.id.fingerprint_switch);
        assertEquals(0, EmulatedDisk.fpSwitch);
        click(a, R.id.fingerprint_switch);
        assertEquals(1, EmulatedDisk.fpSwitch);

        // back to a disk that reports no password: the switch shows it, and no finger is deleted
        EmulatedDisk.password = null;
        c.pause().resume();
        assertFalse(pd.isChecked());
        Thread.sleep(300);
        assertFalse(a.isFinishing());
        assertEquals(2, FingerprintIdentify.getInstance().getFingerList().size());
        EmulatedDisk.password = "1234";
        c.pause().resume();
        assertTrue(pd.isChecked());

        // the phone's biometrics: the disk's password is kept for it, a success turns the switch on
        click(a, R.id.biometric_identification_switch);
        // Turning on phone biometrics copies the disk password "1234" into the preferences under
        // the special code.
        assertEquals("1234", new SpUtils(app()).getString(code, ""));
        a.onIdentifySuccess();
        assertTrue(new SpUtils(app()).getBoolean(code + "BIOMETRIC_IDENTIFICATION", false));

        click(a, R.id.fingerprint_pd_switch);
        await(a::isFinishing);
        // Turning the password switch off removes the password and every finger, then finishes the
        // activity.
        assertEquals(0, FingerprintIdentify.checkHasPd());
        assertTrue(FingerprintIdentify.getInstance().getFingerList().isEmpty());
        // A default of true returning false, and a default of "x" returning "", show that the flag
        // and the password were written as false and empty, not merely missing.
        assertFalse(new SpUtils(app()).getBoolean(code + "BIOMETRIC_IDENTIFICATION", true));
        assertEquals("", new SpUtils(app()).getString(code, "x"));

        // back on the home page, its PC unlock prompts there again and reaches the PC
        home.restart().resume();
        shadowOf((ListView) scan.findViewById(R.id.scan_pc_blue_list)).performItemClick(0);
        await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(pc::isUnlocked);
        home.pause().stop().destroy();
    }

    @Test
    public void fingerOnSensorUnlocks() {
        plugWithFingers(8);
        // Finger 9 is not enrolled (only 7 and 8 are), so validation shows the error image and
        // does not log in.
        EmulatedDisk.fingerOnSensor = 9;
        MainFrameHandleInstance.getInstance().showFingerPrintValidationActivity(app(), FingerPrintValidationActivity.HIDE_BACK);
        ActivityController<FingerPrintValidationActivity> c = open(FingerPrintValidationActivity.class);
        FingerPrintValidationActivity a = c.get();
        assertEquals(View.GONE, a.findViewById(R.id.top_bar_left_img).getVisibility());
        // With HIDE_BACK the top-left back image is gone, and the back key is consumed because
        // onKeyDown returns true.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ImageView img = a.findViewById(R.id.fingerprint_validation_img);
        await(() -> shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.ic_fingerprint_err);
        assertFalse(FingerprintIdentify.isLogin());

        // Putting enrolled finger 7 on the sensor logs in and opens the home page.
        EmulatedDisk.fingerOnSensor = 7;
        next(ComplexHomepageActivity.class);
        assertTrue(FingerprintIdentify.isLogin());
        c.pause().stop().destroy();

        // without HIDE_BACK the match goes to management; "use password" opens the password unlock
        EmulatedDisk.unlocked = false;
        FingerPrintValidationActivity b = Robolectric.buildActivity(FingerPrintValidationActivity.class).setup().get();
        next(FingerPrintManageActivity.class);
        click(b, R.id.fingerprint_change_validation_tv);
        // The "use password" link opens PdValidationActivity with PdValidation 0.
        assertEquals(0, next(PdValidationActivity.class).getIntExtra("PdValidation", -1));
    }

    @Test
    public void vendor10SensorStatusUnlocksToPartition() {
        plugWithFingers(10);
        EmulatedDisk.fingerOnSensor = 8;
        // Routes the success to PartitionActivity; finger 8, from slot 1, matches on a vendor-10
        // disk.
        FunctionSwitch.LOGIN_SUSS_RETURN = FunctionSwitch.PARTION_TAG;
        ActivityController<FingerPrintValidationActivity> c = Robolectric.buildActivity(FingerPrintValidationActivity.class).setup();
        next(PartitionActivity.class);
        assertTrue(FingerprintIdentify.isLogin());
        c.pause().stop().destroy();
    }
}
