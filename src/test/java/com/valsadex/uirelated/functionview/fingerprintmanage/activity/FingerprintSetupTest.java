/*
 * Drives the password-change and first-setup screens through Robolectric against EmulatedDisk.
 * Each test plugs a disk of a chosen kind, vendor and disk count. It then opens each screen from
 * the intent the screen before it started, types into fields, presses buttons, and waits for the
 * expected toast, stored value or next screen. All shared state lives in statics on EmulatedDisk
 * and FunctionSwitch and in SpUtils preferences, so the @After unplug must run between tests. The
 * RealSleepSystemClock shadow lets disk-polling worker threads sleep in real time while await
 * idles the main looper.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import static com.valsadex.uirelated.functionview.fingerprintmanage.activity.UnlockDisk.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.jni.EmulatedDisk;
import com.jni.UStorageDeviceModule;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.functionview.guide.PartitionActivity;
import com.valsadex.uirelated.functionview.guide.SettingAdminPwActivity;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

/** Password change and the guide, admin password setup and partition, on the stand-in disk. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class FingerprintSetupTest {

    /**
     * Runs after every test, passing or failing, so the next test starts from a plain disk with no
     * card instead of this test's disk, switches and started intents.
     */
    @After
    public void unplugDisk() {
        unplug();
    }

    /**
     * Fills the new-password, repeat and hint fields, then presses confirm. The old-password field
     * is left untouched, so callers type it separately. Both ModifyPdActivity and
     * SettingAdminPwActivity use these view ids, which is why the one helper serves both.
     */
    private static void fill(android.app.Activity a, String pd, String again, String hint) {
        type(a, R.id.modify_pd_edit, pd);
        type(a, R.id.modify_pd_again_edit, again);
        type(a, R.id.modify_pd_prompt_edit, hint);
        click(a, R.id.modify_pd_confirm);
    }

    @Test
    public void encryptedDiskPasswordChange() {
        // Encrypted kind, vendor 7, one disk. The password is created straight through the command
        // handle, so the change screen has an old password to check against.
        plug(EmulatedDisk.KIND_ENCRYPTED, 7, 1);
        UStorageDeviceModule.getInstance().gStorageCommandHandle.vsCreatePassword("old1", "h");
        EncryptionManageActivity m = Robolectric.buildActivity(EncryptionManageActivity.class).setup().get();
        // The test waits for the remove row to appear before asking for a change. It takes that
        // row as the sign that the management screen has finished reading the disk's password
        // state.
        await(() -> m.findViewById(R.id.encryption_manage_remove_ll).getVisibility() == android.view.View.VISIBLE);
        click(m, R.id.encryption_manage_changepd_tv);
        Intent intent = next(ModifyPdActivity.class);

        // Here confirm is enabled from the start. In the fingerprint mode below, the test instead
        // waits for it to become enabled after a finger is read.
        ModifyPdActivity a = Robolectric.buildActivity(ModifyPdActivity.class, intent).setup().get();
        assertTrue(a.findViewById(R.id.modify_pd_confirm).isEnabled());
        // Each confirm below fails one check, in this order: no old password, empty new password,
        // mismatched repeat, too short for vendor 7, then missing hint. Each of these failures
        // leaves the screen open, so the next attempt can be typed.
        click(a, R.id.modify_pd_confirm);
        toast(R.string.Guide_Setting_Old_Pd_Hint);
        type(a, R.id.modify_oldpd_edit, "old1");
        fill(a, "", "", "");
        toast(R.string.Guide_Setting_Pd);
        fill(a, "new12", "new13", "");
        toast(R.string.Guide_Setting_Pd_Err);
        fill(a, "abc", "abc", "");
        toast(R.string.Guide_Setting_Pd_Err2);
        fill(a, "new12", "new12", "");
        toast(R.string.Guide_Setting_Pd_Prompt_Hint);
        // With otherwise valid input, a wrong old password gets the update-failed toast. The
        // screen then finishes instead of staying open as it did for the form errors.
        type(a, R.id.modify_oldpd_edit, "bad");
        fill(a, "new12", "new12", "new hint");
        toast(R.string.App_Update_Lock_Err);
        await(a::isFinishing);

        // the password kept for the phone-biometric unlock follows the change
        new SpUtils(app()).putString("SAVA_PD", "old1");
        // The screen is rebuilt from the same intent after SAVA_PD is seeded with the old
        // password. The test can then watch that stored value be replaced by the new one.
        a = Robolectric.buildActivity(ModifyPdActivity.class, intent).setup().get();
        type(a, R.id.modify_oldpd_edit, "old1");
        fill(a, "new12", "new12", "new hint");
        toast(R.string.App_Update_Lock_Suss);
        // The literal English text is asserted as well as the string id, which pins the toast
        // wording.
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        await(() -> "new12".equals(new SpUtils(app()).getString("SAVA_PD", "")));
        // The disk is relocked so verifyPassword checks against the stored password. It returns -1
        // for the old password and 0 for the new one, which shows the change reached the disk
        // together with the hint.
        EmulatedDisk.unlocked = false;
        assertEquals("new hint", FingerprintIdentify.getPasswordPrompt());
        assertEquals(-1, FingerprintIdentify.verifyPassword("old1"));
        assertEquals(0, FingerprintIdentify.verifyPassword("new12"));
    }

    @Test
    public void forgottenPasswordChangedAfterFinger() {
        // Fingerprint kind, vendor 8. The disk gets password 1234, finger 7 is enrolled in slot 0,
        // and the password is saved under the disk's special code, which is the key the change
        // later rewrites.
        plug(EmulatedDisk.KIND_FINGERPRINT, 8, 1);
        lock("1234", "");
        enroll(0, 7);
        String code = FingerprintIdentify.getInstance().getmSpecialCode();
        new SpUtils(app()).putString(code, "1234");
        Intent intent = new Intent(app(), ModifyPdActivity.class).putExtra("ModifyPd", ModifyPdActivity.FINGERPRINT_MODEL);
        ActivityController<ModifyPdActivity> c = Robolectric.buildActivity(ModifyPdActivity.class, intent).setup();
        // This first poll thread is kept so the test can check that pause ends it. The finger is
        // placed only after that thread has died, so only the poll started on resume can read it.
        Thread firstPoll = c.get().FingerPrintUnlockThred;
        // back in front while still locked: the finger is polled again, by a new poll only
        c.pause().resume();
        await(() -> !firstPoll.isAlive());
        // Finger 7 matches the enrolled one, which enables confirm. In this mode no old password
        // is typed at all.
        EmulatedDisk.fingerOnSensor = 7;
        ModifyPdActivity a = c.get();
        await(() -> a.findViewById(R.id.modify_pd_confirm).isEnabled());
        fill(a, "5678", "5678", "hint2");
        toast(R.string.Fingerprint_Manage_Update_Pd_Suss);
        // The saved password under the special code is replaced with 5678, and the relocked disk
        // accepts 5678.
        await(() -> "5678".equals(new SpUtils(app()).getString(code, "")));
        EmulatedDisk.unlocked = false;
        assertEquals(0, FingerprintIdentify.verifyPassword("5678"));
    }

    @Test
    public void guideThenAdminPasswordThenManagement() {
        // Vendor 10 with one disk. The fingerprint guide is opened through the same show call the
        // app uses and is taken from the started-activity queue.
        plug(EmulatedDisk.KIND_FINGERPRINT, 10, 1);
        MainFrameHandleInstance.getInstance().showFingerprintGuideActivity(app(), true);
        FingerprintGuideActivity guide = open(FingerprintGuideActivity.class).get();
        // onKeyDown returns true for Back, so the guide consumes it and can only be left through
        // its confirm button.
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        click(guide, R.id.fingerprint_guide_confirm);

        SettingAdminPwActivity a = open(SettingAdminPwActivity.class).get();
        // A mismatched repeat is refused with the same error as on the change screen, and the
        // screen stays open for the second fill.
        fill(a, "1234", "4321", "h");
        toast(R.string.Guide_Setting_Pd_Err);
        fill(a, "1234", "1234", "my hint");
        // management over the home page, which reads the new state (the newest screen comes first)
        next(FingerPrintManageActivity.class);
        // The home page intent carries PARTITION_ADMIN_TYPE as its model. The admin screen
        // finishes once both intents have been started.
        assertEquals(Constant.PARTITION_ADMIN_TYPE, next(ComplexHomepageActivity.class).getStringExtra("model"));
        assertTrue(a.isFinishing());
        // checkHasPd returns 1 and the prompt reads back as "my hint", which shows that both the
        // password and the hint were written to the disk.
        assertEquals(1, FingerprintIdentify.checkHasPd());
        assertEquals("my hint", FingerprintIdentify.getPasswordPrompt());
    }

    @Test
    public void adminPasswordThenPartition() {
        plug(EmulatedDisk.KIND_FINGERPRINT, 5, 1);
        // Set before the admin screen opens so that a successful setup moves on to partitioning.
        // Opening the partition screen clears the flag, as the assertion below checks.
        FunctionSwitch.IS_START_PARTITION = true;
        MainFrameHandleInstance.getInstance().showSettingAdminPwActivity(app(), false);
        fill(open(SettingAdminPwActivity.class).get(), "1234", "1234", "h");
        PartitionActivity p = open(PartitionActivity.class).get();
        assertFalse(FunctionSwitch.IS_START_PARTITION);
        // Confirm with an empty size gives the partition prompt toast. A size of 8 then reaches
        // the disk as hiddenPartitionSize, and the home page follows.
        click(p, R.id.partition_confirm);
        toast(R.string.Unlock_Partition_Prompt);
        type(p, R.id.partition_size_edit, "8");
        click(p, R.id.partition_confirm);
        next(ComplexHomepageActivity.class);
        assertEquals(8, EmulatedDisk.hiddenPartitionSize);
        // After the partition is made, singleDiskIsPartition returns 0.
        assertEquals(0, FingerprintIdentify.singleDiskIsPartition());

        // the disk refuses (a plain disk has no hidden partition): the screen stays
        plug(EmulatedDisk.KIND_PLAIN, 5, 1);
        // Built directly rather than through next, because nothing starts this screen for a plain
        // disk. The failed operation shows the failure toast, and the screen does not finish.
        PartitionActivity p2 = Robolectric.buildActivity(PartitionActivity.class).setup().get();
        type(p2, R.id.partition_size_edit, "8");
        click(p2, R.id.partition_confirm);
        toast(R.string.App_Operate_Fail);
        assertFalse(p2.isFinishing());
    }
}
