/*
 * Startup screen that decides, on each launch, whether the user sees a first-launch notice, a
 * storage or contacts permission step, an unlock step for an encrypted disk, or a home screen. A
 * main-thread Handler takes both internal messages and the messages from dialogs that are given
 * it, and a receiver registered in onCreate and unregistered in onDestroy turns device broadcasts
 * into status-view changes and navigation. The permission path runs checkPermission, then the
 * all-files settings screen or a runtime request, then onActivityResult or
 * onRequestPermissionsResult, then showGuidePermission, then initData, which posts GOTO_HOMEPAGE
 * after 200 ms. Shared state lives in static Constant and FunctionSwitch fields and in SpUtils
 * preferences, and the Wi-Fi auto-connect and biometric unlock paths also read and write it.
 */
package com.valsadex.uirelated.maincontrolpage.maininitframe;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.logicrelated.function.wifimanager.IWifi;
import com.valsadex.logicrelated.function.wifimanager.IWifiManager;
import com.valsadex.logicrelated.function.wifimanager.OnWifiChangeListener;
import com.valsadex.logicrelated.function.wifimanager.WifiManager;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.SearchAndRegistHandlerInstance;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.ErrorInfo;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.RegistUserDeviceInfo;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.UserInfo;
import com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd.localpermission.SystemUtil;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.WDApplication;
import com.valsadex.uirelated.biometric.BiometricPromptManager;
import com.valsadex.uirelated.maincontrolpage.guidepage.PhotoPermissionActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.dialog.AppExitDialog;
import com.valsadex.uirelated.otherabout.dialog.GeneralContentDialog;
import com.valsadex.uirelated.otherabout.dialog.GeneralDialog;
import com.valsadex.uirelated.otherabout.dialog.InputAdminPWDDialog;
import com.valsadex.uirelated.otherabout.dialog.UserNoticeDialog;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.valsadex.usbcontrolencrypt.usbcontrolmanager.UsbControlDeviceManager;
import com.jni.UStorageDeviceModule;
import com.jni.logmanage.LogManagerWD;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the about icon and as the Wi-Fi scan listener for the
 * auto-connect path, so both callbacks arrive on this instance.
 */
public class InitFrameActivity extends AppCompatActivity implements View.OnClickListener, OnWifiChangeListener {
    private TextView mScanDevice, mScanDeviceStatus;
    private ImageView mFindDevice, mAbout;
    private BiometricPromptManager mManager;
    /**
     * Passed to InputAdminPWDDialog so it can tell the first admin-password prompt from later
     * ones, and set to false after the first show.
     */
    private boolean mShowInputPwdIsFirst = true;
    /**
     * Registered in onCreate, and the callback ignores the ActivityResult, so returning from
     * PhotoPermissionActivity always continues into checkPermission, which checks the real
     * permission state again.
     */
    private ActivityResultLauncher<Intent> mPhotoPermissionLauncher;

    /**
     * Shared by the OTG prompt broadcast and changeLanguage, which replaces it, so at most one
     * instance is kept and reused.
     */
    private GeneralDialog generalDialog;

    private SpUtils spUtils;
    /**
     * Message code that makes the handler open the home screen and finish; initData posts it with
     * a delay.
     */
    private static final int GOTO_HOMEPAGE = 0;
    private UserNoticeDialog userNoticeDialog;
    //检查权限相关
    private String[] needRequestPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    /**
     * Holds the denied storage permissions from the latest checkAllPermissions call, and
     * onRequestPermissionsResult matches grant results against it, so it must be set before
     * requestPermissions is called.
     */
    private ArrayList<String> needRPDatas;
    /**
     * Request code for runtime storage permission requests; onRequestPermissionsResult ignores any
     * other code.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Created during field setup on the thread building the activity, so it uses the main looper,
     * and its messages may touch views directly. It overrides dispatchMessage, so every message
     * goes through the switch below.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            switch (msg.what) {
                case GOTO_HOMEPAGE:
                    if (FunctionSwitch.APP_EASY_MODE) {
                        MainFrameHandleInstance.getInstance().showEasyHomepageActivity(InitFrameActivity.this);
                    } else {
                        MainFrameHandleInstance.getInstance().showComplexHomepageActivity(InitFrameActivity.this);
                    }

                    // Finishing after starting the home screen removes this startup screen from
                    // the back stack.
                    finish();
                    break;
                // Sent by onCreate whenever the first-launch flag is already false, so on later
                // launches the app skips the permission walk and goes straight to initData.
                case 125://用户须知已同意，直接初始化
                    spUtils.putBoolean(Constant.LAUNCHER_FIRST, false);
                    WDApplication.getInstance().init();
                    initData();
                    break;
                case 210:
                    resetDevice();
                    break;
                // With arg1 1 the device registration is treated as OTG; with arg1 2 the
                // first-launch flag is cleared and the permission walk starts. Any other arg1 does
                // nothing.
                case 2200://用户须知弹框的按钮结果
                    if (msg.arg1 == 1) {
                        SearchAndRegistHandlerInstance.getInstance().deviceRegistSuccfulIsOtg();
                    } else if (msg.arg1 == 2) {
                        spUtils.putBoolean(Constant.LAUNCHER_FIRST, false);
                        WDApplication.getInstance().init();
                        checkPermission();
                    }
                    break;
                case 2201://设备移除
                    // With arg1 1 only the status views are reset; with arg1 2 the whole app
                    // process is killed at once, with no further lifecycle callbacks.
                    if (msg.arg1 == 1) {
                        offlineHandler();
                    } else if (msg.arg1 == 2) {
                        Process.killProcess(Process.myPid());
                    }
                    break;
            }

        }
    };

    /**
     * Request code for the all-files access settings screen opened in checkPermission and matched
     * in onActivityResult.
     */
    private final int REQUEST_CODE = 120;

