/*
 * onClick checks the size, shows the progress dialog and runs FingerprintIdentify.partition on the
 * pool thread. The result is posted back to the UI thread, where the dialog is dismissed before
 * the toast. On success the page returns to the home page through
 * SettingAdminPwActivity.homepageIntent, which clears the guide screens above it. The dialog is
 * created once and reused across attempts.
 */
package com.valsadex.uirelated.functionview.guide;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.dialog.PartitionProgressDialog;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;

/**
 * Splits the disk: the size typed (GB) becomes its hidden partition. Ends on the disk's answer:
 * the home page on success, a toast and the same screen on failure.
 */
public class PartitionActivity extends BaseActivity implements View.OnClickListener {

    private EditText mSizeEdit;
    private PartitionProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partition);
        View topBarView = findViewById(R.id.app_top_bar);
        ((TextView) topBarView.findViewById(R.id.top_bar_title)).setText(Strings.getString(R.string.Unlock_Partition_Title, this));
        topBarView.findViewById(R.id.top_bar_left_img).setOnClickListener(this);
        ((TextView) findViewById(R.id.partition_prompt)).setText(Strings.getString(R.string.Unlock_Partition_Prompt, this));
        mSizeEdit = findViewById(R.id.partition_size_edit);
        TextView confirm = findViewById(R.id.partition_confirm);
        confirm.setText(Strings.getString(R.string.App_Button_OK, this));
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_left_img) {
            finish();
        } else if (v.getId() == R.id.partition_confirm) {
            String strSize = mSizeEdit.getText().toString();
            // Rejects an empty field and any size of 0 or less. The parse on the right runs only
            // for non-empty text. For example, "0" shows the prompt toast and nothing is sent to
            // the disk.
            if (TextUtils.isEmpty(strSize) || Integer.parseInt(strSize) <= 0) {
                UtilTools.showToast(this, Strings.getString(R.string.Unlock_Partition_Prompt, this));
                return;
            }
            int size = Integer.parseInt(strSize);
            // Created on the first confirm only and then reused, so repeated attempts share one
            // dialog.
            if (mProgressDialog == null) {
                mProgressDialog = new PartitionProgressDialog(this);
            }
            // The non-cancellable dialog covers the screen until the worker's result comes back.
            mProgressDialog.show();
            ThreadManager.getThreadPollProxy().execute(() -> {
                int ret = FingerprintIdentify.partition(size);
                LogWD.writeMsg(this, 8, "分区 size: " + size + " code: " + ret);
                runOnUiThread(() -> {
                    // Dismissed on both outcomes before the toast, so a failure leaves the screen
                    // usable for another try.
                    mProgressDialog.dismiss();
                    UtilTools.showResultToast(this, ret == 0);
                    if (ret == 0) {
                        startActivity(SettingAdminPwActivity.homepageIntent(this));
                        finish();
                    }
                });
            });
        }
    }
}
