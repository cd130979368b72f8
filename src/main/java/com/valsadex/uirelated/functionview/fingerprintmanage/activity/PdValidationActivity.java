/*
 * Gates access behind the device administrator password, with an optional biometric shortcut that
 * replays a password saved after an earlier success. onCreate reads the mode and biometric extras,
 * fills the views and registers a broadcast receiver. Confirm taps and biometric success both hand
 * the password to PdValidation on a worker thread, and the isPdValidation flag keeps it to one run
 * at a time. On success the next screen is picked from FunctionSwitch and FingerprintIdentify
 * state, then started only once Constants.CARD is positive. On failure the password hint is shown
 * on the UI thread.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.filemanagersdk.utils.Constants;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.function.biometric_bluetooth.biometric.BiometricPromptManager;
import com.valsadex.logicrelated.function.biometric_bluetooth.biometric.OnBiometricPromptListener;
import com.valsadex.logicrelated.function.phonebackup.datahandler.PhoneBackupDataInstance;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.dialog.PartitionProgressDialog;
import com.valsadex.uirelated.functionview.guide.PartitionActivity;
import com.valsadex.uirelated.functionview.guide.SettingAdminPwActivity;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.valsadex.usbcontrolencrypt.usbcontrolmanager.UsbControlDeviceManager;

/**
 * The activity is its own click listener and biometric callback target, so BiometricPromptManager
 * reports results straight back to it.
 */
