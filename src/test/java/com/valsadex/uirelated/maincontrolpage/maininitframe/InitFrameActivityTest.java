/*
 * Drives the app's launcher activity through Robolectric and checks each path it takes: the
 * first-run notice and its all-files-access round trip, later launches, About and back-key exit,
 * the log switch, status text driven by device broadcasts, and the administrator-password retry
 * against an emulated disk. Every test starts from the setup method, which gives storage a
 * directory and denies all-files access, then reaches the activity through the manifest launcher
 * intent. Shared helpers drain the main looper after clicks and broadcasts so posted work runs
 * before assertions, and read started activities from the application's queue.
 */
package com.valsadex.uirelated.maincontrolpage.maininitframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.filemanagersdk.logmanage.LogManagerWD;
import com.jni.EmulatedDisk;
import com.jni.UStorageDeviceModule;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.SearchAndRegistHandlerInstance;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.ErrorInfo;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.UserInfo;
import com.valsadex.uirelated.functionview.appsystem.about.WsAboutActivity;
import com.valsadex.uirelated.maincontrolpage.guidepage.GuidePermissionActivity;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.dialog.AppExitDialog;
import com.valsadex.uirelated.otherabout.dialog.InputAdminPWDDialog;
import com.valsadex.uirelated.otherabout.dialog.UserNoticeDialog;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The launcher as Android starts it: first and later launches, About and exit, the log switch, device notices, the administrator password. */
@RunWith(RobolectricTestRunner.class)
public class InitFrameActivityTest {
    /**
     * A single application object shared by the helpers; preference writes and permission grants
     * on it are what each test arranges before launching.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        // Registers an external directory under the app files dir so external-storage paths
        // resolve to a real location in the sandbox.
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getAbsolutePath());
        // Starting every test from MODE_ERRORED makes the activity see all-files access as not
        // granted, which the first-launch test relies on to get the settings request.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        // Reset before each test because this static flag keeps its value across tests in the same
        // JVM.
        Constant.isShowUnlockActivity = false;
    }

    /**
     * Sets the app op for this uid and package on the shadow; Environment.isExternalStorageManager
     * reads the same op under Robolectric.
     */
    private void allFilesAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private InitFrameActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails fast if the manifest's launcher entry no longer points at this activity, so every
        // test goes through the real start path.
        assertEquals(InitFrameActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume and makes the window visible, so dialogs shown
        // during startup already exist when this returns.
        return Robolectric.buildActivity(InitFrameActivity.class, launcher).setup().get();
    }

    /**
     * Runs the tasks already queued on the main looper without advancing the clock; delayed posts
     * need idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(InitFrameActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click because the dialog's listener may post its follow-up work rather than
     * run it inline.
     */
    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Pops the oldest started activity from the application's queue; returns null once the queue
     * is empty.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsNoticeAndAgreeingWalksPermissionsToTheHomePage() {
        InitFrameActivity a = launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof UserNoticeDialog && notice.isShowing());
        // Agreeing must persist the first-launch flag as false; it is read back with default true,
        // so a missing key would fail the check.
        tap(notice, R.id.dialog_ok);
        assertFalse(new SpUtils(app).getBoolean(Constant.LAUNCHER_FIRST, true));

