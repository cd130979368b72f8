/*
 * Runs the fingerprint management screen: it lists the enrolled fingerprints held by the
 * FingerprintIdentify singleton, opens the add, detail and password-change screens, and drives up
 * to three switches (device fingerprint lock, fingerprint password, biometric identification).
 * onCreate binds views, fills texts and the adapter, attaches listeners and registers a broadcast
 * receiver, and onResume reloads the list and switch states each time the screen returns. The
 * biometric switch is driven by BiometricPromptManager callbacks: a click only requests a change,
 * and the switch flips and is stored in spUtils under mSpecialCode plus "BIOMETRIC_IDENTIFICATION"
 * only in onIdentifySuccess. The password used for biometrics is kept in spUtils under
 * mSpecialCode itself.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.function.biometric_bluetooth.BiometricBluetoothManager;
import com.valsadex.logicrelated.function.biometric_bluetooth.biometric.BiometricPromptManager;
import com.valsadex.logicrelated.function.biometric_bluetooth.biometric.OnBiometricPromptListener;
import com.valsadex.logicrelated.function.phonebackup.datahandler.PhoneBackupDataInstance;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.adapter.FingerprintAdapter;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.dialog.GeneralDialog;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;

/**
 * 指纹管理界面
 */
public class FingerPrintManageActivity extends BaseActivity implements View.OnClickListener, FingerprintAdapter.ItemClickListener, CompoundButton.OnCheckedChangeListener, OnBiometricPromptListener {

    /**
     * Message code shared by the delayed send in onActivityResult and the biometric branch of
     * mHandler.
     */
    public static final int START_CHECK_BIOMETRIC_MSG = 1111;

    private RelativeLayout topBarView;
    private ImageView mTopBarImg;
    private TextView mTopBarTitle;
    private RecyclerView mFingerprintRecyclerView;
    private TextView mAddFingerprint;

    /**
     * Built in initData over the singleton's current list; initList later replaces its data
     * through setList.
     */
    private FingerprintAdapter mFingerprintAdapter;
    private View line;
    private TextView mChangePd;
    private RelativeLayout mFingerprintSwitchRl;
    private TextView mFingerprintSwitchTv;
    private Switch mFingerprintSwitch;
    private RelativeLayout mFingerprintPdSwitchRl;
    private TextView mFingerprintPdTv;
    private Switch mFingerprintPdSwitch;
    private TextView mBiometricIdentificationPdTv;
    private Switch mBiometricIdentificationPdSwitch;
    private View pdLine;
    //扩展存储设备特有字符串
    private String mSpecialCode;

    /**
     * The order matters: initData needs the views found by initView, and initListener needs the
     * adapter that initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_manage);
        initView();
        initData();
        initListener();
        registerBoadcastReceiverHandle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBoadcastReceiverHandle in onCreate, so the receiver is registered
        // once and removed once per instance.
        unregisterReceiver(mRegisterBroadcastReceiver);
        LogWD.writeMsg(this, 8, "FingerPrintManageActivity  onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so changes made in the add, detail or password screens show when
        // the user comes back.
        reflashStatus();
    }


    /**
     * @description : 初始化
     * @parameters : []
     * @return : void
     * @exception :
     */
    private void initView() {

    	// The back image and title are looked up inside the included top bar view, not in the
    	// whole layout.
    	topBarView = findViewById(R.id.app_top_bar);
        mTopBarImg = topBarView.findViewById(R.id.top_bar_left_img);
        mTopBarTitle = topBarView.findViewById(R.id.top_bar_title);

        mFingerprintRecyclerView = findViewById(R.id.fingerprint_manage_recyclerView);
        mAddFingerprint = findViewById(R.id.fingerprint_manage_add_tv);

        mTopBarImg.setImageResource(R.drawable.ic_app_back_white);

        mChangePd = findViewById(R.id.fingerprint_manage_changepd_tv);
        mFingerprintSwitchRl = findViewById(R.id.fingerprint_switch_rl);
        mFingerprintSwitchTv = findViewById(R.id.fingerprint_switch_tv);
        mFingerprintSwitch = findViewById(R.id.fingerprint_switch);
        line = findViewById(R.id.fingerprint_manage_stroke2);
        mFingerprintPdSwitchRl = findViewById(R.id.fingerprint_pd_switch_rl);
        mFingerprintPdTv = findViewById(R.id.fingerprint_pd_tv);
        mFingerprintPdSwitch = findViewById(R.id.fingerprint_pd_switch);
        pdLine = findViewById(R.id.fingerprint_manage_stroke3);
        mBiometricIdentificationPdTv = findViewById(R.id.biometric_identification_tv);
        mBiometricIdentificationPdSwitch = findViewById(R.id.biometric_identification_switch);

    }

