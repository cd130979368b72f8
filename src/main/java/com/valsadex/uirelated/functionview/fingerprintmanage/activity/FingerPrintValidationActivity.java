/*
 * Unlocks the storage device with a fingerprint on the device's own sensor or with the phone's
 * biometric prompt, then opens the next screen chosen by FunctionSwitch.LOGIN_SUSS_RETURN and
 * isHideBack. Each onStart builds and starts one background thread that enters the sensor's
 * fingerprint mode and polls it every 50 ms, using one of two polling methods picked by disk
 * vendor; onStop ends it through IsWhile plus an interrupt and leaves fingerprint mode on a
 * separate thread. When phone biometrics are switched on and a password is stored under the
 * special code, the phone prompt is opened too, and its success checks that stored password on a
 * worker thread. A broadcast receiver closes the screen when the device goes offline or a card is
 * inserted, and reloads the texts on a language change.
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
import com.valsadex.uirelated.functionview.guide.PartitionActivity;
import com.valsadex.uirelated.functionview.guide.SettingAdminPwActivity;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.jni.UStorageDeviceModule;
import com.jnibean.fpstatus;

/**
 * 功能：  指纹解锁
 */
public class FingerPrintValidationActivity extends BaseActivity implements View.OnClickListener, OnBiometricPromptListener {

    /**
     * Intent extra key; its int value is copied into isHideBack in onCreate.
     */
    public static final String FINGERPRINT_VALIDATION_TAG = "FingerPrintValidation";
    /**
     * Value of that extra that hides the back arrow, swallows the back key and sends a sensor
     * unlock to the home page instead of fingerprint management.
     */
    public static final int HIDE_BACK = 1;

    private RelativeLayout topBarView;
    private ImageView mTopBarImg;
    private TextView mTopBarTitle;

    private TextView mPromptTv;
    private ImageView mFingerPrintImg;
    private TextView mChangeValidationTv;

