/*
 * Exercises the password unlock screen PdValidationActivity and the encrypted disk's unlock and
 * management pages. Each test plugs a disk and sets its password and hint with lock. It then opens
 * the screen through the same MainFrameHandleInstance call the app uses and checks toasts, view
 * visibility, login state, stored passwords and the next started screen. Where a right password
 * leads depends on the unlock model, the vendor, the disk count and
 * FunctionSwitch.LOGIN_SUSS_RETURN. Two tests follow named worker threads through DiskHost.running
 * to prove that a waiting thread ends when its page closes.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.running;
import static com.valsadex.uirelated.functionview.fingerprintmanage.activity.UnlockDisk.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.filemanagersdk.utils.Constants;
import com.jni.EmulatedDisk;
import com.jni.UStorageDeviceModule;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.functionview.guide.PartitionActivity;
import com.valsadex.uirelated.functionview.guide.SettingAdminPwActivity;
import com.valsadex.uirelated.maincontrolpage.guidepage.GuidePermissionActivity;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;

import java.util.Collections;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Password unlock and the encrypted disk's pages, on the stand-in disk. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class PdValidationActivityTest {

    /**
     * Restores the plain, card-less disk and the default switches after every test, because all of
     * them are static and shared.
     */
    @After
    public void unplugDisk() {
        unplug();
    }

    /**
     * Opens the unlock screen the app's way: showDecryptionActivity starts an intent, and open
     * takes it from the started queue, checks its class and builds the activity from it. The model
     * decides what the screen shows and where a right password goes.
     */
    private PdValidationActivity openUnlock(int model) {
        MainFrameHandleInstance.getInstance().showDecryptionActivity(app(), model, true);
        return open(PdValidationActivity.class).get();
    }

    /**
     * The click idles the main looper, so toasts from form checks are already posted. Screens
     * started from worker threads still need next or await.
     */
    private void enter(PdValidationActivity a, String pd) {
        type(a, R.id.fingerprint_pd_validation_edit, pd);
        click(a, R.id.fingerprint_pd_validation_confirm);
    }

    @Test
    public void homepageLoginOnEncryptedDisk() {
        plug(EmulatedDisk.KIND_ENCRYPTED, 7, 1);
        lock("secret1", "my hint");
        PdValidationActivity a = openUnlock(PdValidationActivity.HOMEPAGE_DECRYPTION);
        // the home page's login: no back button, Back refused, no "forgot password" on an encrypted disk
        assertEquals(View.GONE, a.findViewById(R.id.top_bar_left_img).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fingerprint_pd_forgot_password).getVisibility());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Empty input gets the enter-password toast. A wrong password shows the error, fills the
        // prompt with a label followed by the hint, and leaves the user logged out.
        enter(a, "");
        toast(R.string.Guide_Setting_Pd);
        enter(a, "wrong");
        toast(R.string.Fingerprint_Pd_Err);
        TextView prompt = a.findViewById(R.id.fingerprint_pd_prompt);
        assertTrue(prompt.getText().toString().endsWith(": my hint"));
        assertFalse(FingerprintIdentify.isLogin());

        // The right password starts the home page, closes this screen, sets the login state and
        // saves the password under the disk's special code.
        enter(a, "secret1");
        next(ComplexHomepageActivity.class);
        await(a::isFinishing);
        assertTrue(FingerprintIdentify.isLogin());
        assertEquals("secret1", new SpUtils(app()).getString(FingerprintIdentify.getInstance().getmSpecialCode(), ""));
    }

    @Test
    public void rightPasswordWaitsForTheCardUntilThePageCloses() {
        plug(EmulatedDisk.KIND_ENCRYPTED, 7, 1);
        lock("secret1", "");
        // With CARD at 0, a right password cannot move on, so the screen starts a PdValidation
        // thread that waits. Taking the thread set before the entry separates the new waiting
        // thread from any that already exist.
        Constants.CARD = 0;
        PdValidationActivity a = openUnlock(PdValidationActivity.HOMEPAGE_DECRYPTION);
        Set<Thread> earlier = running("PdValidation");
        enter(a, "secret1");
        await(() -> !earlier.containsAll(running("PdValidation")));
        Set<Thread> waiting = running("PdValidation");
        waiting.removeAll(earlier);
        // The device-offline notice closes the page. The newly started waiting threads must then
        // end, rather than keep waiting after the page is gone.
        MainFrameHandleInstance.getInstance().sendDeviceOfflineBoradcastNotify();
        await(a::isFinishing);
        await(() -> Collections.disjoint(running("PdValidation"), waiting));
    }

    @Test
    public void nextScreenByLoginReturnAndVendor() {
        // vendors 10 and 11 want at least 4 characters; two disks go on to fingerprint management
        plug(EmulatedDisk.KIND_FINGERPRINT, 10, 2);
        lock("1234", "");
        // Model 0 is used here instead of HOMEPAGE_DECRYPTION. A three-character entry is refused
        // with the length error, not the wrong-password error.
        PdValidationActivity a = openUnlock(0);
        enter(a, "123");
        toast(R.string.Guide_Setting_Pd_Err2);
        enter(a, "1234");
        next(FingerPrintManageActivity.class);

        // vendor 5, one disk, not partitioned yet: admin setup then partition
        plug(EmulatedDisk.KIND_FINGERPRINT, 5, 1);
        lock("1234", "");
        // Each case replugs and relocks the disk and opens a fresh screen. plug clears the
        // started-activity queue and resets LOGIN_SUSS_RETURN and IS_START_PARTITION, so no case
        // sees the one before it.
        enter(openUnlock(0), "1234");
        next(SettingAdminPwActivity.class);
        // plug had cleared IS_START_PARTITION, so this true value was set by the unlock path
        // itself. That makes the admin setup go on to partitioning.
        assertTrue(FunctionSwitch.IS_START_PARTITION);

        // the settings' quick partition
        plug(EmulatedDisk.KIND_FINGERPRINT, 8, 1);
        lock("1234", "");
        // Set after plug, which resets this switch to LOGIN_TAG. The login therefore goes to
        // PartitionActivity instead of its usual next screen.
        FunctionSwitch.LOGIN_SUSS_RETURN = FunctionSwitch.PARTION_TAG;
        enter(openUnlock(0), "1234");
        next(PartitionActivity.class);

        // "forgot password" opens the fingerprint-checked password change
        plug(EmulatedDisk.KIND_FINGERPRINT, 8, 1);
        // Here the disk is not locked. The link alone starts ModifyPdActivity with
        // FINGERPRINT_MODEL under the ModifyPd extra.
        click(openUnlock(0), R.id.fingerprint_pd_forgot_password);
        assertEquals(ModifyPdActivity.FINGERPRINT_MODEL, next(ModifyPdActivity.class).getIntExtra("ModifyPd", 0));
    }

    @Test
    public void aoaDiskPasswordCheckForBiometricsAnswers10086() {
        plug(EmulatedDisk.KIND_FINGERPRINT, 8, 1);
        lock("1234", "");
        // initAoaEncryption is called before management opens. Switching biometrics on then asks
        // for the password through PdValidationActivity, which finishes after a right entry with
        // result code 10086.
        FingerprintIdentify.getInstance().initAoaEncryption();
        FingerPrintManageActivity m = Robolectric.buildActivity(FingerPrintManageActivity.class).setup().get();
        click(m, R.id.biometric_identification_switch);
        PdValidationActivity a = open(PdValidationActivity.class).get();
        enter(a, "1234");
        await(a::isFinishing);
        assertEquals(10086, shadowOf(a).getResultCode());
    }

    @Test
    public void biometricSuccessUnlocksWithSavedPassword() {
        plug(EmulatedDisk.KIND_FINGERPRINT, 8, 1);
        lock("1234", "");
        // With the password and the BIOMETRIC_IDENTIFICATION flag saved under the special code, a
        // biometric success can log in without anything being typed.
        String code = FingerprintIdentify.getInstance().getmSpecialCode();
        new SpUtils(app()).putString(code, "1234");
        new SpUtils(app()).putBoolean(code + "BIOMETRIC_IDENTIFICATION", true);
        PdValidationActivity a = openUnlock(0);
        // The success callback is called directly, with no prompt shown. It leads to the home page
        // and to the logged-in state.
        a.onIdentifySuccess();
        next(ComplexHomepageActivity.class);
        assertTrue(FingerprintIdentify.isLogin());
    }

    @Test
    public void encryptedDiskUnlockPageAndManagement() {
        plug(EmulatedDisk.KIND_ENCRYPTED, 7, 1);
        lock("secret1", "hint1");
        // EXISTS is cleared before the unlock page opens. A right password then leads to
        // GuidePermissionActivity and stores the password as SAVA_PD.
        Constant.EXISTS = false;
        MainFrameHandleInstance.getInstance().showEncryptionPdMangeActivity(app(), "UNLOCK");
        EncryptionPdMange unlock = open(EncryptionPdMange.class).get();
        // the locked disk's only way on: Back does not leave the page
        unlock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        unlock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(unlock.isFinishing());
        // A wrong password shows the error toast, and the prompt text ends with the hint.
        type(unlock, R.id.fingerprint_pd_validation_edit, "nope");
        click(unlock, R.id.fingerprint_pd_validation_confirm);
        toast(R.string.Fingerprint_Pd_Err);
        assertTrue(((TextView) unlock.findViewById(R.id.fingerprint_pd_prompt)).getText().toString().endsWith("hint1"));
        type(unlock, R.id.fingerprint_pd_validation_edit, "secret1");
        click(unlock, R.id.fingerprint_pd_validation_confirm);
        next(GuidePermissionActivity.class);
        assertEquals("secret1", new SpUtils(app()).getString("SAVA_PD", ""));

        // the disk pulled out while the unlock page waits: the page closes
        MainFrameHandleInstance.getInstance().showEncryptionPdMangeActivity(app(), "UNLOCK");
        EncryptionPdMange waiting = open(EncryptionPdMange.class).get();
        // The offline notice closes this page as it closes the login screen.
        MainFrameHandleInstance.getInstance().sendDeviceOfflineBoradcastNotify();
        await(waiting::isFinishing);

        // management: removal needs the password, then "change" becomes "set"
        EncryptionManageActivity m = Robolectric.buildActivity(EncryptionManageActivity.class).setup().get();
        // The test waits until the screen has shown the remove row, meaning it has read that the
        // disk has a password, before typing.
        await(() -> m.findViewById(R.id.encryption_manage_remove_ll).getVisibility() == View.VISIBLE);
        type(m, R.id.encryption_manage_pd_edit, "nope");
        click(m, R.id.encryption_manage_remove_tv);
        toast(R.string.Fingerprint_Pd_Err);
        type(m, R.id.encryption_manage_pd_edit, "secret1");
        click(m, R.id.encryption_manage_remove_tv);
        await(() -> m.findViewById(R.id.encryption_manage_remove_ll).getVisibility() == View.GONE);
        // After removal, vsHasPassword returns 0. The change entry then leads to
        // SettingAdminPwActivity, to set a new password.
        assertEquals(0, UStorageDeviceModule.getInstance().gStorageCommandHandle.vsHasPassword());
        click(m, R.id.encryption_manage_changepd_tv);
        next(SettingAdminPwActivity.class);
    }
}
