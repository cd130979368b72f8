/*
 * A single shared instance, made eagerly, that the rest of the app calls to start screens,
 * broadcast state changes and show one blocking progress dialog. Every broadcast goes through
 * sendNotify, which limits it to this app's package and sends it from the application context, so
 * callers need no context. Every screen goes through show, which adds the new-task flag when the
 * caller's context is not an activity. Several entry points are aliases that open the same screen
 * or do nothing.
 */
package com.valsadex.uirelated.otherabout.mainframe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.ErrorInfo;
import com.valsadex.uirelated.WDApplication;
import com.valsadex.uirelated.filenodeopen.audioplay.AudioPlayerActivity;
import com.valsadex.uirelated.functionview.appsystem.about.WsAboutActivity;
import com.valsadex.uirelated.functionview.appsystem.setting.LanguageActivity;
import com.valsadex.uirelated.functionview.appsystem.setting.WsClearCacheActivity;
import com.valsadex.uirelated.functionview.appsystem.setting.WsLoadWebActivity;
import com.valsadex.uirelated.functionview.backupandrestore.activity.BackupDataSettingActivity;
import com.valsadex.uirelated.functionview.backupandrestore.activity.BackupRestoreActivity;
import com.valsadex.uirelated.functionview.camerabackup.CameraBackupActivity;
import com.valsadex.uirelated.functionview.filemanager.dlnalist.DlnaFileListActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.EncryptionPdMange;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.FingerPrintValidationActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.FingerprintGuideActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.PdValidationActivity;
import com.valsadex.uirelated.functionview.guide.SettingAdminPwActivity;
import com.valsadex.uirelated.functionview.upload.UploadSelectTypeActivity;
import com.valsadex.uirelated.maincontrolpage.guidepage.GuidePermissionActivity;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;

/**
 * Opens the app's screens and sends the app's broadcast notices.
 */
public class MainFrameHandleInstance {
    private static final MainFrameHandleInstance sInstance = new MainFrameHandleInstance();
    /**
     * Made by initCenterProgressDialog and tied to that activity. It is shared by every caller, so
     * only one such dialog exists at a time and a later init replaces it.
     */
    private Dialog mCenterProgressDialog;

    public static MainFrameHandleInstance getInstance() {
        // Created when the class loads, so this never returns null and all callers share the
        // progress dialog field.
        return sInstance;
    }

    // ---------------------------------------------------------------- broadcasts

    private void sendNotify(Intent intent) {
        Context context = WDApplication.getInstance();
        // Setting the package makes the broadcast go only to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void sendNotify(String action) {
        sendNotify(new Intent(action));
    }

    /**
     * Each notify method sends a bare action string, and receivers must register for exactly that
     * string; if one side is renamed, the notice silently stops arriving.
     */
    public void sendDeviceFindBoradcastNotify() {
        sendNotify("DEVICE_FIND_NOTIFY");
    }

    public void sendRegistSuccfulBoradcastNotify() {
        sendNotify("DEVICE_REGIST_SUCCFUL_NOTIFY");
    }

    public void sendRegistErrorBoradcastNotify(ErrorInfo errorInfo) {
        // Receivers read the ErrorInfo from the DEVICE_REGIST_ERROR_INFO extra. This putExtra
        // overload compiles only if ErrorInfo is Serializable or Parcelable.
        sendNotify(new Intent("DEVICE_REGIST_ERROR_NOTIFY").putExtra("DEVICE_REGIST_ERROR_INFO", errorInfo));
    }

    public void sendDeviceOfflineBoradcastNotify() {
        sendNotify("DEVICE_OFFLINE_NOTIFY");
    }

    public void sendCardInseatBoradcastNotify() {
        sendNotify("CARD_INSEART_NOTIFY");
    }

    public void sendCardPulloutBoradcastNotify() {
        sendNotify("CARD_PULLOUT_NOTIFY");
    }

    public void sendDiskEncryptBoradcastNotify() {
        sendNotify("DEVICE_USBDISK_ENCRYPT_NOTIFY");
    }