public class PdValidationActivity extends BaseActivity implements View.OnClickListener, OnBiometricPromptListener {
    /**
     * Intent extra key for the validation mode; callers put HOMEPAGE_DECRYPTION or
     * BIOMETRIC_CHECK_PD under it.
     */
    public static final String PDVALIDATION_TAG = "PdValidation" ;
    public static final int HOMEPAGE_DECRYPTION = 1;
    public static final int BIOMETRIC_CHECK_PD = 2;
    private RelativeLayout topBarView;
    private ImageView mTopBarImg;
    private TextView mTopBarTitle;
    private EditText mAdminPd;
    private TextView mConfirm;
    private TextView mForgotPd;
    private TextView mPdPromptTv;
    /**生物识别验证*/
    public static final String SHOW_BIOMETRIC = "SHOW_BIOMETRIC";
    /**
     * Polled and cleared by the worker loop in PdValidation; once it is false, the loop cannot
     * start a second activity.
     */
    private volatile Boolean waitForCard = true;
    /**
     * Stays 0 when the extra is absent, which matches neither mode constant, so only the default
     * navigation rules apply.
     */
    private int mPdValidationModel;
    /**
     * Written from the UI thread and from worker threads, hence volatile; true while a
     * verification is in flight.
     */
    private volatile boolean isPdValidation = false;
    private PartitionProgressDialog mProgressDialog;
    private boolean isShowBiometric = false;//是否展示生物识别
    /**
     * Both a SharedPreferences key for the saved password and the prefix of the biometric-enabled
     * flag key, so each device has its own entries.
     */
    private String mSpecialCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_pd_validation);
        // Missing extra gives 0.
        mPdValidationModel = getIntent().getIntExtra(PDVALIDATION_TAG, 0);
        // If the extra is absent, isShowBiometric keeps false and the prompt is never offered.
        if (getIntent().hasExtra(SHOW_BIOMETRIC)){
            isShowBiometric = getIntent().getBooleanExtra(SHOW_BIOMETRIC, false);
        }
        // initView must run first because initData writes into the views it looks up.
        initView();
        initData();
        initListener();
        registerBoadcastReceiverHandle();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made at the end of onCreate; the receiver field is only set
        // there.
        unregisterReceiver(mRegisterBroadcastReceiver);
        BiometricPromptManager.getInstance().closeBiometric();
    }

    private void initView() {
        topBarView = findViewById(R.id.app_top_bar);
        mTopBarImg = topBarView.findViewById(R.id.top_bar_left_img);
        mTopBarTitle = topBarView.findViewById(R.id.top_bar_title);
        mAdminPd = findViewById(R.id.fingerprint_pd_validation_edit);
        mConfirm = findViewById(R.id.fingerprint_pd_validation_confirm);
        mForgotPd = findViewById(R.id.fingerprint_pd_forgot_password);
        mTopBarImg.setImageResource(R.drawable.ic_app_back_white);
        mPdPromptTv = findViewById(R.id.fingerprint_pd_prompt);
    }

    private void initData() {
        mTopBarTitle.setText(Strings.getString(R.string.Fingerprint_Pd_Unlock, this));
        mAdminPd.setHint(Strings.getString(R.string.Fingerprint_Manage_Modify_Admin_Pd,this));
        mForgotPd.setText(Strings.getString(R.string.Fingerprint_Manage_Modify_Forgot_Password,this));
        mConfirm.setText(Strings.getString(R.string.Fingerprint_Manage_Delete_Determine,this));
        mTopBarImg.setImageResource(R.drawable.ic_app_back_white);
        mTopBarImg.setVisibility(View.VISIBLE);
        // Java binds && tighter than ||, so the link is hidden for an encryption disk, for a HID
        // disk, or for vendor 10 or 11 only when the maximum disk number is 1. For example, vendor
        // 11 with two disks keeps the link visible.
        if (FingerprintIdentify.getInstance().isIsEncryptionDisk() || FingerprintIdentify.getInstance().isIsHidDisk()
                || ((FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10)
                || (FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 11))
                && FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1){
            mForgotPd.setVisibility(View.GONE);
        }

        // In this mode the back arrow is hidden and onKeyDown swallows the back key, so the screen
        // can only be left by validating.
        if (mPdValidationModel == HOMEPAGE_DECRYPTION){
            //主页面解密
            mTopBarImg.setVisibility(View.GONE);
        }


        mSpecialCode = FingerprintIdentify.getInstance().getmSpecialCode();
        boolean biometric = spUtils.getBoolean(mSpecialCode + "BIOMETRIC_IDENTIFICATION", false);
        String passWord = spUtils.getString(mSpecialCode, "");
        // The prompt opens only when the caller asked for it, biometrics are enabled for this
        // device, and a password was saved by an earlier success in PdValidation; without that
        // saved password, onIdentifySuccess would have nothing to verify.
        if (isShowBiometric && biometric && !TextUtils.isEmpty(passWord)){
            //展示生物识别
            BiometricPromptManager.getInstance().init(this, this);
            BiometricPromptManager.getInstance().openBiometric(this);
        }
    }

    private void initListener() {
        mTopBarImg.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mForgotPd.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so it never reaches the base class in homepage
        // decryption mode.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPdValidationModel == HOMEPAGE_DECRYPTION){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_left_img) {
            finish();
        } else if (id == R.id.fingerprint_pd_validation_confirm) {
            // Ignores taps while a verification is already running.
            if (isPdValidation){
                return;
            }
            // The text is read here on the UI thread and passed by value, so the worker thread
            // never touches the EditText.
            String strPd = mAdminPd.getText().toString();
            if (TextUtils.isEmpty(strPd)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mAdminPd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                UtilTools.showToast(this, Strings.getString(R.string.Guide_Setting_Pd, this));
                return;
            }

            // Vendors 10 and 11 need at least four characters. For example, "123" has length 3, so
            // the Err2 toast is shown and nothing is verified.
            if (((FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10)
                    || (FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 11)) && strPd.length() < 4){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mAdminPd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                UtilTools.showToast(this, Strings.getString(R.string.Guide_Setting_Pd_Err2, this));
                return;
            }
            //验证密码
            isPdValidation = true;
            ThreadManager.getThreadPollProxy().execute(() ->{
                PdValidation(strPd);
            });
        } else if (id == R.id.fingerprint_pd_forgot_password) {//忘记密码
            Intent mIntent = new Intent();
            mIntent.setClass(this, ModifyPdActivity.class);
            mIntent.putExtra(ModifyPdActivity.MODIFYPD_TITLE, ModifyPdActivity.FINGERPRINT_MODEL);
            startActivity(mIntent);
        }
    }

    /***验证密码 成功后跳转*/
    private void PdValidation(String strPd){
        LogWD.writeMsg(this, 8, "验证管理员密码");
        // Only a return value of 0 counts as success; any other code takes the failure branch.
        int ret = FingerprintIdentify.verifyPassword(strPd);
        LogWD.writeMsg(this, 8, "验证管理员密码 code: " + ret);


        if (ret == 0) {
            // Keeps the accepted password under the device key; onIdentifySuccess later reads it
            // back and verifies it again.
            spUtils.putString(mSpecialCode, strPd);
            Intent mIntent = new Intent();
            // FunctionSwitch.LOGIN_SUSS_RETURN chooses the destination. The login tag picks a
            // management or homepage screen, and the partition tag picks PartitionActivity.
            if (FunctionSwitch.LOGIN_SUSS_RETURN == FunctionSwitch.LOGIN_TAG) {
                //登录
                if (FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1
                        && FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 5) {
                    //单设备
                    int partitionCode = FingerprintIdentify.singleDiskIsPartition();//当前是否分区
                    LogWD.writeMsg(this, 8, "当前是否分区  返回码 " + partitionCode);//如果没有分区直接进入指纹管理界面
                    // For a single vendor 5 disk, a partition code of 0 goes straight to
                    // fingerprint management. Any other code sets IS_START_PARTITION and routes
                    // through SettingAdminPwActivity.
                    if (partitionCode == 0) {
                        mIntent.setClass(PdValidationActivity.this, FingerPrintManageActivity.class);
                    } else {//跳到分区界面
                        FunctionSwitch.IS_START_PARTITION = true;
                        mIntent.setClass(PdValidationActivity.this, SettingAdminPwActivity.class);
                    }
                } else {
                    // HID disks always go to the homepage. Depending on hidNeedReflashDevice, they
                    // first send a registration broadcast or reset the USB device.
                    if (FingerprintIdentify.getInstance().isIsHidDisk()) {//hid
                        mIntent.setClass(this, ComplexHomepageActivity.class);
                        //判断设备是否重插
                        if (FingerprintIdentify.getInstance().hidNeedReflashDevice()) {
                            //重插设备
                            MainFrameHandleInstance.getInstance().sendRegistSuccfulBoradcastNotify();
                        } else {
                            //重置USB
                            UsbControlDeviceManager.getInstance().getManager().vsResetUSB();
                        }
                    } else {
                        // Non-HID devices go to the homepage in decryption mode or when at most
                        // one disk is allowed. Otherwise they go to fingerprint management.
                        if (mPdValidationModel == HOMEPAGE_DECRYPTION ){
                            //主页面
                            mIntent.setClass(PdValidationActivity.this, ComplexHomepageActivity.class);
                        }else if (FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1){
                            mIntent.setClass(PdValidationActivity.this, ComplexHomepageActivity.class);
                        }else {
                            mIntent.setClass(PdValidationActivity.this, FingerPrintManageActivity.class);
                        }
                    }
                }
            } else if (FunctionSwitch.LOGIN_SUSS_RETURN == FunctionSwitch.PARTION_TAG) {
                mIntent.setClass(PdValidationActivity.this, PartitionActivity.class);
            } else if (mPdValidationModel == BIOMETRIC_CHECK_PD){
                // In biometric check mode the caller receives result code 10086. The activity then
                // finishes without starting anything and skips the card wait.
                setResult(10086);
                finish();
                return;
            }
            //等待卡就绪后再跳转
            while (waitForCard && !isFinishing() && !isDestroyed()){
                if (Constants.CARD > 0) {
                    waitForCard = false;
                    startActivity(mIntent);
                    finish();
                }
                SystemClock.sleep(50);
            }
        } else {
            // If the activity is already closing, only the busy flag is cleared and no UI is
            // touched.
            if (isFinishing() || isDestroyed()){
                isPdValidation = false;
                return;
            }
            // View updates and toasts must run on the main thread, so the failure feedback is
            // posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mAdminPd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    //显示 管理员密码提示
                    String strPwDTips = FingerprintIdentify.getPasswordPrompt();
                    LogWD.writeMsg(this, 8,"密码提示: " + strPwDTips);
                    // Shows the stored password hint next to a localized label after a wrong
                    // password.
                    mPdPromptTv.setText(Strings.getString(R.string.Guide_Setting_Pd_Prompt, PdValidationActivity.this) +" : " + strPwDTips);
                    mPdPromptTv.setVisibility(View.VISIBLE);
                    UtilTools.showToast(PdValidationActivity.this, Strings.getString(R.string.Fingerprint_Pd_Err, PdValidationActivity.this));
                }
            });

        }
        // Reached after the card loop ends or the failure runnable is posted, which re-enables the
        // confirm button and the biometric path.
        isPdValidation = false;
    }

    /**广播接收器*/
    public void registerBoadcastReceiverHandle() {
        // Seven actions are registered, but onReceive only reacts to the language change and
        // device offline actions.
        IntentFilter intentFilter = new IntentFilter();
        //语言切换广播
        intentFilter.addAction("LANGUAGE_CHANGE_NOTIFY");
        intentFilter.addAction("DEVICE_OFFLINE_NOTIFY");
        intentFilter.addAction("CARD_INSEART_NOTIFY");
        intentFilter.addAction("CARD_PULLOUT_NOTIFY");
        intentFilter.addAction("ALBUM_NOBACKUP_NUMBER_NOTIFY");
        intentFilter.addAction("ALBUM_REFLASH_NOTIFY");
        intentFilter.addAction("DEVICE_DISK_ERROR_NOTIFY");

        mRegisterBroadcastReceiver = new OfflineRegisterReceiver(); //注册广播
        // On API 34 and above a runtime receiver must declare its export state. NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            this.registerReceiver(mRegisterBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mRegisterBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Keeps the screen in step with device events: it relabels on a language change and closes
     * when the device goes offline.
     */
    private class OfflineRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            LogWD.writeMsg(this, 64, "HomePageRegisterReceiver onReceive() action = "+strAction);
            switch (strAction) {
                case "LANGUAGE_CHANGE_NOTIFY":
                    changeLanguage();
                    break;
                case "DEVICE_OFFLINE_NOTIFY":
                    //设备被拔出
                    PhoneBackupDataInstance.getInstance().cancelAccept();
                    if (isDestroyed() || isFinishing()){
                        return;
                    }

                    // Closing also ends the PdValidation card wait loop, because it checks
                    // isFinishing on every pass.
                    finish();//关闭当前页面
                    break;

            }
        }
    }

    private OfflineRegisterReceiver mRegisterBroadcastReceiver = null;


    private void changeLanguage(){
        // Re-running initData reapplies every localized string. It also re-evaluates the biometric
        // conditions, so the prompt can open again.
        initData();
    }

    /**
     * Uses the password saved by an earlier successful validation and sends it through the same
     * PdValidation path as a typed entry.
     */
    @Override
    public void onIdentifySuccess() {
        // 识别成功，显示成功Toast
        UtilTools.showResultToast(this, true);
        // One validation at a time, as the confirm button does.
        if (isPdValidation) {
            // A verification already in progress wins; this biometric success is dropped after its
            // toast.
            return;
        }
        isPdValidation = true;
        // An empty string is returned if no password was ever saved. initData opens the prompt
        // only when one exists.
        String passWord = spUtils.getString(mSpecialCode, "");
        // The verification is blocking, so it runs on a new thread rather than the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PdValidationActivity.this.PdValidation(passWord);
            }
        }).start();

    }

    /**
     * Biometric failure changes nothing here; the password field stays available.
     */
    @Override
    public void onIdentifyFailure(int errorCode) {

    }

    @Override
    public void onIdentifyNotRegister() {

    }

    @Override
    public void onRegisterBiometricSuccess() {

    }

    @Override
    public void onCheckBiometricSuccess() {

    }
}