    private void resetDevice() {
    }

    /**
     * Final step of the startup path: it prepares the temp cache directory and caches the
     * localized copy label in a static field before the delayed GOTO_HOMEPAGE message leaves this
     * screen.
     */
    private void initData() {
        WDApplication.getInstance().createTempCacheDir();
        Constant.EXIST_COPY = Strings.getString(R.string.Transfer_File_Operation_Copy_Field, InitFrameActivity.this);//复制选项 暂存的选项内容


        mHandler.sendEmptyMessageDelayed(GOTO_HOMEPAGE, 200);
    }

    private void initListener() {
        mAbout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_frame);
        SystemUtil.setStatusBarColor(this);
        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why it sits in onCreate ahead of any launch call.
        mPhotoPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        spUtils.putBoolean(Constant.LAUNCHER_FIRST, false);
                        WDApplication.getInstance().init();
                        checkPermission();
                    }
                });
        // iniView creates spUtils, so it has to run before setLogSwitch and before the
        // LAUNCHER_FIRST read below, both of which use it.
        iniView();

        setLogSwitch();
        initListener();
        registerBoadcastReceiverHandle();

        // The default of true means a fresh install, with no stored flag, sees the user notice
        // first; the flag is written false only after the notice or permission flow continues.
        if (spUtils.getBoolean(Constant.LAUNCHER_FIRST, true)) {
            // The dialog is created lazily and only shown when not already visible, so it is never
            // stacked twice.
            if(userNoticeDialog == null){
                userNoticeDialog = new UserNoticeDialog(this,mHandler);
            }

            if(!userNoticeDialog.isShowing()){
                userNoticeDialog.show();
            }

        } else {
            mHandler.sendEmptyMessage(125);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is set by showUnlock(true) or cleared elsewhere. It is cleared before
        // prompting, so later resumes do not prompt again unless a new showUnlock(true) sets it,
        // and a disk already logged in skips the prompt.
        if (Constant.isShowUnlockActivity) {
            FingerprintIdentify instance = FingerprintIdentify.getInstance();
            boolean isLogin = instance.isLogin();
            if (!isLogin) {
                Constant.isShowUnlockActivity = false;
                passwordAuthentication();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity and keep calling into its views.
        unregisterReceiver(mRegisterBroadcastReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An "exit" extra of 1 switches the status views to the safely-removed texts; a missing
        // extra reads as 0 and is only logged.
        int exit = intent.getIntExtra("exit", 0);
        if (exit == 1) {
            mFindDevice.setImageResource(R.drawable.ic_search_device);
            mScanDevice.setTextColor(getResources().getColor(R.color.apptextblack));
            mScanDeviceStatus.setTextColor(getResources().getColor(R.color.apptextblack2));
            mScanDevice.setText(Strings.getString(R.string.App_Title_Safely_Remove, InitFrameActivity.this));
            mScanDeviceStatus.setText(Strings.getString(R.string.App_Title_Safely_Remove2, InitFrameActivity.this));
            LogWD.writeMsg(this, 8, "安全退出");
        } else {
            LogWD.writeMsg(this, 8, "onNewIntent");
        }

    }

    /**
     * Binds the status views and sets the no-device texts, and also creates spUtils and the
     * biometric manager that later methods use.
     */
    private void iniView() {
        mScanDevice = findViewById(R.id.app_scan_device);
        mScanDeviceStatus = findViewById(R.id.app_scan_device_status);
        mFindDevice = findViewById(R.id.app_find_device);
        mAbout = findViewById(R.id.app_init_about);

        mScanDevice.setText(Strings.getString(R.string.Init_Frame_NoDevice_Message, InitFrameActivity.this));
        mScanDeviceStatus.setText(Strings.getString(R.string.Init_Frame_NoDevice_Tip_Message, InitFrameActivity.this));
        spUtils = new SpUtils(this);
        mManager = BiometricPromptManager.from(this);

    }

    @Override
    public void onClick(View view) {
        // Only the about icon is given this listener in initListener, so this id check is the
        // single case handled.
        if (view.getId() == R.id.app_init_about) {
            //打开关于页面
            MainFrameHandleInstance.getInstance().showWsAboutCVActivity(this);
        }
    }

    /** 启动权限检查或弹框询问 */
    private void showCheckPermissionDialog(){
        //android 11
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // On Android 11 and later, missing all-files access sends the user to
            // PhotoPermissionActivity first, and its result callback then runs checkPermission.
            if(!Environment.isExternalStorageManager()){
                Intent intent = new Intent(this, PhotoPermissionActivity.class);
                mPhotoPermissionLauncher.launch(intent);
            }else{
                checkPermission();
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// android 6-10
            //判断是否有权限
            needRPDatas = checkAllPermissions();
            if (needRPDatas.size() > 0) {
                Intent intent = new Intent(this, PhotoPermissionActivity.class);
                mPhotoPermissionLauncher.launch(intent);
            }else{
                checkPermission();
            }
        }
    }

    /**  检查权限 */
    private void checkPermission(){
        // On Android 11 and later, all-files access is checked first, then any runtime storage
        // permissions, and only when both are in place does the flow reach showGuidePermission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){//android 11 需要全部权限
            if(!Environment.isExternalStorageManager()){
                //请求全部权限
                Intent intentStorage = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package URI makes the settings screen open on this app's own all-files
                // access toggle, and the result comes back in onActivityResult with REQUEST_CODE.
                Uri uri =Uri.parse("package:" + getPackageName());
                intentStorage.setData(uri);
                startActivityForResult(intentStorage, REQUEST_CODE);
            }else{
                //判断是否有权限
                needRPDatas = checkAllPermissions();
                if(needRPDatas.size() == 0){
                    showGuidePermission();
                }else{
                    // Passing an array sized to the list makes toArray fill it in place, so the
                    // request holds exactly the denied permissions.
                    String[] temPermissions = new String[needRPDatas.size()];
                    requestPermissions(needRPDatas.toArray(temPermissions),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }

            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){// android 6-10
            //判断是否有权限
            needRPDatas = checkAllPermissions();
            if(needRPDatas.size() == 0){
                showGuidePermission();
            }else{
                String[] temPermissions = new String[needRPDatas.size()];
                requestPermissions(needRPDatas.toArray(temPermissions),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }

        }else{//6以下不需要申请
            // Below Android 6 permissions are granted at install, so no runtime request is made.
            showGuidePermission();
        }
    }

    /** 显示引导权限页面 */
    private void showGuidePermission() {
        // 通讯录读写权限均已授予则初始化，否则进入权限引导页
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            // Both contacts permissions granted is the only path into initData from the permission
            // flow; if either is missing the permission guide screen is opened and this screen is
            // finished.
            initData();
        } else {
            // 有权限没有通过，需要弹框授权
            MainFrameHandleInstance.getInstance().showGuidePermissionActivity(this);
            finish();
        }
    }

    /**
     *  返回尚未授予的存储权限列表
     */
    public ArrayList<String> checkAllPermissions(){
        // Below Android 12 the list checks read and write external storage; from Android 12 on it
        // is empty, so the method returns an empty list there. For example, on Android 10 with
        // read denied and write granted it returns only READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            needRequestPermissions = new String[]{ android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
        } else {
            needRequestPermissions = new String[]{};
        }


        // This local list shadows the field; callers assign the returned list to the field
        // themselves.
        ArrayList<String> needRPDatas = new ArrayList<>();
        for (String permission : needRequestPermissions) {
            // The String overload returns true when the permission is denied, so the list collects
            // denied permissions only.
            if (checkPermission(permission)){
                needRPDatas.add(permission);
            }
        }

        return needRPDatas;
    }


    /**
     * Context.checkSelfPermission exists from Android 6, and every caller of checkAllPermissions
     * here sits behind an Android 6 or later check.
     */
    private boolean checkPermission(String permission){
        return this.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for permissions listed in needRPDatas count, and the scan stops at the
        // first denial. For example, permissions [READ, WRITE] with results [GRANTED, DENIED] set
        // isAllGranted false at index 1. Both outcomes call showGuidePermission, so the contacts
        // check there decides the next screen.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            boolean isAllGranted = true;
            //循环遍历授权结果
            for(int i =0; i < permissions.length; i++){
                String  permissionName = permissions[i];
                if(!isAllGranted){
                    break;
                }
                for(String temRP:needRPDatas){
                    if(permissionName.equals(temRP)){
                        if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                            isAllGranted =false;
                            break;
                        }
                    }
                }
            }
            //授权结果集是否全部为PERMISSION_GRANTED
            if (isAllGranted) {
                showGuidePermission();
            } else {//申请失败
                showGuidePermission();
            }
        }
    }

    //从所有文件访问权限设置页返回后继续检查权限
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the all-files settings return is handled here. If the user comes back without
        // granting access on Android 11 or later, nothing more happens and the screen stays as it
        // is.
        if(requestCode == REQUEST_CODE){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                if(Environment.isExternalStorageManager()){
                    //判断是否有权限
                    needRPDatas = checkAllPermissions();
                    if(needRPDatas.size() == 0){
                        showGuidePermission();
                    }else{
                        String[] temPermissions = new String[needRPDatas.size()];
                        requestPermissions(needRPDatas.toArray(temPermissions),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }
                }
            }
        }
    }


    /**
     * 功能描述：注册广播的内部类处理
     */
    private InitFrameRegisterReceiver mRegisterBroadcastReceiver = null;

    /**
     * Nine actions go to a single receiver, which runs its onReceive on the main thread, so its
     * handlers can update views directly.
     */
    public void registerBoadcastReceiverHandle(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LANGUAGE_CHANGE_NOTIFY");
        intentFilter.addAction("DEVICE_FIND_NOTIFY");
        intentFilter.addAction("DEVICE_REGIST_SUCCFUL_NOTIFY");
        intentFilter.addAction("DEVICE_REGIST_ERROR_NOTIFY");
        intentFilter.addAction("DEVICE_OFFLINE_NOTIFY");
        intentFilter.addAction("DEVICE_CHANGE_NOTIFY");
        intentFilter.addAction("DEVICE_DISK_ERROR_NOTIFY");
        intentFilter.addAction("DISK_NONE_NOTIFY");
        intentFilter.addAction("OTG_DEVICE_PROMPT_NOTIFY");
        // The receiver is stored in a field so onDestroy can unregister the same instance.
        mRegisterBroadcastReceiver = new InitFrameRegisterReceiver();
        // 高版本系统注册Receiver需指定可见性
        ContextCompat.registerReceiver(this, mRegisterBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Replaces the shared OTG dialog so the next OTG prompt reuses an instance built after the
     * language change; nothing is shown here.
     */
    private void changeLanguage() {
        generalDialog = null;
        generalDialog = new GeneralDialog(InitFrameActivity.this, R.style.wdDialog, mHandler, R.string.App_Otg_Device_Prompt, 1);
    }

    private void showDiskErrorDialog() {
        // The local variable shadows the generalDialog field, so the shared OTG dialog is left
        // untouched.
        GeneralContentDialog generalDialog = new GeneralContentDialog(this, mHandler, R.string.App_Notice_Warning,
                R.string.App_Disk_Error_Info, 1);
        // The error dialog can only be closed through its own controls, not by tapping outside.
        generalDialog.setCanceledOnTouchOutside(false);
        generalDialog.show();
        // The title view is fetched from the dialog after show() and recolored with the app's
        // top-bar color.
        generalDialog.getmDialogTitle().setTextColor(getResources().getColor(R.color.apptopbgcolor));
    }

    /**
     * 功能描述：发现新设备
     */
    private void findDeviceHandler() {
        // Switches the status area to the device-found icon and highlighted texts while
        // registration runs.
        mFindDevice.setImageResource(R.drawable.ic_device_insert);
        mScanDevice.setText(Strings.getString(R.string.Init_Frame_Device_Init_Message, InitFrameActivity.this));
        mScanDevice.setTextColor(getResources().getColor(R.color.apptakeaction));
        mScanDeviceStatus.setText(Strings.getString(R.string.Init_Frame_Device_Init_Tip_Message, InitFrameActivity.this));
        mScanDeviceStatus.setTextColor(getResources().getColor(R.color.apptakeaction));
    }

    /**
     * 功能描述：注册成功
     */
    private void registSuccfulHandler() {

        // Vendor 7 encrypted disks are handled here on the UI thread; every other disk goes
        // through the permission check and then gotoHomePage.
        if (FingerprintIdentify.getInstance().isIsEncryptionDisk() && FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 7) {
            FingerprintIdentify instance = FingerprintIdentify.getInstance();
            int code = instance.checkHasPd();
            LogWD.writeMsg(this, 8, "是否有密码 code：" + code);
            // A checkHasPd code of 0 is treated as no password set, and the permission guide
            // screen opens next.
            if (code == 0) {//未设置密码
                MainFrameHandleInstance.getInstance().showGuidePermissionActivity(this);
                finish();
            } else {//已设置密码
                // With the stored USE_FINGERPRINT preference on, biometric unlock is tried;
                // otherwise the unlock page opens with the resume flag false, so onResume will not
                // prompt again.
                if (spUtils.getBoolean("USE_FINGERPRINT", false)) {
                    passwordAuthentication();
                } else {
                    showUnlock(false);
                }
            }
        } else {//判断是否要申请权限
            // On Android 6 and later, denied storage permissions send the user to the permission
            // guide instead of home; from Android 12 on checkAllPermissions is empty, so this
            // always goes home.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                needRPDatas = checkAllPermissions();
                if(needRPDatas.size()>0){
                    MainFrameHandleInstance.getInstance().showGuidePermissionActivity(this);
                    finish();
                }else{
                    gotoHomePage();
                }
            }else{
                gotoHomePage();
            }

        }

    }


    private void gotoHomePage() {
        // The routing runs on a new thread, so the disk queries checkHasPd and isLogin are made
        // off the UI thread; this screen is not finished here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogWD.writeMsg(this, 8, "gotoHomePage()");

                // Without stored registration info the device is opened on the easy or complex
                // home without any login, as the log text for this branch says.
                if (SearchAndRegistHandlerInstance.getInstance().getmRegistUserDeviceInfo() != null) {
                    SearchAndRegistHandlerInstance.getInstance().getmRegistUserDeviceInfo().getDeviceInfoBean();

                    // Fingerprint or encryption disks branch on whether a password is set and
                    // whether the user is logged in. An encryption disk that is not logged in goes
                    // to decryption, with LOGIN_SUSS_RETURN set first so that screen knows where
                    // to return.
                    if (FingerprintIdentify.getInstance().isIsFingerprintDisk() || FingerprintIdentify.getInstance().isIsEncryptionDisk()) {//加密盘
                        LogWD.writeMsg(this, 8, "加密盘插入");
                        int checkHasPd = FingerprintIdentify.getInstance().checkHasPd();
                        if (checkHasPd == 0) {//未设置密码
                            LogWD.writeMsg(this, 8, "加密盘未加密");
                            if (FingerprintIdentify.getInstance().isIsEncryptionDisk()) {//加密盘
                                //显示加密设备
                                MainFrameHandleInstance.getInstance().showComplexHomepageActivity(InitFrameActivity.this);
                            } else {
                                int maxDiskNumber = FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber();
                                // With no password, a fingerprint disk opens its home directly
                                // only when the max disk number is 1; otherwise the guide screen
                                // opens.
                                if (maxDiskNumber == 1) {
                                    // 只插入一个加密盘
                                    MainFrameHandleInstance.getInstance().showFingerprintHomepage(InitFrameActivity.this);
                                } else {
                                    MainFrameHandleInstance.getInstance().showGuideActivity(InitFrameActivity.this, true);
                                }
                            }

                        } else {//已设置密码
                            LogWD.writeMsg(this, 8, "加密盘已加密");
                            boolean isLogin = FingerprintIdentify.getInstance().isLogin();
                            if (isLogin) {//已解密
                                LogWD.writeMsg(this, 8, "加密盘已解密");
                                if (FingerprintIdentify.getInstance().isIsEncryptionDisk()) {//加密盘
                                    //显示加密设备
                                    MainFrameHandleInstance.getInstance().showComplexHomepageActivity(InitFrameActivity.this);
                                } else {
                                    MainFrameHandleInstance.getInstance().showFingerprintHomepage(InitFrameActivity.this);
                                }

                            } else {//未解密
                                LogWD.writeMsg(this, 8, "加密盘未解密");
                                if (FingerprintIdentify.getInstance().isIsEncryptionDisk()) {//加密盘
                                    FunctionSwitch.LOGIN_SUSS_RETURN = FunctionSwitch.LOGIN_TAG;
                                    MainFrameHandleInstance.getInstance().showDecryptionActivity(InitFrameActivity.this, 1);

                                } else {
                                    MainFrameHandleInstance.getInstance().showFingerprintHomepage(InitFrameActivity.this);
                                }
                            }
                        }
                    } else {
                        LogWD.writeMsg(this, 8, "不是加密盘插入");
                        if (FunctionSwitch.APP_EASY_MODE) {
                            MainFrameHandleInstance.getInstance().showEasyHomepageActivity(InitFrameActivity.this);
                        } else {
                            MainFrameHandleInstance.getInstance().showComplexHomepageActivity(InitFrameActivity.this);
                        }
                    }

                } else {
                    LogWD.writeMsg(this, 8, "无需登录先进主页的设备  u-hub");
                    if (FunctionSwitch.APP_EASY_MODE) {
                        MainFrameHandleInstance.getInstance().showEasyHomepageActivity(InitFrameActivity.this);
                    } else {
                        MainFrameHandleInstance.getInstance().showComplexHomepageActivity(InitFrameActivity.this);
                    }
                }

            }
        }).start();
    }


    /**
     * 功能描述：注册失败
     *
     * @param errorInfo：返回错误码
     */
    private void registErrorHandler(ErrorInfo errorInfo) {
        // The status views are reset to the no-device look before any error prompt, so a failed
        // registration leaves no device shown.
        mFindDevice.setImageResource(R.drawable.ic_search_device);
        mScanDevice.setText(Strings.getString(R.string.Init_Frame_Device_Init_Error_Message, InitFrameActivity.this));
        mScanDeviceStatus.setText(Strings.getString(R.string.Init_Frame_NoDevice_Tip_Message, InitFrameActivity.this));
        mScanDevice.setTextColor(getResources().getColor(R.color.apptextblack));
        mScanDeviceStatus.setTextColor(getResources().getColor(R.color.apptextblack2));
        // Only error code 20104030 leads to the admin-password dialog; every other code just
        // resets the status views.
        if (errorInfo.getERRCODE() == 20104030) {//让用户输入管理员密码
            showInputAdminDialog();
        }
    }

    /**
     * 功能描述：返回键弹出退出弹框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by the exit dialog, so it never finishes this activity
        // directly; all other keys keep their default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog appExitDialog = new AppExitDialog(this, R.style.wdDialog);
                appExitDialog.setCanceledOnTouchOutside(false);
                appExitDialog.show();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 功能描述：显示管理员登录弹框
     */
    private void showInputAdminDialog() {
        // The flag passed in is true only for the first prompt shown by this activity instance.
        InputAdminPWDDialog inputAdminPWDDialog = new InputAdminPWDDialog(InitFrameActivity.this, mShowInputPwdIsFirst);
        inputAdminPWDDialog.setCanceledOnTouchOutside(false);
        inputAdminPWDDialog.show();
        mShowInputPwdIsFirst = false;
    }

    /**
     * 功能描述：设备变更为离线
     */
    private void offlineHandler() {
        // Restores the no-device icon, texts and colors, matching the state iniView sets up at
        // start.
        mFindDevice.setImageResource(R.drawable.ic_search_device);
        mScanDevice.setText(Strings.getString(R.string.Init_Frame_NoDevice_Message, InitFrameActivity.this));
        mScanDeviceStatus.setText(Strings.getString(R.string.Init_Frame_NoDevice_Tip_Message, InitFrameActivity.this));
        mScanDevice.setTextColor(getResources().getColor(R.color.apptextblack));
        mScanDeviceStatus.setTextColor(getResources().getColor(R.color.apptextblack2));
    }

    /**
     * Maps each registered action to a handler; actions not listed fall through the switch and
     * only get logged.
     */
    private class InitFrameRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
            switch (action) {
                case "DEVICE_FIND_NOTIFY":
                    findDeviceHandler();
                    break;
                case "DEVICE_REGIST_SUCCFUL_NOTIFY":
                    registSuccfulHandler();
                    break;
                case "DEVICE_REGIST_ERROR_NOTIFY":
                    // The error extra is read as a Serializable ErrorInfo and handed straight to
                    // registErrorHandler.
                    ErrorInfo errorInfo = (ErrorInfo) intent.getSerializableExtra("DEVICE_REGIST_ERROR_INFO");
                    registErrorHandler(errorInfo);
                    break;
                case "DEVICE_CHANGE_NOTIFY":
                    UtilTools.showToast(InitFrameActivity.this,"设备切换");
                    break;
                case "DEVICE_OFFLINE_NOTIFY":
                    offlineHandler();
                    // Clearing the flag stops the next onResume from starting an unlock prompt for
                    // a device that is gone.
                    Constant.isShowUnlockActivity = false;
                    break;
                case "LANGUAGE_CHANGE_NOTIFY":
                    changeLanguage();
                    break;
                case "DISK_NONE_NOTIFY":
                    // The title comes from another library's app-name string, while the content
                    // comes from this app's strings.
                    String title = Strings.getString(com.norelsys.nsotglib.R.string.app_name, InitFrameActivity.this);
                    String content = Strings.getString(R.string.App_Device_Disk_None, InitFrameActivity.this);
                    UtilTools.sendNotification(InitFrameActivity.this,InitFrameActivity.class,title,content);
                    // After the no-disk notification, the same routing as a successful
                    // registration runs.
                    registSuccfulHandler();
                    break;
                case "DEVICE_DISK_ERROR_NOTIFY":
                    showDiskErrorDialog();
                    break;
                case "OTG_DEVICE_PROMPT_NOTIFY":
                    // The dialog is created lazily and made non-cancelable, and the isShowing
                    // check keeps repeated broadcasts from stacking it.
                    if (generalDialog == null) {
                        generalDialog = new GeneralDialog(InitFrameActivity.this, R.style.wdDialog, mHandler, R.string.App_Otg_Device_Prompt, 1);
                        generalDialog.setCancelable(false);
                    }
                    if (!generalDialog.isShowing()) {
                        generalDialog.show();
                    }
                    break;
            }
        }
    }
    /**
     * Gate read by onWifiChanged: scans lead to a connect attempt only while it is true, and
     * autoConnectWifi sets it false once a scan lacks the target network.
     */
    boolean isFirst = true;
    /**
     * Uses the last stored registration to decide between logging in at once and waiting for Wi-Fi
     * scans. CONNECT_WIFI_KEY1 is overwritten only when device and user info exist; otherwise the
     * value it already holds is used.
     */
    private void initWifiAutoConnect() {
        //1.获取上次注册的设备信息
        RegistUserDeviceInfo  registUserDeviceInfo = DataBaseManager.getInstance().getmRegistUserDataBaseManager().acceptRegisterInfo2LastTime();
        if(registUserDeviceInfo != null && registUserDeviceInfo.getDeviceInfoBean() != null && registUserDeviceInfo.getUserInfo() != null){
            DeviceInfoBean deviceInfoBean = registUserDeviceInfo.getDeviceInfoBean();
            Constant.CONNECT_WIFI_KEY1 = deviceInfoBean.getmDeviceSSID();

            //2.判断是否已连接
            String wifiId = UtilTools.acceptCurrentWifiId(this);
            LogWD.writeMsg(this, 8, "当前wifi：" + wifiId);

            // The match is a substring test, not equality, so any current Wi-Fi id that contains
            // the stored SSID counts as connected and login starts right away.
            if(!TextUtils.isEmpty(wifiId) && wifiId.contains(Constant.CONNECT_WIFI_KEY1)){
                UserInfo userInfo = registUserDeviceInfo.getUserInfo();
                SearchAndRegistHandlerInstance.getInstance().startRgistLogin(deviceInfoBean,userInfo);
            }else{
                //自动连接wifi
                LogWD.writeMsg(this, 8, "需要自动连接wifi()");
                //需要判断GPS是否打开
                boolean gpsopen = UtilTools.isGpsOpen(this);
                LogWD.writeMsg(this, 8, "Gps是否打开： " + gpsopen);
                // Location is switched on before listening, and the result of that request is not
                // checked.
                if(!gpsopen){
                    UtilTools.openGPS(true,this);
                }
                LogWD.writeMsg(this, 8, "注册wifi监听");
                // iWifiManager is assigned here and used by autoConnectWifi, so scan callbacks
                // must only arrive after this assignment.
                iWifiManager = WifiManager.create(this);
                if(!iWifiManager.isOpened()){
                    iWifiManager.openWifi();
                }
                iWifiManager.setOnWifiChangeListener(this);

            }

        }else{
            //2.判断是否已连接
            String wifiId = UtilTools.acceptCurrentWifiId(this);
            LogWD.writeMsg(this, 8, "当前wifi：" + wifiId);

            if(TextUtils.isEmpty(wifiId) || !wifiId.contains(Constant.CONNECT_WIFI_KEY1)){
                //自动连接wifi
                LogWD.writeMsg(this, 8, "需要自动连接wifi()");
                //需要判断GPS是否打开
                boolean gpsopen = UtilTools.isGpsOpen(this);
                LogWD.writeMsg(this, 8, "Gps是否打开： " + gpsopen);
                if(!gpsopen){
                    UtilTools.openGPS(true,this);
                }
                LogWD.writeMsg(this, 8, "注册wifi监听");
                iWifiManager = WifiManager.create(this);
                if(!iWifiManager.isOpened()){
                    iWifiManager.openWifi();
                }
                iWifiManager.setOnWifiChangeListener(this);

            }


        }
    }



    private void setLogSwitch() {
        // The preference defaults to false, so logging stays off unless it was turned on and
        // saved.
        boolean isOpenLog = spUtils.getBoolean(Constant.LOGCAT_SWITCH, false);
        if (!isOpenLog) {
            // Each log switch is set separately, in the native module and in each logging class,
            // so all of them follow the single preference.
            UStorageDeviceModule.getInstance();
            UStorageDeviceModule.sdk_switch = 0;
            LogManagerWD.LOG_SWITCH = 0;
            com.valsadex.uirelated.otherabout.logmanage.LogManagerWD.LOG_SWITCH = 0;
            com.filemanagersdk.logmanage.LogManagerWD.LOG_SWITCH = 0;
            UsbControlDeviceManager.getInstance().getManager().vsCloseLog();
        } else {
            UtilTools.showToast(this, "日志已打开");
            UStorageDeviceModule.getInstance();
            UStorageDeviceModule.sdk_switch = 1;
            LogManagerWD.LOG_SWITCH = 16777215;
            // Native logs are written to the app-specific external Documents directory, and they
            // are opened only when that path is non-empty.
            String openLogPath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
            if (!TextUtils.isEmpty(openLogPath)) {
                UsbControlDeviceManager.getInstance().getManager().vsOpenLog(openLogPath);
            }
            com.valsadex.uirelated.otherabout.logmanage.LogManagerWD.LOG_SWITCH = 16777215;
            com.filemanagersdk.logmanage.LogManagerWD.LOG_SWITCH = 16777215;
        }
    }


    @Override
    public void onWifiChanged(List<IWifi> wifiList) {
        LogWD.writeMsg(this, 8, "转换wifi： " + wifiList.size());
        // Empty scan results are ignored and leave isFirst unchanged, so a later non-empty scan
        // can still trigger a connect.
        if(wifiList.size() == 0){
            return;
        }
        // Once isFirst is false every later scan returns here; when isFirst is true the connect
        // attempt runs on a new thread, off the callback thread.
        if(!isFirst){
            isFirst=false;
            return;
        }
        new Thread(){
            @Override
            public void run() {
                synchronized (this){
                    autoConnectWifi(wifiList);
                }
            }
        }.start();
    }

    //自动连接wifi
    private IWifiManager iWifiManager;

    /**
     * Takes the first scan entry whose name contains CONNECT_WIFI_KEY1. If it is already connected
     * the method returns true; if no entry matches, isFirst is set false so later scans are
     * ignored. The boolean result is the connect call's result.
     */
    private boolean autoConnectWifi(List<IWifi> wifiList){
        IWifi onlyWaveWifi = null;
        boolean isScanWifi = false;
        for (IWifi wifi: wifiList) {
            if(wifi.name().contains(Constant.CONNECT_WIFI_KEY1)){
                onlyWaveWifi = wifi;
                isScanWifi = true;
                break;
            }
        }
        LogWD.writeMsg(this, 8, "isScanWifi： " + isScanWifi);
        if(isScanWifi && onlyWaveWifi != null) {
            //3.判断是否已连接
            String wifiId = UtilTools.acceptCurrentWifiId(this);
            if(!TextUtils.isEmpty(wifiId) && wifiId.contains(Constant.CONNECT_WIFI_KEY1)){
                return true;
            }

            boolean isConnect = false;
            // Connect mode follows the network: a saved config is reused first, then an open
            // network is joined, and otherwise the preset password from Constant is used.
            if (onlyWaveWifi.isSaved()) {
                LogWD.writeMsg(this, 8, "isSaved： ");
                isConnect =  iWifiManager.connectSavedWifi(onlyWaveWifi);
            } else if (!onlyWaveWifi.isEncrypt()) {
                LogWD.writeMsg(this, 8, "!isEncrypt： ");
                isConnect =  iWifiManager.connectOpenWifi(onlyWaveWifi);
            } else { // 加密无线网络使用预设密码连接
                LogWD.writeMsg(this, 8, "isEncrypt： ");
                isConnect = iWifiManager.connectEncryptWifi(onlyWaveWifi, Constant.CONNECT_WIFI_PASSWORD);
            }
            return isConnect;
        }else{
            isFirst=false;
            return false;
        }
    }


    /**
     * 功能描述：显示解锁页面
     *
     * @param isShowUnlockActivity：判断是验证通过显示
     */
    private void showUnlock(boolean isShowUnlockActivity) {
        // Stores the flag that onResume reads, then opens the encryption page in UNLOCK mode.
        // Passing true means a return to this screen without login starts passwordAuthentication
        // again.
        Constant.isShowUnlockActivity = isShowUnlockActivity;
        MainFrameHandleInstance.getInstance().showEncryptionPdMangeActivity(this, "UNLOCK");
    }

    /**
     * 功能描述：指纹验证
     */
    private void passwordAuthentication() {
        // Biometric unlock is attempted only when the device has a secure lock screen and
        // biometrics are enabled; in every other case the password unlock page opens with the
        // resume flag set.
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        //判断设备是否设置锁屏密码
        boolean isSetKey = km.isKeyguardSecure();
        if (isSetKey) {
            //判断设备是否开启指纹识别
            boolean isBPEnable = mManager.isBiometricPromptEnable();
            if (isBPEnable) {//指纹验证
                // onFailed, onError and onCancel only log, so the prompt decides what happens
                // next. onUsePassword and a failed disk verification both fall back to the unlock
                // page.
                mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                    @Override
                    public void onShow() {
                        LogWD.writeMsg(this, 8, "dialog显示");
                    }

                    @Override
                    public void onUsePassword() {
                        LogWD.writeMsg(this, 8, "使用密码解锁");
                        showUnlock(true);
                    }

                    @Override
                    public void onSucceeded() {
                        LogWD.writeMsg(this, 8, "指纹验证成功");
                        // The saved disk password is read from preferences under the key SAVA_PD,
                        // and an empty string is used when none is stored.
                        String pwd = spUtils.getString("SAVA_PD", "");
                        // The log shows "***" when a password exists and an empty string
                        // otherwise, so the value never reaches the log.
                        LogWD.writeMsg(this, 8, "获取im005设备解密密码: " + (TextUtils.isEmpty(pwd) ? "" : "***"));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 解密
                                FingerprintIdentify instance = FingerprintIdentify.getInstance();
                                // Verification calls into the disk off the UI thread, and a code
                                // of 0 counts as unlocked.
                                int code = instance.verifyPassword(pwd);
                                if (code == 0) {//解锁成功
                                    MainFrameHandleInstance.getInstance().showGuidePermissionActivity(InitFrameActivity.this);
                                    finish();
                                } else {//密码解密错误 重新输入
                                    LogWD.writeMsg(this, 8, "指纹校验通过  设备解锁失败  弹出密码解锁");
                                    // The fallback has to go back to the UI thread because it
                                    // starts an activity and changes shared state from the
                                    // background thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUnlock(true);
                                        }
                                    });

                                }
                            }
                        }).start();

                    }

                    @Override
                    public void onFailed() {
                        LogWD.writeMsg(this, 8, "指纹验证失败 请重新验证");
                    }

                    @Override
                    public void onError(int code, String reason) {
                        LogWD.writeMsg(this, 8, "指纹验证错误");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {//弹出密码解锁
                LogWD.writeMsg(this, 8, "跳转解锁页面");
                showUnlock(true);
            }
        } else {
            LogWD.writeMsg(this, 8, "未设置密码 直接进入");
            showUnlock(true);
        }
    }



}
