/*
 * Screen for the disk's password and the biometric setting. onResume asks FingerprintIdentify on a
 * worker thread whether a password exists. It then sets mHasPd, the set-or-change label and the
 * remove row on the main thread. A tap on that label opens ModifyPdActivity or
 * SettingAdminPwActivity depending on the flag. Removal verifies the typed password and then
 * closes it on a worker thread, and shows the outcome on the main thread. The biometric switch
 * writes its state to spUtils at once.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.functionview.guide.SettingAdminPwActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;

/**
 * Management of an encrypted disk: set or change its password, remove it (with the current
 * password), and whether the phone's biometrics unlock it ("USE_FINGERPRINT").
 */
public class EncryptionManageActivity extends BaseActivity implements View.OnClickListener {

    private TextView mChangePd;
    private View mRemoveLl;
    private EditText mPdEdit;
    private Switch mBiometricSwitch;
    /**
     * Stays false until the first check returns, so a tap before then opens the set-password
     * screen.
     */
    private boolean mHasPd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encryption_manage);
        View topBarView = findViewById(R.id.app_top_bar);
        ((TextView) topBarView.findViewById(R.id.top_bar_title)).setText(Strings.getString(R.string.Unlock_Encryption_Title, this));
        topBarView.findViewById(R.id.top_bar_left_img).setOnClickListener(this);
        mChangePd = findViewById(R.id.encryption_manage_changepd_tv);
        mRemoveLl = findViewById(R.id.encryption_manage_remove_ll);
        mPdEdit = findViewById(R.id.encryption_manage_pd_edit);
        mPdEdit.setHint(Strings.getString(R.string.Guide_Setting_Old_Pd_Hint, this));
        TextView remove = findViewById(R.id.encryption_manage_remove_tv);
        remove.setText(Strings.getString(R.string.Unlock_Remove_Pd, this));
        ((TextView) findViewById(R.id.encryption_manage_biometric_tv)).setText(Strings.getString(R.string.Unlock_Use_Biometric, this));
        mBiometricSwitch = findViewById(R.id.encryption_manage_biometric_switch);
        // spUtils is inherited from BaseActivity, and "USE_FINGERPRINT" defaults to off.
        mBiometricSwitch.setChecked(spUtils.getBoolean("USE_FINGERPRINT", false));

        mChangePd.setOnClickListener(this);
        remove.setOnClickListener(this);
        mBiometricSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> spUtils.putBoolean("USE_FINGERPRINT", isChecked));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the labels are right again after returning from the set or
        // modify screen.
        ThreadManager.getThreadPollProxy().execute(() -> {
            // Any positive result counts as having a password; zero or a negative value does not.
            boolean hasPd = FingerprintIdentify.checkHasPd() > 0;
            runOnUiThread(() -> {
                mHasPd = hasPd;
                mChangePd.setText(Strings.getString(hasPd ? R.string.Fingerprint_Manage_Update_Pd : R.string.Unlock_Set_Pd, this));
                mRemoveLl.setVisibility(hasPd ? View.VISIBLE : View.GONE);
            });
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_left_img) {
            finish();
        } else if (id == R.id.encryption_manage_changepd_tv) {
            Intent intent = new Intent();
            if (mHasPd) {
                intent.setClass(this, ModifyPdActivity.class);
                intent.putExtra(ModifyPdActivity.MODIFYPD_TITLE, ModifyPdActivity.ENCRYPTION_MODEL);
            } else {
                intent.setClass(this, SettingAdminPwActivity.class);
            }
            startActivity(intent);
        } else if (id == R.id.encryption_manage_remove_tv) {
            String strPd = mPdEdit.getText().toString();
            if (TextUtils.isEmpty(strPd)) {
                UtilTools.showToast(this, Strings.getString(R.string.Guide_Setting_Old_Pd_Hint, this));
                return;
            }
            // An empty entry is stopped on the main thread before any device call.
            ThreadManager.getThreadPollProxy().execute(() -> removePassword(strPd));
        }
    }

    private void removePassword(String strPd) {
        int ret = FingerprintIdentify.verifyPassword(strPd);
        // closePassword runs only after verifyPassword returns 0. The logged and tested code is
        // either verify's failure or close's result.
        if (ret == 0) {
            ret = FingerprintIdentify.closePassword();
        }
        LogWD.writeMsg(this, 8, "删除密码 code: " + ret);
        boolean success = ret == 0;
        if (success) {
            // "SAVA_PD" is emptied only when both steps return 0.
            spUtils.putString("SAVA_PD", "");
        }
        runOnUiThread(() -> {
            if (success) {
                // The screen is set to its no-password state without waiting for another onResume
                // check.
                mPdEdit.setText("");
                mHasPd = false;
                mChangePd.setText(Strings.getString(R.string.Unlock_Set_Pd, this));
                mRemoveLl.setVisibility(View.GONE);
                UtilTools.showResultToast(this, true);
            } else {
                // A failure in either step shows the same password-error toast.
                UtilTools.showToast(this, Strings.getString(R.string.Fingerprint_Pd_Err, this));
            }
        });
    }
}