        // The activity must ask for the all-files-access settings screen for a result; the test
        // flips the op to allowed before replying, as a user toggling it would.
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.intent.getAction());
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // -1 is Activity.RESULT_OK.
        shadowOf(a).receiveResult(settings.intent, -1, null);
        idle();
        assertTrue(Environment.isExternalStorageManager());
        // contacts not granted yet: the permission guide, which ends on the home page
        assertEquals(GuidePermissionActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /**
     * Drains the whole start queue and keeps the last intent that has an explicit component,
     * skipping implicit ones such as the settings action; returns null if there is none.
     */
    private Intent lastStarted() {
        Intent last = null;
        for (Intent i; (i = nextStarted()) != null; ) {
            if (i.getComponent() != null) last = i;
        }
        return last;
    }

    @Test
    public void refusingTheNoticeEndsTheApp() {
        launch();
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_cancel);
        // Refusal is checked through the process kill recorded by the shadow rather than through
        // the activity finishing.
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void laterLaunchGoesStraightToTheHomePage() throws Exception {
        new SpUtils(app).putBoolean(Constant.LAUNCHER_FIRST, false);
        InitFrameActivity a = launch();
        // No dialog at all on a later launch, because the flag set just above is the one the
        // notice is keyed on.
        assertNull(ShadowDialog.getLatestDialog());
        // Advances the clock by 300 ms so navigation the activity posted with a delay gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(ComplexHomepageActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutOpensTheAboutScreenAndBackAsksBeforeExiting() {
        new SpUtils(app).putBoolean(Constant.LAUNCHER_FIRST, false);
        InitFrameActivity a = launch();
        a.findViewById(R.id.app_init_about).performClick();
        assertEquals(WsAboutActivity.class.getName(), lastStarted().getComponent().getClassName());

        // onKeyDown must consume back (return true) and show the exit dialog instead of finishing
        // straight away.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof AppExitDialog && exit.isShowing());
        tap(exit, R.id.dialog_ok);
        assertTrue(a.isFinishing());
    }

    @Test
    public void logSwitchOpensAndClosesEveryLog() {
        SpUtils sp = new SpUtils(app);
        sp.putBoolean(Constant.LAUNCHER_FIRST, false);
        sp.putBoolean(Constant.LOGCAT_SWITCH, true);
        InitFrameActivity a = launch();
        // With the switch on, the native module and all three LogManagerWD classes must be set to
        // the same values, and a native log file must appear in the external documents dir.
        assertEquals(1, UStorageDeviceModule.sdk_switch);
        assertEquals(16777215, com.jni.logmanage.LogManagerWD.LOG_SWITCH);
        assertEquals(16777215, LogManagerWD.LOG_SWITCH);
        assertEquals(16777215, com.valsadex.uirelated.otherabout.logmanage.LogManagerWD.LOG_SWITCH);
        File nativeLog = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "usbcontrolencrypt.log");
        assertTrue(nativeLog.exists());

        sp.putBoolean(Constant.LOGCAT_SWITCH, false);
        // The relaunch must reread the switch and clear these statics itself, since the first
        // launch left them set.
        launch();
        assertEquals(0, UStorageDeviceModule.sdk_switch);
        assertEquals(0, com.jni.logmanage.LogManagerWD.LOG_SWITCH);
        assertEquals(0, LogManagerWD.LOG_SWITCH);
        assertEquals(0, com.valsadex.uirelated.otherabout.logmanage.LogManagerWD.LOG_SWITCH);
    }

    @Test
    public void statusFollowsDeviceNoticesAndAdminPasswordErrorAsksForIt() {
        new SpUtils(app).putBoolean(Constant.LAUNCHER_FIRST, false);
        InitFrameActivity a = launch();
        assertEquals(a.getString(R.string.Init_Frame_NoDevice_Message), text(a, R.id.app_scan_device));

        send("DEVICE_FIND_NOTIFY");
        assertEquals(a.getString(R.string.Init_Frame_Device_Init_Message), text(a, R.id.app_scan_device));

        ErrorInfo other = new ErrorInfo();
        // A code other than the admin one only changes the status text and must not open the
        // password dialog.
        other.setERRCODE(-5);
        app.sendBroadcast(new Intent("DEVICE_REGIST_ERROR_NOTIFY").setPackage(app.getPackageName()).putExtra("DEVICE_REGIST_ERROR_INFO", other));
        idle();
        assertEquals(a.getString(R.string.Init_Frame_Device_Init_Error_Message), text(a, R.id.app_scan_device));
        assertFalse(ShadowDialog.getLatestDialog() instanceof InputAdminPWDDialog);

        ErrorInfo admin = new ErrorInfo();
        // The error code the activity must answer by opening the administrator password dialog.
        admin.setERRCODE(20104030);
        app.sendBroadcast(new Intent("DEVICE_REGIST_ERROR_NOTIFY").setPackage(app.getPackageName()).putExtra("DEVICE_REGIST_ERROR_INFO", admin));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InputAdminPWDDialog);

        send("DEVICE_OFFLINE_NOTIFY");
        assertEquals(a.getString(R.string.Init_Frame_NoDevice_Message), text(a, R.id.app_scan_device));

        // onNewIntent with extra exit=1 switches the status to the safely-remove text.
        a.onNewIntent(new Intent().putExtra("exit", 1));
        assertEquals(a.getString(R.string.App_Title_Safely_Remove), text(a, R.id.app_scan_device));
    }

    @Test
    public void adminPasswordIsRetriedOnTheSamePlugUntilTheDiskTakesItAndTheUnplugIsHeardOnce() {
        // Queued init results are consumed in order, so the first two attempts fail with the
        // admin-password code and the third succeeds.
        DiskHost.reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        EmulatedDisk.initResults.addAll(java.util.Arrays.asList(20104030, 20104030, 0));
        new SpUtils(app).putBoolean(Constant.LAUNCHER_FIRST, false);
        InitFrameActivity a = launch();
        SearchAndRegistHandlerInstance search = SearchAndRegistHandlerInstance.getInstance();
        search.startSearhDeviceList(app);
        UsbDevice disk = EmulatedDisk.usbDevice(false);
        DiskHost.attach(disk, true);
        // waitFor is used here and below because the device search set running above posts its
        // results asynchronously.
        assertTrue(DiskHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputAdminPWDDialog));

        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) first.findViewById(R.id.dialog_edit)).setText("wrong");
        tap(first, R.id.dialog_ok);
        // A new dialog instance must appear after the wrong password, carrying the password-error
        // message on the same plug.
        assertTrue(DiskHost.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing()));
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.App_Admin_Password_Error), ((TextView) again.findViewById(R.id.dialog_message)).getText().toString());

        ((EditText) again.findViewById(R.id.dialog_edit)).setText("admin-pw");
        tap(again, R.id.dialog_ok);
        assertTrue(DiskHost.waitFor(search::ismIsOnline));
        Intent[] home = new Intent[1];
        assertTrue(DiskHost.waitFor(() -> (home[0] = lastStarted()) != null));
        assertEquals(ComplexHomepageActivity.class.getName(), home[0].getComponent().getClassName());
        // The accepted password must be saved as the last registration, under the user name admin.
        UserInfo user = DataBaseManager.getInstance().getmRegistUserDataBaseManager().acceptRegisterInfo2LastTime().getUserInfo();
        assertEquals("admin", user.getmUserName());
        assertEquals("admin-pw", user.getmPassword());

        // After the unplug, online turns false and the status returns to the no-device text;
        // searching is then stopped so it does not run on after the test.
        DiskHost.detach(disk);
        assertTrue(DiskHost.waitFor(() -> !search.ismIsOnline()));
        assertEquals(a.getString(R.string.Init_Frame_NoDevice_Message), text(a, R.id.app_scan_device));
        search.stopSearhDeviceList(app);
    }

    private void send(String action) {
        // Targets the app's own package, then idles so the activity's receiver runs before the
        // caller asserts.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        idle();
    }

    @Test
    public void storagePermissionsAreNotAskedOnThisSdkAndAnyResultGoesOnToTheContactsCheck() {
        new SpUtils(app).putBoolean(Constant.LAUNCHER_FIRST, false);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InitFrameActivity a = launch();
        // Even with both storage permissions denied, the activity reports none missing on this
        // SDK.
        assertTrue(a.checkAllPermissions().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // a cancelled request (no results) still goes on
        a.onRequestPermissionsResult(124, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(ComplexHomepageActivity.class.getName(), lastStarted().getComponent().getClassName());
    }
}
