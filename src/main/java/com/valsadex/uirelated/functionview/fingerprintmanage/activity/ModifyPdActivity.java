/*
 * Runs a screen that changes the device password in one of two modes chosen by an intent extra:
 * fingerprint mode, or encryption mode, which also asks for the old password. Each resume where
 * FingerprintIdentify reports no login starts a background thread. It puts the reader into
 * fingerprint mode, then polls it until a verified print unlocks the confirm button or onPause
 * stops the loop and leaves that mode. The confirm click checks the inputs on the main thread,
 * then changes the password on a worker thread, refreshes any stored copy and closes the screen. A
 * receiver registered in onCreate and removed in onDestroy redraws texts on language change and
 * closes the screen when the device goes offline.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.function.phonebackup.datahandler.PhoneBackupDataInstance;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;

public class ModifyPdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the intent extra that carries the mode; its value is read once in onCreate.
     */
    public static final String MODIFYPD_TITLE = "ModifyPd";
    /**
     * Values the extra may hold; any other value, including a missing extra, matches neither
     * branch in initData or in the worker thread of onClick.
     */
    public static final int FINGERPRINT_MODEL = 1; //指纹认证
    public static final int ENCRYPTION_MODEL = 2; // 密码认证

    /**
     * Set only in onCreate; 0 when the caller supplied no extra.
     */
    private int model;
    private RelativeLayout topBarView;
    private ImageView mTopBarImg;   //顶部导航左边图片控件
    private TextView mTopBarTitle;      //顶部导航标题控件
    private TextView mConfirm;

    private ImageView mFingerPrintImg;

    private EditText mPassWordEdit;
    private EditText mPassWordAgainEdit;

    private LinearLayout oldPasswordLl;
    private EditText oldPasswordEdit;

    private LinearLayout mPdPromptLl;
    private EditText mPdPromptEdit;

    /**
     * Static, so the flag is shared by every instance of this screen. It is written on the main
     * thread and read by the poll thread, so it is volatile.
     */
    private static volatile boolean IsWhile = false;

    /**
     * Polls the fingerprint reader off the main thread; every view change it causes goes through
     * runOnUiThread inside chanImg and updateView.
     */
    Runnable FingerPrintUnlock = new Runnable() {
        @Override
        public void run() {
            //开启扫描模式
            int InsertCode = FingerprintIdentify.insertFingerprintModel(0);
            // Only a return of 0 starts polling; any other code logs the failure and ends the
            // thread without touching the views.
            if(InsertCode == 0){
                LogWD.writeMsg(this, 8,"进入指纹模式成功");
                //循环调用验证指纹结果
                while (IsWhile && !Thread.currentThread().isInterrupted()){
                    int FingerPrintCode = FingerprintIdentify.checkFingerprint();
                    // A code of 1 sends the result to the login check; every other code shows the
                    // not-recognised image and polling continues.
                    if(FingerPrintCode == 1){
                        //检查服务器结果
                        if(FingerprintIdentify.isLoginSuss() == 0){
                            //解锁成功
                            LogWD.writeMsg(this, 8,"指纹解锁成功");
                            chanImg(2);     //改成成功图片
                            // Enables the confirm button, so in fingerprint mode a password change
                            // becomes possible only after a verified print.
                            updateView();
                            //解锁成功后终止循环
                            IsWhile = false;

                        }else {
                            chanImg(3);     //改成失败图片
                            LogWD.writeMsg(this, 8,"指纹解锁失败 ");
                        }

                    }else {
                        chanImg(1);     //改成未识别图片
                    }
                    // About 20 polls a second; the loop re-checks IsWhile and the interrupt flag
                    // after each sleep.
                    SystemClock.sleep(50);
                }

            }else{
                //进入扫描模式失败
                LogWD.writeMsg(this, 8,"进入指纹模式失败");
            }
        }
    };
    /**
     * A Thread can be started only once, so onResume builds a fresh one each time and this first
     * instance is never started.
     */
    Thread FingerPrintUnlockThred = new Thread(FingerPrintUnlock);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pd);
        // Defaults to 0 when the extra is absent.
        model = getIntent().getIntExtra(MODIFYPD_TITLE, 0);
        initView();
        initData();
        initListener();
        // Registered last, after the views exist, because a language broadcast calls initData,
        // which writes to them.
        registerBoadcastReceiverHandle();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; mRegisterBroadcastReceiver is set there, so the
        // two must stay together.
        unregisterReceiver(mRegisterBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An earlier login skips polling and unlocks the button at once; here updateView is
        // already on the main thread, so its posted work runs straight away.
        if(FingerprintIdentify.isLogin()){
            updateView();
        }else{
            IsWhile = true;
            // Replaces the thread from the last resume, which has already been started.
            FingerPrintUnlockThred = new Thread(FingerPrintUnlock);
            FingerPrintUnlockThred.start(); //指纹解锁
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IsWhile = false;

        // SystemClock.sleep keeps the interrupt, so this poll loop ends even when a resume has set
        // IsWhile again before it wakes.
        FingerPrintUnlockThred.interrupt();

        // The exit call runs on its own thread so onPause does not wait on the reader.
        Thread exitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                FingerprintIdentify.exitFingerprintModel();
            }
        });
        exitThread.start();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        topBarView = findViewById(R.id.app_top_bar);
        mTopBarImg = topBarView.findViewById(R.id.top_bar_left_img);
        mTopBarTitle = topBarView.findViewById(R.id.top_bar_title);
        mConfirm = findViewById(R.id.modify_pd_confirm);

        mPassWordEdit = findViewById(R.id.modify_pd_edit);
        mPassWordAgainEdit = findViewById(R.id.modify_pd_again_edit);

        mFingerPrintImg = findViewById(R.id.modify_pd_img);

        mTopBarImg.setImageResource(R.drawable.ic_app_back_white);

        oldPasswordLl = findViewById(R.id.modify_oldpd_ll);
        oldPasswordEdit = findViewById(R.id.modify_oldpd_edit);

        mPdPromptLl = findViewById(R.id.modify_pd_prompt_ll);
        mPdPromptEdit = findViewById(R.id.modify_pd_prompt_edit);

    }

    /**
     * 设置文本
     */
    private void initData() {
        mTopBarTitle.setText(Strings.getString(R.string.Fingerprint_Manage_Update_Pd, this));
        mTopBarImg.setImageResource(R.drawable.ic_app_back);
        mTopBarImg.setVisibility(View.VISIBLE);
        mPdPromptEdit.setHint(Strings.getString(R.string.Guide_Setting_Pd_Prompt_Hint, this));

        // Fingerprint mode keeps the image and hides the old-password row; encryption mode hides
        // the image, shows the old-password row and enables confirm at once, because no unlock is
        // needed.
        if(model == FINGERPRINT_MODEL){
            mConfirm.setText(Strings.getString(R.string.Fingerprint_Manage_Modify_Validation_Admin, this));
            mPassWordEdit.setHint(Strings.getString(R.string.Guide_Setting_Pd_Hint, this));
            mPassWordAgainEdit.setHint(Strings.getString(R.string.Guide_Setting_Pd_Again_Hint, this));
        }else if(model == ENCRYPTION_MODEL){
            mFingerPrintImg.setVisibility(View.GONE);

            oldPasswordLl.setVisibility(View.VISIBLE);
            oldPasswordEdit.setHint(Strings.getString(R.string.Guide_Setting_Old_Pd_Hint, this));
            mPassWordEdit.setHint(Strings.getString(R.string.Guide_Setting_Pd_Hint, this));
            mPassWordAgainEdit.setHint(Strings.getString(R.string.Guide_Setting_Pd_Again_Hint, this));

            //改颜色
            mConfirm.setText(Strings.getString(R.string.Fingerprint_Manage_Delete_Determine, this));
            mConfirm.setBackgroundResource(R.drawable.shape_style_color_corner20);
            mConfirm.setEnabled(true);

        }

        // Both new-password fields share the length limit reported by the device, so the two
        // entries can never differ only by truncation.
        int pdInputLength = FingerprintIdentify.getInstance().getPdInputLength();
        InputFilter inputFilter[] = {new InputFilter.LengthFilter(pdInputLength)};
        mPassWordEdit.setFilters(inputFilter);
        mPassWordAgainEdit.setFilters(inputFilter);

        //设备口令提示词
        InputFilter promptFilter[] = {new InputFilter.LengthFilter(15)};   //设备口令提示词15个字
        // Because changeLanguage calls initData again, the hints, titles and filters here are
        // re-applied on every language broadcast.
        mPdPromptEdit.setFilters(promptFilter);
    }

    /**
     * 为控件设置监听
     */
    private void initListener() {
        mTopBarImg.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the back image and on the confirm button both reach this switch, because
        // initListener registers this activity as their listener.
        switch (v.getId()) {
            case R.id.top_bar_left_img:
                this.finish();
                break;

            case R.id.modify_pd_confirm:
                String newPd = mPassWordEdit.getText().toString();
                String newPdAgain = mPassWordAgainEdit.getText().toString();
                // Stays empty in fingerprint mode and is filled only in encryption mode, where it
                // must not be empty.
                String oldPd = "";
                final String pdPrompt = mPdPromptEdit.getText().toString();
                if(model == ENCRYPTION_MODEL){
                    oldPd = oldPasswordEdit.getText().toString();
                    if(TextUtils.isEmpty(oldPd)){
                        UtilTools.showToast(this, Strings.getString(R.string.Guide_Setting_Old_Pd_Hint, this));
                        return;
                    }
                }
                // Checks run in a fixed order and the first failure shows its toast and returns,
                // so only one message appears per click.
                if(TextUtils.isEmpty(newPd)){
                    UtilTools.showToast(this,Strings.getString(R.string.Guide_Setting_Pd, this));
                    return;
                }
                if(TextUtils.isEmpty(newPdAgain)){
                    UtilTools.showToast(this,Strings.getString(R.string.Guide_Setting_Pd_Again_Hint, this));
                    return;
                }else if(!newPdAgain.equals(newPd)){
                    UtilTools.showToast(this,Strings.getString(R.string.Guide_Setting_Pd_Err, this));
                    return;
                }

                // A match alone is not enough: "123" typed twice passes the equality check but
                // fails here, since 3 is less than 4.
                if(newPd.length() < 4){
                    UtilTools.showToast(this,Strings.getString(R.string.Guide_Setting_Pd_Err2, this));
                    return;
                }

                if(TextUtils.isEmpty(pdPrompt)){
                    UtilTools.showToast(this,Strings.getString(R.string.Guide_Setting_Pd_Prompt_Hint,this));
                    return;
                }

                LogWD.writeMsg(this, 8,"修改密码  start");

                // Copied into a final local because the anonymous Runnable below can only capture
                // effectively final variables, and oldPd is reassigned above.
                final String finalOldPd = oldPd;
                Thread changePasswordThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Fingerprint mode sends only the new password and prompt; encryption mode
                        // also sends the old password so the device can check it. A return of 0
                        // means success in both.
                        if(model == FINGERPRINT_MODEL){
                            int CODE = FingerprintIdentify.changePassword(newPd, pdPrompt);
                            LogWD.writeMsg(this, 8,"指纹设备修改密码返回码: "+CODE);
                            if(CODE == 0){
                                showToast(Strings.getString(R.string.Fingerprint_Manage_Update_Pd_Suss, ModifyPdActivity.this));
                                // Runs only on success, so a stored password is never replaced by
                                // one the device refused.
                                reflashSavePd(newPd);
                            }else{
                                showToast(Strings.getString(R.string.Fingerprint_Manage_Update_Pd_Err, ModifyPdActivity.this));
                            }
                        }else if(model == ENCRYPTION_MODEL){
                            int CODE = FingerprintIdentify.updatePassword(finalOldPd, newPd, pdPrompt);
                            LogWD.writeMsg(this, 8,"加密设备修改密码返回码: "+CODE);
                            if(CODE == 0){
                                showToast(Strings.getString(R.string.App_Update_Lock_Suss, ModifyPdActivity.this));
                                reflashSavePd(newPd);

                            }else{
                                showToast(Strings.getString(R.string.App_Update_Lock_Err, ModifyPdActivity.this));
                            }
                        }

                        LogWD.writeMsg(this, 8,"修改密码  end");

                        // The screen closes after every attempt, successful or not, and also when
                        // the mode matched neither branch.
                        finish();
                    }
                });
                changePasswordThread.start();
                break;

        }
    }

    //成功修改密码后，若已保存口令则更新为新口令
    private void reflashSavePd(String newPassword){
        // Overwrite only if a password is already stored under the device's special code, and under
        // "SAVA_PD" for the phone-biometric unlock. An empty or absent entry means none was saved,
        // and none is added here.
        if(!TextUtils.isEmpty(spUtils.getString(FingerprintIdentify.getInstance().getmSpecialCode(), ""))){
            spUtils.putString(FingerprintIdentify.getInstance().getmSpecialCode(), newPassword);
        }
        if(!TextUtils.isEmpty(spUtils.getString("SAVA_PD", ""))){
            spUtils.putString("SAVA_PD", newPassword);
        }
    }



    /**
     * 更新页面-启用确认按钮
     */
    private void updateView() {
        // Posted to the UI thread because the poll thread calls it; called from onResume it runs
        // straight away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConfirm.setText(Strings.getString(R.string.Fingerprint_Manage_Delete_Determine, ModifyPdActivity.this));
                mConfirm.setBackgroundResource(R.drawable.shape_style_color_corner20);
                mConfirm.setEnabled(true);

                //置为成功图片
                mFingerPrintImg.setImageResource(R.drawable.ic_fingerprint6);
            }
        });
    }

    private void chanImg(final int index){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 1, 2 and 3 pick the not-recognised, success and error images; any other index
                // leaves the image unchanged.
                switch (index) {
                    case 1 : //指纹未识别
                        mFingerPrintImg.setImageResource(R.drawable.ic_fingerprint);
                        break;
                    case 2 : //指纹识别成功
                        mFingerPrintImg.setImageResource(R.drawable.ic_fingerprint6);
                        break;
                    case 3 : //指纹识别出错
                        mFingerPrintImg.setImageResource(R.drawable.ic_fingerprint_err);
                        break;
                    default:

                }
            }
        });
    }

    /**
     * 注册广播事件
     *
     */
    public void registerBoadcastReceiverHandle(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LANGUAGE_CHANGE_NOTIFY");
        intentFilter.addAction("DEVICE_OFFLINE_NOTIFY");
        intentFilter.addAction("CARD_INSEART_NOTIFY");
        intentFilter.addAction("CARD_PULLOUT_NOTIFY");
        intentFilter.addAction("ALBUM_NOBACKUP_NUMBER_NOTIFY");
        intentFilter.addAction("ALBUM_REFLASH_NOTIFY");
        intentFilter.addAction("DEVICE_DISK_ERROR_NOTIFY");
        mRegisterBroadcastReceiver = new OfflineRegisterReceiver();
        // From API level 34 a dynamically registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            this.registerReceiver(mRegisterBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            this.registerReceiver(mRegisterBroadcastReceiver, intentFilter);
        }
    }

    /**
     * 切换语言
     */
    private void changeLanguage() {
        initData();
    }
    /**
     * Stays null until registerBoadcastReceiverHandle runs in onCreate; onDestroy unregisters
     * whatever it holds then.
     */
    private OfflineRegisterReceiver mRegisterBroadcastReceiver = null;
    private class OfflineRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(OfflineRegisterReceiver.this, 64, "HomePageRegisterReceiver onReceive() action = " + action);
            // Seven actions are registered but only two are handled; the rest are logged above and
            // then ignored.
            switch (action) {
                case "LANGUAGE_CHANGE_NOTIFY":
                    changeLanguage();
                    break;
                case "DEVICE_OFFLINE_NOTIFY":
                    PhoneBackupDataInstance.getInstance().cancelAccept();
                    // Skips finish when the screen is already closing or closed, so an offline
                    // broadcast during teardown does not close it a second time.
                    if(!ModifyPdActivity.this.isDestroyed() &&  !ModifyPdActivity.this.isFinishing()){
                        ModifyPdActivity.this.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