    public void sendDiskErrorBoradcastNotify() {
        sendNotify("DEVICE_DISK_ERROR_NOTIFY");
    }

    public void sendDiskNoneBoradcastNotify() {
        sendNotify("DISK_NONE_NOTIFY");
    }

    public void sendDiskOfflineBoradcastNotify() {
        sendNotify("DISK_OFFLINE_NOTIFY");
    }

    public void sendRequestStoragePermissionNotify() {
        sendNotify("REQUEST_STORAGE_PERMISSION");
    }

    public void sendLanguageChangeNotify() {
        sendNotify("LANGUAGE_CHANGE_NOTIFY");
    }

    // ---------------------------------------------------------------- progress dialog

    public void initCenterProgressDialog(Activity activity) {
        mCenterProgressDialog = new Dialog(activity, R.style.wdDialog);
        // The content is only a spinner and the dialog cannot be cancelled, so it stays until
        // showCenterProgressDialog(false) is called.
        mCenterProgressDialog.setContentView(new ProgressBar(activity));
        mCenterProgressDialog.setCancelable(false);
    }

    public void showCenterProgressDialog(boolean show) {
        // Before init there is no dialog, and both showing and hiding are skipped without notice.
        if (mCenterProgressDialog == null) {
            return;
        }
        if (show) {
            mCenterProgressDialog.show();
        } else {
            mCenterProgressDialog.dismiss();
        }
    }

    // ---------------------------------------------------------------- screens

    private void show(Context context, Class<?> cls) {
        show(context, new Intent(context, cls));
    }

    private void show(Context context, Intent intent) {
        // Starting an activity from a non-activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or the system refuses the start; an activity context keeps the
        // new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void showComplexHomepageActivity(Context context) {
        // Every home page entry point ends here, so changing this target changes all three.
        show(context, ComplexHomepageActivity.class);
    }

    /** The easy and the fingerprint home pages are the one home page. */
    public void showEasyHomepageActivity(Context context) {
        showComplexHomepageActivity(context);
    }

    public void showFingerprintHomepage(Context context) {
        showComplexHomepageActivity(context);
    }

    public void showGuidePermissionActivity(Context context) {
        show(context, GuidePermissionActivity.class);
    }

    public void showWsAboutCVActivity(Context context) {
        show(context, WsAboutActivity.class);
    }

    public void showWsClearCacheCVActivity(Context context) {
        show(context, WsClearCacheActivity.class);
    }

    public void showLanguageActivity(Context context) {
        show(context, LanguageActivity.class);
    }

    /** isNetUrl is false for the app's own pages in its assets, the only ones shown. */
    public void showWsLoadWebActivity(Context context, boolean isNetUrl, String url, boolean isPrivacy) {
        // isNetUrl is not put into the intent, so the web screen receives only the url and the
        // privacy flag.
        show(context, new Intent(context, WsLoadWebActivity.class).putExtra(WsLoadWebActivity.URL, url).putExtra(WsLoadWebActivity.IS_PRIVACY, isPrivacy));
    }

    public void showUploadSelectTypeActivity(Context context) {
        show(context, UploadSelectTypeActivity.class);
    }

    /** Wi-Fi, format and remote screens belong to Wi-Fi disks (device type 1), which are not switched on. */
    public void showWsWifiSettingCVActivity(Context context) {
    }

    public void showWsFormatActivity(Context context) {
    }

    public void showOpenRemoteActivity(Context context) {
    }

    /** The photo, video, music or document list of the disk (type: grid position 0-3). */
    public void showDlnaFileManagerAvtivity(Context context, int type) {
        // type travels unchanged in the FILE_TYPE extra, so grid position 2 opens the music list.
        show(context, new Intent(context, DlnaFileListActivity.class).putExtra("FILE_TYPE", type));
    }

    /** isNewPlay: play the songs set in MusicPlayerInstance from its current index; else show what plays */
    public void showAudioPlayActivity(Context context, boolean isNewPlay) {
        // The flag travels in the isNewPlay extra and is the only input the player screen gets
        // from here.
        show(context, new Intent(context, AudioPlayerActivity.class).putExtra("isNewPlay", isNewPlay));
    }

