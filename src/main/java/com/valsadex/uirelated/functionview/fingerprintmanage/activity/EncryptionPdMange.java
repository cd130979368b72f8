/*
 * Checks the typed disk password on a pool thread with FingerprintIdentify.verifyPassword. On a
 * zero result it stores the password and hands control to MainFrameHandleInstance before closing.
 * A wrong password keeps the page open and shows the disk's password hint. isPdValidation is
 * shared by the click handler and the worker so that only one check runs at a time. The offline
 * receiver is registered in onCreate and unregistered in onDestroy, so the two calls must stay
 * paired.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;

/**
 * The password unlock of an encrypted disk, opened with "INTENT_ACTION" "UNLOCK" (its only page).
 * The right password is kept under "SAVA_PD" for the phone-biometric unlock, then the home page
 * (already open) logs the disk in again, or the app goes on to its permission guide. In the unlock
 * mode the disk stays locked until it is unlocked here, so the page can't be left; it closes when
 * the disk goes offline.
 */
public class EncryptionPdMange extends BaseActivity implements View.OnClickListener {

    private EditText mPdEdit;
    private TextView mPdPromptTv;
    /**
     * True while a password check is running. It is set on the UI thread in onClick and cleared on
     * the UI thread only after a failed check, because success closes the page.
     */
    private boolean isPdValidation = false;
    /**
     * Closes the page on the "DEVICE_OFFLINE_NOTIFY" broadcast. The isDestroyed/isFinishing check
     * skips finish when the page is already being torn down.
     */
    private final BroadcastReceiver mOfflineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isDestroyed() && !isFinishing()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_pd_validation);
        View topBarView = findViewById(R.id.app_top_bar);
        ((TextView) topBarView.findViewById(R.id.top_bar_title)).setText(Strings.getString(R.string.Fingerprint_Pd_Unlock, this));
        topBarView.findViewById(R.id.top_bar_left_img).setOnClickListener(this);
        // In unlock mode the back arrow is hidden, matching onKeyDown, so the page offers no way
        // out until the password is accepted.
        if (isUnlock()) {
            topBarView.findViewById(R.id.top_bar_left_img).setVisibility(View.GONE);
        }
        mPdEdit = findViewById(R.id.fingerprint_pd_validation_edit);
        mPdEdit.setHint(Strings.getString(R.string.Guide_Setting_Pd, this));
        mPdPromptTv = findViewById(R.id.fingerprint_pd_prompt);
        findViewById(R.id.fingerprint_pd_forgot_password).setVisibility(View.GONE);
        TextView confirm = findViewById(R.id.fingerprint_pd_validation_confirm);
        confirm.setText(Strings.getString(R.string.App_Button_OK, this));
        confirm.setOnClickListener(this);
        // From Android 14 (UPSIDE_DOWN_CAKE) a runtime receiver must declare whether it is
        // exported. RECEIVER_NOT_EXPORTED limits it to broadcasts sent from this app.
        IntentFilter intentFilter = new IntentFilter("DEVICE_OFFLINE_NOTIFY");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mOfflineReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mOfflineReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mOfflineReceiver);
    }

    /**
     * True only when the "INTENT_ACTION" extra equals "UNLOCK". A missing extra gives false,
     * because equals is called on the literal.
     */
    private boolean isUnlock() {
        return "UNLOCK".equals(getIntent().getStringExtra("INTENT_ACTION"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so in unlock mode the system never closes the
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK && isUnlock()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_left_img) {
            finish();
        } else if (v.getId() == R.id.fingerprint_pd_validation_confirm) {
            final String strPd = mPdEdit.getText().toString();
            // An empty field is rejected before the busy check, so its toast appears even while a
            // check is running.
            if (TextUtils.isEmpty(strPd)) {
                UtilTools.showToast(this, Strings.getString(R.string.Guide_Setting_Pd, this));
                return;
            }
            // Ignores repeat taps while the previous password is still being verified on the pool
            // thread.
            if (isPdValidation) {
                return;
            }
            isPdValidation = true;
            // strPd is captured on the UI thread, so later edits to the field don't change the
            // value being checked.
            ThreadManager.getThreadPollProxy().execute(() -> unlock(strPd));
        }
    }

    private void unlock(String strPd) {
        // This disk call runs on the pool thread. Zero means the password matched, and any other
        // code is handled as a failure.
        int ret = FingerprintIdentify.verifyPassword(strPd);
        LogWD.writeMsg(this, 8, "加密盘解锁 code: " + ret);
        if (ret == 0) {
            // Stored only after a zero result, so "SAVA_PD" holds a password the disk accepted.
            spUtils.putString("SAVA_PD", strPd);
            // Constant.EXISTS picks the route. True sends the register-success broadcast, and
            // false opens the permission guide from this activity.
            if (Constant.EXISTS) {
                MainFrameHandleInstance.getInstance().sendRegistSuccfulBoradcastNotify();
            } else {
                MainFrameHandleInstance.getInstance().showGuidePermissionActivity(this);
            }
            finish();
            return;
        }
        // The hint is fetched on the pool thread because it is another disk call. Only the view
        // updates are posted to the UI thread.
        String strPwDTips = FingerprintIdentify.getPasswordPrompt();
        runOnUiThread(() -> {
            // Cleared on the UI thread together with the error display, so the next tap can start
            // a new check.
            isPdValidation = false;
            mPdPromptTv.setText(Strings.getString(R.string.Guide_Setting_Pd_Prompt, this) + " : " + strPwDTips);
            mPdPromptTv.setVisibility(View.VISIBLE);
            UtilTools.showToast(this, Strings.getString(R.string.Fingerprint_Pd_Err, this));
        });
    }
}