    /**
     * @description : 初始化数据
     * @parameters : []
     * @return : void
     * @exception :
     */
    private void initData() {

        // Passes this activity, which implements OnBiometricPromptListener, so prompt results come
        // back to the callbacks near the end of this class.
        BiometricPromptManager.getInstance().init(this, this);

        mTopBarTitle.setText(Strings.getString(R.string.Fingerprint_Manage_Title, this));
        mAddFingerprint.setText(Strings.getString(R.string.Fingerprint_Manage_Add, this));
        mChangePd.setText(Strings.getString(R.string.Fingerprint_Manage_Update_Pd, this));

        mFingerprintSwitchTv.setText(Strings.getString(R.string.Fingerprint_Switch, this));
        mFingerprintPdTv.setText(Strings.getString(R.string.App_Pwd_Switch, this));
        mBiometricIdentificationPdTv.setText(Strings.getString(R.string.App_Lable_Biometric_Identification, this));

        // mSpecialCode comes from the device and serves as the prefix of the biometric flag key
        // and as the key of the stored password.
        mSpecialCode = FingerprintIdentify.getInstance().getmSpecialCode();
        // Defaults to false when nothing is stored; onIdentifySuccess and switching the
        // fingerprint password off write the same key.
        boolean checked = spUtils.getBoolean(mSpecialCode + "BIOMETRIC_IDENTIFICATION", false);
        mBiometricIdentificationPdSwitch.setChecked(checked);

        // The list is laid out as a single vertical column with a divider after each row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFingerprintRecyclerView.setLayoutManager(layoutManager);
        //设置适配器
        mFingerprintAdapter = new FingerprintAdapter(this, FingerprintIdentify.getInstance().getfList());
        mFingerprintRecyclerView.setAdapter(mFingerprintAdapter);

        mFingerprintRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        //指纹盘厂商为 10 或 11 且只有一个盘时显示开关
        if (FingerprintIdentify.getInstance().isIsFingerprintDisk()
            && (FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10
            || FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 11)
            && FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1) {

            // Both switch rows and their dividers start hidden and are shown here only when the
            // three conditions hold.
            line.setVisibility(View.VISIBLE);
            mFingerprintSwitchRl.setVisibility(View.VISIBLE);

            //fingerPassword开关需要支持
            mFingerprintPdSwitchRl.setVisibility(View.VISIBLE);
            pdLine.setVisibility(View.VISIBLE);

        }

        //该设备类型也显示密码开关
        if(FunctionSwitch.CURRENT_DEVICE_TYPE == 4) {
            // Shows only the password row, not the fingerprint lock row, so this device type gets
            // one switch.
            pdLine.setVisibility(View.VISIBLE);
            mFingerprintPdSwitchRl.setVisibility(View.VISIBLE);
        }

    }

    /**
     * @description : 初始化监听器
     * @parameters : []
     * @return : void
     * @exception :
     */
    private void initListener() {
        mTopBarImg.setOnClickListener(this);
        mAddFingerprint.setOnClickListener(this);
        mFingerprintAdapter.setOnItemClickListener(this);
        mFingerprintSwitch.setOnCheckedChangeListener(this);
        mFingerprintPdSwitch.setOnCheckedChangeListener(this);
        mChangePd.setOnClickListener(this);
        // A click listener, not a checked-change listener, so the setChecked calls in onClick and
        // onIdentifySuccess never re-enter this handling.
        mBiometricIdentificationPdSwitch.setOnClickListener(this);
    }

    /**
     * Reloads the list, the change-password entry and the switch states, in that order, from
     * FingerprintIdentify.
     */
    private void reflashStatus() {
        initList();
        showOrHideChangePd();
        onOrOffFinger();
    }

