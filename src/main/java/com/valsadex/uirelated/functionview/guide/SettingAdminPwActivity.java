/*
 * onClick validates the two password fields and the hint on the UI thread. createAdminPassword
 * then runs on the pool thread behind the loading dialog, and isSetting blocks a second submit
 * until the result returns. The next screen is chosen only after a zero result. The one-shot
 * FunctionSwitch.IS_START_PARTITION flag, cleared when used, takes priority over the
 * single-fingerprint case. homepageIntent is shared with PartitionActivity so both end the guide
 * the same way.
 */
package com.valsadex.uirelated.functionview.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.FingerPrintManageActivity;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;

/**
 * Sets the first administrator password and its hint on a disk without one, then goes on to the
 * partition screen (FunctionSwitch.IS_START_PARTITION), fingerprint management (a single
 * fingerprint disk) or the home page.
 */
public class SettingAdminPwActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mTopBarImg;
    private EditText mPassWordEdit;
    private EditText mPassWordAgainEdit;
    private EditText mPdPromptEdit;
    private TextView mConfirm;
    private boolean isSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pd);
        View topBarView = findViewById(R.id.app_top_bar);
        mTopBarImg = topBarView.findViewById(R.id.top_bar_left_img);
        ((TextView) topBarView.findViewById(R.id.top_bar_title)).setText(Strings.getString(R.string.Unlock_Admin_Pd_Title, this));
        findViewById(R.id.modify_pd_img).setVisibility(View.GONE);
        mPassWordEdit = findViewById(R.id.modify_pd_edit);
        mPassWordAgainEdit = findViewById(R.id.modify_pd_again_edit);
        mPdPromptEdit = findViewById(R.id.modify_pd_prompt_edit);
        mConfirm = findViewById(R.id.modify_pd_confirm);

        mPassWordEdit.setHint(Strings.getString(R.string.Guide_Setting_Pd_Hint, this));
        mPassWordAgainEdit.setHint(Strings.getString(R.string.Guide_Setting_Pd_Again_Hint, this));
        mPdPromptEdit.setHint(Strings.getString(R.string.Guide_Setting_Pd_Prompt_Hint, this));
        // Both password fields take the length returned by getPdInputLength, while the hint is
        // capped at 15 characters.
        InputFilter[] inputFilter = {new InputFilter.LengthFilter(FingerprintIdentify.getInstance().getPdInputLength())};
        mPassWordEdit.setFilters(inputFilter);
        mPassWordAgainEdit.setFilters(inputFilter);
        mPdPromptEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        mConfirm.setText(Strings.getString(R.string.App_Button_OK, this));
        mConfirm.setBackgroundResource(R.drawable.shape_style_color_corner20);
        mConfirm.setEnabled(true);

        mTopBarImg.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_left_img) {
            finish();
        } else if (v.getId() == R.id.modify_pd_confirm) {
            // Checked first, so taps during a running call do nothing.
            if (isSetting) {
                return;
            }
            final String pd = mPassWordEdit.getText().toString();
            String pdAgain = mPassWordAgainEdit.getText().toString();
            final String pdPrompt = mPdPromptEdit.getText().toString();
            // Each check shows its own toast and stops at the first failure.
            if (TextUtils.isEmpty(pd)) {
                UtilTools.showToast(this, Strings.getString(R.string.Guide_Setting_Pd, this));
                return;
            }
            if (TextUtils.isEmpty(pdAgain)) {
                UtilTools.showToast(this, Strings.getString(R.string.Guide_Setting_Pd_Again_Hint, this));
                return;
            }
            if (!pdAgain.equals(pd)) {
                UtilTools.showToast(this, Strings.getString(R.string.Guide_Setting_Pd_Err, this));
                return;
            }
            // Length is checked after the match. So "abc" typed in both fields gets the too-short
            // toast, not the mismatch one.
            if (pd.length() < 4) {
                UtilTools.showToast(this, Strings.getString(R.string.Guide_Setting_Pd_Err2, this));
                return;
            }
            if (TextUtils.isEmpty(pdPrompt)) {
                UtilTools.showToast(this, Strings.getString(R.string.Guide_Setting_Pd_Prompt_Hint, this));
                return;
            }
            // Set before the pool call and cleared only on the UI thread after the result.
            isSetting = true;
            showHideLoadingDialog(true);
            ThreadManager.getThreadPollProxy().execute(() -> createPassword(pd, pdPrompt));
        }
    }

    private void createPassword(String pd, String pdPrompt) {
        int ret = FingerprintIdentify.createAdminPassword(pd, pdPrompt);
        LogWD.writeMsg(this, 8, "创建管理员密码 code: " + ret);
        runOnUiThread(() -> {
            showHideLoadingDialog(false);
            // Cleared before the result is checked, so a failure allows another try.
            isSetting = false;
            if (ret != 0) {
                UtilTools.showToast(this, Strings.getString(R.string.Unlock_Admin_Pd_Err, this));
                return;
            }
            // The flag is read and cleared on the UI thread, so the partition screen is opened
            // once each time the flag is set.
            if (FunctionSwitch.IS_START_PARTITION) {
                FunctionSwitch.IS_START_PARTITION = false;
                startActivity(new Intent(this, PartitionActivity.class));
            } else if (FingerprintIdentify.getInstance().isIsFingerprintDisk()
                    && FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1) {
                // Starts two activities as one stack: the home page below and fingerprint
                // management on top. Back from management therefore lands on the home page.
                startActivities(new Intent[]{homepageIntent(this), new Intent(this, FingerPrintManageActivity.class)});
            } else {
                startActivity(homepageIntent(this));
            }
            // The guide screen closes on every success path.
            finish();
        });
    }

    /** Back to the home page below, closing the guide screens over it; it reads the new disk state. */
    static Intent homepageIntent(BaseActivity activity) {
        Intent intent = new Intent(activity, ComplexHomepageActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running home page and removes the screens above it.
        // The running page receives this intent through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("model", Constant.PARTITION_ADMIN_TYPE);
        return intent;
    }
}