    /**
     * Key prefix into spUtils: mSpecialCode alone holds the stored password, mSpecialCode +
     * "BIOMETRIC_IDENTIFICATION" holds whether phone biometrics are on.
     */
    private String mSpecialCode;
    /**
     * 0 when the extra is missing, which keeps the back arrow and back key working.
     */
    private int isHideBack;
    /**
     * One per instance, so only this instance's onStop ends its polling loops; both run only while
     * it is true and their thread is not interrupted.
     */
    private volatile boolean IsWhile;
    /**
     * Rebuilt in every onStart and set to null in onStop, so each visible period gets a fresh
     * thread.
     */
    private Thread fingerPrintUnlockThread;
    /**
     * Cleared once PdValidation has started the next screen, which ends its wait loop.
     */
    private Boolean waitForCard = true;
    /**
     * Created in registerBoadcastReceiverHandle and unregistered in onDestroy.
     */
    private OfflineRegisterReceiver mRegisterBroadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_validation);
        // Read before initData, which hides the back arrow from this value.
        isHideBack = getIntent().getIntExtra(FINGERPRINT_VALIDATION_TAG, 0);
        initView();
        initData();
        initListener();
        registerBoadcastReceiverHandle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate; the biometric prompt is closed whether or not
        // initData opened it.
        unregisterReceiver(mRegisterBroadcastReceiver);
        BiometricPromptManager.getInstance().closeBiometric();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Vendor 10 polls press and match state through fpStatusGet in initRunnable2; every other
        // vendor uses the checkFingerprint and isLoginSuss pair in initRunnable.
        if (FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10) {
            initRunnable2();
        } else {
            initRunnable();
        }

        // The thread was just built and not started, so it starts here once per onStart; IsWhile
        // must be true before start or the loop would exit on its first check.
        if (!fingerPrintUnlockThread.isAlive()) {
            IsWhile = true;
            fingerPrintUnlockThread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag and the interrupt end the loop. SystemClock.sleep keeps the interrupt,
        // so the thread stops at its next check even when a restart has set the flag again.
        IsWhile = false;
        fingerPrintUnlockThread.interrupt();
        fingerPrintUnlockThread = null;
        // Leaving fingerprint mode runs on its own thread, so the device call does not run on the
        // main thread during onStop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FingerprintIdentify.exitFingerprintModel();
            }
        }).start();
    }

    private void initView() {
        topBarView = findViewById(R.id.app_top_bar);
        mTopBarImg = topBarView.findViewById(R.id.top_bar_left_img);
        mTopBarTitle = topBarView.findViewById(R.id.top_bar_title);

        mFingerPrintImg = findViewById(R.id.fingerprint_validation_img);
        mChangeValidationTv = findViewById(R.id.fingerprint_change_validation_tv);
        mPromptTv = findViewById(R.id.fingerprint_validation_title);

        mTopBarImg.setImageResource(R.drawable.ic_app_back_white);
    }

    private void initData() {
        mTopBarTitle.setText(Strings.getString(R.string.Fingerprint_Unlock, this));
        mPromptTv.setText(Strings.getString(R.string.Fingerprint_Manage_Modify_Validation_User, this));
        mChangeValidationTv.setText(Strings.getString(R.string.Fingerprint_Manage_Modify_Validation, this));
        if (isHideBack == HIDE_BACK) {
            mTopBarImg.setVisibility(View.GONE);
        }

        //提供管理员密码
        mSpecialCode = FingerprintIdentify.getInstance().getmSpecialCode();
        // Phone biometrics are offered only when the switch is on and a password is stored,
        // because onIdentifySuccess unlocks with that stored password.
        boolean isOpenBiometric = spUtils.getBoolean( mSpecialCode+ "BIOMETRIC_IDENTIFICATION",false);
        String encodePassword = spUtils.getString(mSpecialCode,"");
        if(isOpenBiometric && !TextUtils.isEmpty(encodePassword)){
            // This activity is passed as the OnBiometricPromptListener, so onIdentifySuccess and
            // the other callbacks land here; changeLanguage calls initData again, which opens the
            // prompt again.
            BiometricPromptManager.getInstance().init(this,this );
            BiometricPromptManager.getInstance().openBiometric(this);
        }
    }

    private void initListener() {
        mTopBarImg.setOnClickListener(this);
        mChangeValidationTv.setOnClickListener(this);
    }

    private void initRunnable() {

        fingerPrintUnlockThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // 0 means fingerprint mode was entered; any other value ends the thread before
                // polling, leaving the image unchanged.
                int result = FingerprintIdentify.insertFingerprintModel(0);  //进入指纹模式
                if (result == 0) {
                    LogWD.writeMsg(this, 8,"进入指纹模式成功");
                } else {
                    LogWD.writeMsg(this, 8,"进入指纹模式失败");
                    return;
                }

                int isLogin = -2;
                while (IsWhile && !Thread.currentThread().isInterrupted()) {
                    result = FingerprintIdentify.checkFingerprint();    //验证指纹
                    // Only a checkFingerprint result of 1 reaches isLoginSuss: 0 from it unlocks,
                    // any other value shows the error image and polling goes on; every other check
                    // result shows the idle image.
                    if (result == 1) {

                        isLogin = FingerprintIdentify.isLoginSuss();
                        if (isLogin == 0) {
                            LogWD.writeMsg(this, 8,"指纹解锁成功");
                            chanImg(2);
                            // Clearing IsWhile makes this the last pass, so the next screen is
                            // started once.
                            IsWhile = false;

                            Intent intent = new Intent();
                            // For login, a hidden disk first gets the card-inserted notify sent;
                            // HIDE_BACK then picks the home page, else fingerprint management.
                            if (FunctionSwitch.LOGIN_SUSS_RETURN == FunctionSwitch.LOGIN_TAG) {//登录成功后跳转
                                if (FingerprintIdentify.getInstance().isIsHidDisk()) {
                                    MainFrameHandleInstance.getInstance().sendCardInseatBoradcastNotify();
                                }

                                if (isHideBack == HIDE_BACK) {
                                    intent.setClass(FingerPrintValidationActivity.this, ComplexHomepageActivity.class);    //进入首页
                                } else {
                                    intent.setClass(FingerPrintValidationActivity.this, FingerPrintManageActivity.class);
                                }
                            } else if (FunctionSwitch.LOGIN_SUSS_RETURN == FunctionSwitch.PARTION_TAG) {//快速分区
                                intent.setClass(FingerPrintValidationActivity.this, PartitionActivity.class);
                            }

                            // Posting through a view runs startActivity and finish on the UI
                            // thread; the 100 ms delay keeps the success image from chanImg(2) on
                            // screen briefly before the switch.
                            mPromptTv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(intent);
                                    finish();
                                }
                            }, 100);
                        } else {
                            chanImg(3);
                            LogWD.writeMsg(this, 8,"指纹解锁失败 ");
                        }
                    }else{
                        chanImg(1);
                    }
                    // Sets the poll rate: about 20 device checks per second while the loop runs.
                    SystemClock.sleep(50);
                }
            }
        });
    }

    private void initRunnable2() {
        fingerPrintUnlockThread = new Thread(new Runnable() {
            @Override
            public void run() {
                FingerprintIdentify instance = FingerprintIdentify.getInstance();
                int result = instance.insertFingerprintModel(0);  //进入指纹模式
                if (result == 0) {
                    LogWD.writeMsg(this, 8,"进入指纹模式成功");
                } else {
                    LogWD.writeMsg(this, 8,"进入指纹模式失败");
                    return;
                }

                // One status object is reused and filled in place by every fpStatusGet call.
                fpstatus fpstatus =  new fpstatus();
                while (IsWhile && !Thread.currentThread().isInterrupted()) {
                    int statusCode =  UStorageDeviceModule.getInstance().gStorageCommandHandle.fpStatusGet(fpstatus);
                    // A nonzero status code skips all checks for this pass, leaving the image as
                    // it was until the next poll.
                    if(statusCode == 0) {
                        if(fpstatus.ispress == 1) {//按压指纹
                            // check 1 unlocks, 0 shows the idle image and logs that checking is in
                            // progress, any other value shows the error image and waits 450 ms
                            // more, so the next poll comes about 500 ms later.
                            if(fpstatus.check  == 1){
                                LogWD.writeMsg(this, 8,"指纹解锁成功");
                                chanImg(2);
                                IsWhile = false;

                                Intent intent = new Intent();
                                // Same target choice as initRunnable, but no card-inserted notify
                                // is sent for hidden disks on this path.
                                if (FunctionSwitch.LOGIN_SUSS_RETURN == FunctionSwitch.LOGIN_TAG) {//登录成功后跳转
                                    if (isHideBack == HIDE_BACK) {
                                        intent.setClass(FingerPrintValidationActivity.this, ComplexHomepageActivity.class);    //进入首页
                                    } else {
                                        intent.setClass(FingerPrintValidationActivity.this, FingerPrintManageActivity.class);
                                    }
                                } else if (FunctionSwitch.LOGIN_SUSS_RETURN == FunctionSwitch.PARTION_TAG) {//快速分区
                                    intent.setClass(FingerPrintValidationActivity.this, PartitionActivity.class);
                                }

                                mPromptTv.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 100);
                            }else if(fpstatus.check  == 0){//验证中
                                chanImg(1);
                                LogWD.writeMsg(this, 8,"指纹校验中 ");
                            }else{
                                chanImg(3);
                                LogWD.writeMsg(this, 8,"指纹解锁失败 ");
                                SystemClock.sleep(450);
                            }
                        }else{
                            chanImg(1);
                        }
                    }
                    SystemClock.sleep(50);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Switching method opens the password screen; this screen is not finished here and keeps
        // its polling thread until onStop.
        if (id == R.id.fingerprint_change_validation_tv) {
            // 切换验证方式，跳转到密码验证
            MainFrameHandleInstance.getInstance().showDecryptionActivity(this,0);
            return;
        }
        if (id == R.id.top_bar_left_img) {
            finish();
        }
    }

    private void runUi(String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPromptTv.setText(title);
            }
        });
    }

    /**
     * Posts to the UI thread so the polling threads can call it: 1 idle image, 2 success, 3 error;
     * any other value changes nothing.
     */
    private void chanImg(int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (value) {
                    case 1:
                        mFingerPrintImg.setImageResource(R.drawable.ic_fingerprint);
                        break;
                    case 2:
                        mFingerPrintImg.setImageResource(R.drawable.ic_fingerprint6);
                        break;
                    case 3:
                        mFingerPrintImg.setImageResource(R.drawable.ic_fingerprint_err);
                        break;
                }
            }
        });
    }


    /**
     * 离线广播
     */
    public void registerBoadcastReceiverHandle() {
        // Of the seven actions, onReceive acts on language change, device offline and card insert;
        // the others reach the default branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("LANGUAGE_CHANGE_NOTIFY");
        filter.addAction("DEVICE_OFFLINE_NOTIFY");
        filter.addAction("CARD_INSEART_NOTIFY");
        filter.addAction("CARD_PULLOUT_NOTIFY");
        filter.addAction("ALBUM_NOBACKUP_NUMBER_NOTIFY");
        filter.addAction("ALBUM_REFLASH_NOTIFY");
        filter.addAction("DEVICE_DISK_ERROR_NOTIFY");
        mRegisterBroadcastReceiver = new OfflineRegisterReceiver();
        // On API 34 and above the exported flag is passed; RECEIVER_NOT_EXPORTED accepts
        // broadcasts only from this app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mRegisterBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mRegisterBroadcastReceiver, filter);
        }
    }

    private class OfflineRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 64, "HomePageRegisterReceiver onReceive() action = " + action);
            switch (action) {
                case "LANGUAGE_CHANGE_NOTIFY":
                    changeLanguage();
                    break;
                case "DEVICE_OFFLINE_NOTIFY":
                    // Offline first cancels phone backup accepting, then closes the screen; both
                    // closing branches skip finish when the activity is already ending.
                    PhoneBackupDataInstance.getInstance().cancelAccept();

                    if(!isDestroyed() && !isFinishing()){
                        finish();
                    }
                    break;
                case "CARD_INSEART_NOTIFY":
                    if(!isDestroyed() && !isFinishing()){
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 切换语言
     */
    private void changeLanguage() {
        // 改变界面显示语言
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With HIDE_BACK there is no screen to go back to, so the key is consumed; otherwise
        // default handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isHideBack == HIDE_BACK) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onIdentifySuccess() {
        //指纹认证成功
        UtilTools.showResultToast(FingerPrintValidationActivity.this,true);

        // Read on the UI thread; the check then runs on a worker because PdValidation can loop for
        // a long time waiting for the card.
        String encodePassword = spUtils.getString(mSpecialCode,"");
        //进行管理员解密
        new Thread(new Runnable() {
            @Override
            public void run() {
                PdValidation(encodePassword);
            }
        }).start();

    }

    @Override
    public void onIdentifyFailure(int failures) {

    }

    @Override
    public void onIdentifyNotRegister() {

    }

    @Override
    public void onCheckBiometricSuccess() {

    }

    @Override
    public void onRegisterBiometricSuccess() {
    }

    /**
     * 密码验证
     */
    private void PdValidation(String password) {
        // 0 means the password was accepted; any other code only shows the prompt toast and leaves
        // the screen open for another try.
        int code = FingerprintIdentify.getInstance().verifyPassword(password);
        LogWD.writeMsg(this, 8,"验证管理员密码 code: " + code);
        if (code == 0) {
            Intent intent = new Intent();
            if (FunctionSwitch.LOGIN_SUSS_RETURN == FunctionSwitch.LOGIN_TAG) {//登录成功后跳转
                // 单盘时先判断是否已分区
                if (FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1 &&
                        FingerprintIdentify.getInstance().getFingerprintDiskVendor()
                                == 5) {
                    // Only a single disk from vendor 5 checks partitioning: 0 goes to fingerprint
                    // management, any other code sets IS_START_PARTITION and opens admin password
                    // setup.
                    int singleDiskIsPartition = FingerprintIdentify.getInstance().singleDiskIsPartition();
                    LogWD.writeMsg(this, 8,"当前是否分区  返回码 " + singleDiskIsPartition);
                    if (singleDiskIsPartition == 0) {
                        intent.setClass(FingerPrintValidationActivity.this, FingerPrintManageActivity.class);
                    } else {
                        FunctionSwitch.IS_START_PARTITION = true;
                        intent.setClass(FingerPrintValidationActivity.this, SettingAdminPwActivity.class);
                    }
                } else if(FingerprintIdentify.getInstance().isIsEncryptionDisk()){
                    // An encryption disk goes to the home page whatever isHideBack says.
                    intent.setClass(FingerPrintValidationActivity.this, ComplexHomepageActivity.class);
                }else {
                    if (isHideBack == HIDE_BACK) {
                        intent.setClass(FingerPrintValidationActivity.this, ComplexHomepageActivity.class);
                    } else {
                        intent.setClass(FingerPrintValidationActivity.this, FingerPrintManageActivity.class);
                    }
                }
            } else if (FunctionSwitch.LOGIN_SUSS_RETURN == FunctionSwitch.PARTION_TAG) {//快速分区
                intent.setClass(FingerPrintValidationActivity.this, PartitionActivity.class);
            }

            // 等待设备卡片就绪后再跳转
            while (waitForCard && !isFinishing() && !isDestroyed()){
                // Polls every 50 ms with no time limit; the thread keeps running until
                // Constants.CARD becomes positive or the screen closes.
                if(Constants.CARD > 0){
                    // Cleared first so the loop exits after this pass and the intent is started
                    // only once.
                    waitForCard = false;
                    startActivity(intent);
                    finish();
                }
                SystemClock.sleep(50);
            }
        }else{
            if (!isFinishing() && !isDestroyed()) {
                // The toast is posted to the UI thread because this method runs on a worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilTools.showToast(FingerPrintValidationActivity.this,
                                Strings.getString(R.string.App_Fingerprint_Verification_Prompt,
                                        FingerPrintValidationActivity.this));
                    }
                });
            }
        }
    }

}