    /**
     * @description : 请求数据
     * @parameters : []
     * @return : void
     * @exception :
     */
    private void initList() {

        // getFingerList runs on a new thread, and the adapter is updated on the UI thread because
        // RecyclerView data must change on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Fills the singleton's list, which getfList then returns to the adapter.
                FingerprintIdentify.getInstance().getFingerList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFingerprintAdapter.setList(FingerprintIdentify.getInstance().getfList());
                    }
                });
            }
        }).start();

    }

    /**
     * @description : 显示或者隐藏 修改密码
     * @parameters : []
     * @return : void
     * @exception :
     */
    private void showOrHideChangePd() {
        // Visibility follows the singleton's flag at each resume, so it can change while the
        // screen stays open.
        if (FingerprintIdentify.getInstance().isShowChangePd()) {
            mChangePd.setVisibility(View.VISIBLE);
        } else {
            mChangePd.setVisibility(View.GONE);
        }
    }

    /**
     * @description : 开关指纹开关
     * @parameters : []
     * @return : void
     * @exception :
     */
    private void onOrOffFinger() {

        // Unlike the visibility check in initData, this accepts vendor 10 only, so for vendor 11
        // the switches keep whatever state they last had.
        if (FingerprintIdentify.getInstance().isIsFingerprintDisk()
            && FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10
            && FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1) {
            // The listeners are detached while the states read from the device are shown, so no
            // setChecked here runs onCheckedChanged.
            mFingerprintSwitch.setOnCheckedChangeListener(null);
            mFingerprintPdSwitch.setOnCheckedChangeListener(null);
            if (FingerprintIdentify.isUseFingerprint()) {
                mFingerprintSwitch.setChecked(true);
            } else {
                mFingerprintSwitch.setChecked(false);
            }
            // With no fingerprint enrolled, the device lock is also turned off, so the switch
            // cannot show on when nothing could unlock it.
            if (!FingerprintIdentify.getInstance().hasFingerprint()) {
                FingerprintIdentify.openOrCloseFingerprintSwitch(false);
                mFingerprintSwitch.setChecked(false);
            }

            // Any positive count from checkHasPd counts as a password being set; zero or below
            // shows the switch off.
            if (FingerprintIdentify.checkHasPd() > 0) {
                mFingerprintPdSwitch.setChecked(true);
            } else {
                mFingerprintPdSwitch.setChecked(false);
            }
            // Reattached only after both states are set, so later user taps reach onCheckedChanged
            // again.
            mFingerprintSwitch.setOnCheckedChangeListener(this);
            mFingerprintPdSwitch.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view id across the back image, the add label, the change-password label
        // and the biometric switch.
        if (id == R.id.top_bar_left_img) {
            finish();
        } else if (id == R.id.fingerprint_manage_add_tv) {
            // Compares the current count with the device maximum; with a maximum of 5 and 5
            // entries, the toast shows and the add screen does not open.
            if (FingerprintIdentify.getInstance().getfList().size() >= FingerprintIdentify.getInstance().getFingerprintEntryMaxNumber()) {
                UtilTools.showToast(this, Strings.getString(R.string.Fingerprint_Manage_Max, this));
            } else {
                Intent intent = new Intent();
                intent.setClass(this, FingerPrintAddActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.fingerprint_manage_changepd_tv) {
            Intent intent = new Intent();
            intent.setClass(this, ModifyPdActivity.class);
            // The extra tells ModifyPdActivity which mode to open in.
            intent.putExtra(ModifyPdActivity.MODIFYPD_TITLE, ModifyPdActivity.FINGERPRINT_MODEL);
            startActivity(intent);
        } else if (id == R.id.biometric_identification_switch) {
            // A Switch toggles itself before calling onClick, so isChecked here is the state the
            // user asked for.
            if (mBiometricIdentificationPdSwitch.isChecked()) {

                //打开生物识别
                if (FingerprintIdentify.getInstance().isIsAoaDisk()) {
                    Intent pdValidation = new Intent(this, PdValidationActivity.class);
                    pdValidation.putExtra(PdValidationActivity.PDVALIDATION_TAG, PdValidationActivity.BIOMETRIC_CHECK_PD);
                    FunctionSwitch.LOGIN_SUSS_RETURN = 0; // neither login nor partition: PdValidation answers 10086
                    // onActivityResult looks only at the result code, so request code 1005 is not
                    // checked there.
                    startActivityForResult(pdValidation, 1005);
                } else {
                    // Otherwise the password is read from FingerprintIdentify and stored under
                    // mSpecialCode before prompting; if it is empty, no prompt opens.
                    String validationPd = FingerprintIdentify.getPassword();
                    if (!TextUtils.isEmpty(validationPd)) {
                        spUtils.putString(mSpecialCode, validationPd);
                        //注册或者识别
                        BiometricPromptManager.getInstance().openBiometric(this);
                    }
                }

            } else {
                //关闭生物识别
                BiometricPromptManager.getInstance().openBiometric(this);
            }

            // Undoes the toggle the click made, in both branches; the switch changes for real only
            // when onIdentifySuccess flips it after a passed prompt.
            mBiometricIdentificationPdSwitch.setChecked(!mBiometricIdentificationPdSwitch.isChecked());
        }
    }

    @Override
    public void onItemClick(int position) {
        // Passes the clicked entry's name and id and the list size, read from the singleton list
        // the adapter shows.
        Intent intent = new Intent();
        intent.setClass(this, FingerPrintDetailsActivity.class);
        intent.putExtra("name", FingerprintIdentify.getInstance().getfList().get(position).getName());
        intent.putExtra("id", FingerprintIdentify.getInstance().getfList().get(position).getId());
        intent.putExtra("listsize", FingerprintIdentify.getInstance().getfList().size());
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.fingerprint_switch) {
            // Tells the device to turn the lock on or off and logs one of two messages depending
            // on whether the result is 0.
            int result = FingerprintIdentify.openOrCloseFingerprintSwitch(isChecked);
            if (result == 0) {
                LogWD.writeMsg(this, 8, "开启指纹锁成功");
            } else {
                LogWD.writeMsg(this, 8, "关闭指纹锁成功");
            }
        } else if (buttonView.getId() == R.id.fingerprint_pd_switch && !isChecked) {

            // Turning this switch off runs this branch. The
            // work runs on the pool. The screen then finishes instead of hiding the loading
            // dialog.
            showHideLoadingDialog(true);

            // Reached only when the password switch goes off; turning it on does nothing here.
            ThreadManager.getThreadPollProxy().execute(() -> {

                // The password is closed first, and then every enrolled fingerprint is removed.
                FingerprintIdentify.closePassword();
                //关闭指纹密码时候 删除所有指纹
                FingerprintIdentify.clearAllUser();

                // Clears the biometric flag and the stored password, so the biometric switch reads
                // off and no stale password is used for the prompt.
                spUtils.putBoolean(mSpecialCode + "BIOMETRIC_IDENTIFICATION", false);
                spUtils.putString(mSpecialCode, "");

                // 结束当前界面
                finish();

            });

        }
    }

    public void registerBoadcastReceiverHandle() {
        // Seven actions are registered, but onReceive acts only on the language change and device
        // offline actions; the others fall to default.
        IntentFilter filter = new IntentFilter();
        filter.addAction("LANGUAGE_CHANGE_NOTIFY");
        filter.addAction("DEVICE_OFFLINE_NOTIFY");
        filter.addAction("CARD_INSEART_NOTIFY");  //添加插卡的广播
        filter.addAction("CARD_PULLOUT_NOTIFY");  //添加拔卡的广播
        filter.addAction("ALBUM_NOBACKUP_NUMBER_NOTIFY");  //未备份状态改变
        filter.addAction("ALBUM_REFLASH_NOTIFY");  //文件相关广播
        filter.addAction("DEVICE_DISK_ERROR_NOTIFY");  //磁盘发生了问题

        // Stored in a field so onDestroy can unregister the same instance.
        mRegisterBroadcastReceiver = new OfflineRegisterReceiver();
        // From Android 14, apps targeting it must declare an export flag for runtime receivers.
        // RECEIVER_NOT_EXPORTED takes these custom actions from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            this.registerReceiver(mRegisterBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mRegisterBroadcastReceiver, filter);
        }
    }

    private void changeLanguage() {
        // Only the title and the add label are refreshed; the other texts keep the language set in
        // initData.
        mTopBarTitle.setText(Strings.getString(R.string.Fingerprint_Manage_Title, this));
        mAddFingerprint.setText(Strings.getString(R.string.Fingerprint_Manage_Add, this));
    }


    /**
     * 广播接收器
     */
    private OfflineRegisterReceiver mRegisterBroadcastReceiver = null;

    /**
     * Receives the broadcasts registered in registerBoadcastReceiverHandle and acts on the
     * language and offline actions.
     */
    private class OfflineRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogWD.writeMsg(this, 64, "HomePageRegisterReceiver onReceive() action = " + action);
            // A broadcast without an action would give a null action, and a switch on a null
            // String throws NullPointerException.
            switch (action) {
                case "LANGUAGE_CHANGE_NOTIFY":
                    changeLanguage();
                    break;
                case "DEVICE_OFFLINE_NOTIFY":
                    // Any pending phone backup accept is cancelled before the screen closes, and
                    // finish is skipped if the activity is already closing.
                    PhoneBackupDataInstance.getInstance().cancelAccept();
                    if (!isDestroyed() && !isFinishing()) {
                       finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 开启注册界面的回调
     */
    @Override
    public void onRegisterBiometricSuccess() {
        // After registration the prompt opens again, so the user then confirms with the new
        // biometric in the same flow.
        BiometricPromptManager.getInstance().openBiometric(this);
    }

    /**
     * 失败
     */
    @Override
    public void onIdentifyFailure(int code) {
        //识别失败
        if (code == 101) {
            // Only code 101 gives feedback, a toast saying the device does not support biometrics;
            // other failure codes are ignored.
            Toast.makeText(this, "设备不支持生物识别", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取到生物识别
     */
    @Override
    public void onIdentifySuccess() {

        // Shows the success toast first, then flips the switch that onClick had set back.
        UtilTools.showResultToast(this, true);

        //识别成功
        mBiometricIdentificationPdSwitch.setChecked(!mBiometricIdentificationPdSwitch.isChecked());

        // The new state is read after the flip; for example, a switch that was off becomes on, and
        // true is stored under the flag key.
        boolean checked = mBiometricIdentificationPdSwitch.isChecked();
        spUtils.putBoolean(mSpecialCode + "BIOMETRIC_IDENTIFICATION", checked);
        if (!checked) {
            //关闭又生物识别界面需要弹出 密码界面
            spUtils.putString(mSpecialCode, "");
        }

    }

    //生物识别 需要新建弹窗
    private GeneralDialog mRegisterBiometricDialog;

    /**
     * 识别失败 没有注册
     */
    @Override
    public void onIdentifyNotRegister() {
        //直接弹窗 注册生物识别
        if (mRegisterBiometricDialog == null) {
            // The dialog is created once with mHandler and then reused; it cannot be cancelled, so
            // the user must choose one of its buttons.
            mRegisterBiometricDialog = new GeneralDialog(FingerPrintManageActivity.this, R.style.wdDialog, mHandler, R.string.Register_Biometric_Tps, 1010);
            mRegisterBiometricDialog.setCancelable(false);
            mRegisterBiometricDialog.show();
        } else {
            mRegisterBiometricDialog.show();
        }
    }

    //处理生物识别相关消息
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Messages are handled in dispatchMessage, which runs in place of the usual
            // handleMessage route.
            switch (msg.what) {
                case START_CHECK_BIOMETRIC_MSG:
                    BiometricPromptManager.getInstance().openBiometric(FingerPrintManageActivity.this);
                    break;
                case 2200://注册生物指纹
                    BiometricBluetoothManager.getInstance().startRegisterBiometric(FingerPrintManageActivity.this);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 10086 comes back when the password check passes; other result codes do
        // nothing here.
        if (resultCode == 10086) {

            String password = spUtils.getString(mSpecialCode, "");
            if (!TextUtils.isEmpty(password)) {
                LogWD.writeMsg(this, 8, " 发送延时校验生物识别 任务 ");
                // The prompt starts only if a password is stored under mSpecialCode, and it is
                // posted 1000 ms later instead of being opened at once.
                mHandler.sendEmptyMessageDelayed(START_CHECK_BIOMETRIC_MSG, 1000);
            }

        }
    }

    /**
     * Left empty: this screen takes no action when the biometric check succeeds.
     */
    @Override
    public void onCheckBiometricSuccess() {
    }

}