    public void sendAlbumNoBackupNumberNotify(int number) {
        // Sent with the count in the ALBUM_NOBACKUP_NUMBER extra and, like every other notice,
        // limited to this package.
        sendNotify(new Intent("ALBUM_NOBACKUP_NUMBER_NOTIFY").putExtra("ALBUM_NOBACKUP_NUMBER", number));
    }

    /**
     * One screen serves auto backup, contacts backup and restore: the MODE extra picks which one,
     * and AUTO is true only when showAutoBackupActivity passes it through.
     */
    private void showBackupRestoreActivity(Context context, int mode, boolean auto) {
        show(context, new Intent(context, BackupRestoreActivity.class)
                .putExtra(BackupRestoreActivity.MODE, mode).putExtra(BackupRestoreActivity.AUTO, auto));
    }

    public void showAutoBackupActivity(Context context, boolean auto) {
        // Only this mode takes auto from the caller; the other two always pass false.
        showBackupRestoreActivity(context, BackupRestoreActivity.MODE_AUTO, auto);
    }

    public void showContactsBackupActivity(Context context) {
        showBackupRestoreActivity(context, BackupRestoreActivity.MODE_CONTACTS, false);
    }

    public void showRestoreActivity(Context context) {
        showBackupRestoreActivity(context, BackupRestoreActivity.MODE_RESTORE, false);
    }

    public void showCameraBackupActivity(Context context) {
        show(context, CameraBackupActivity.class);
    }

    public void showBackupDataSettingActivity(Context context) {
        show(context, BackupDataSettingActivity.class);
    }

    /** The password unlock; model is its "PdValidation" extra (1: the home page's login, Back refused). */
    public void showDecryptionActivity(Context context, int model) {
        // Shorthand for the three-argument form with biometrics off.
        showDecryptionActivity(context, model, false);
    }

    /** showBiometric: offer the phone's biometrics when they are on and a password is saved. */
    public void showDecryptionActivity(Context context, int model, boolean showBiometric) {
        show(context, new Intent(context, PdValidationActivity.class)
                .putExtra("PdValidation", model).putExtra("SHOW_BIOMETRIC", showBiometric));
    }

    /** The password input of an encrypted disk that went locked: it unlocks and comes back (neither login nor partition). */
    public void showInputEncrptyPwdActivity(Context context, int model) {
        // Setting LOGIN_SUSS_RETURN to 0 before opening the password screen makes a successful
        // unlock match neither LOGIN_TAG nor PARTION_TAG. The field is static, so it stays 0 for
        // later unlocks until another flow sets it.
        FunctionSwitch.LOGIN_SUSS_RETURN = 0;
        showDecryptionActivity(context, model, false);
    }

    /** hideBack 1: no back button, Back refused, a match goes to the home page. */
    public void showFingerPrintValidationActivity(Context context, int hideBack) {
        // hideBack travels as the int extra FingerPrintValidation.
        show(context, new Intent(context, FingerPrintValidationActivity.class)
                .putExtra("FingerPrintValidation", hideBack));
    }

    public void showFingerprintGuideActivity(Context context, boolean isFirst) {
        // isFirst travels as the boolean extra isFirst, the same key used for the administrator
        // password screen.
        show(context, new Intent(context, FingerprintGuideActivity.class)
                .putExtra("isFirst", isFirst));
    }

    public void showSettingAdminPwActivity(Context context, boolean isFirst) {
        show(context, new Intent(context, SettingAdminPwActivity.class).putExtra("isFirst", isFirst));
    }

    /** The guide of a disk without a password: setting its administrator password. */
    public void showGuideActivity(Context context, boolean isFirst) {
        // Passes isFirst through unchanged.
        showSettingAdminPwActivity(context, isFirst);
    }

    /** The encrypted disk's page named by action ("UNLOCK": its password unlock). */
    public void showEncryptionPdMangeActivity(Context context, String action) {
        // action goes into the INTENT_ACTION extra exactly as given.
        show(context, new Intent(context, EncryptionPdMange.class)
                .putExtra("INTENT_ACTION", action));
    }
}
