/*
 * Both actions run their disk call on the pool thread and then share done, which refetches the
 * fingerprint list and posts the result toast. The page closes only on success. mId and mListSize
 * come from the launching intent and default to 0 when the extras are missing. Rename looks up the
 * fingerprint's type in the cached list before calling modificationName. Delete decides the
 * switch-off from the list size passed in at launch, not from a fresh count.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fingerprint.FingerBean;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;

/**
 * One fingerprint of the disk ("name", "id", "listsize" extras): rename or delete it. Deleting
 * the last one also turns the disk's fingerprint switch off.
 */
public class FingerPrintDetailsActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNameEdit;
    private int mId;
    private int mListSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_details);
        mId = getIntent().getIntExtra("id", 0);
        // The count at launch. A value of 1 or less marks this as the last fingerprint.
        mListSize = getIntent().getIntExtra("listsize", 0);
        View topBarView = findViewById(R.id.app_top_bar);
        ((TextView) topBarView.findViewById(R.id.top_bar_title)).setText(Strings.getString(R.string.Unlock_Fingerprint_Details, this));
        topBarView.findViewById(R.id.top_bar_left_img).setOnClickListener(this);
        mNameEdit = findViewById(R.id.fingerprint_details_name_edit);
        mNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        mNameEdit.setText(getIntent().getStringExtra("name"));
        TextView rename = findViewById(R.id.fingerprint_details_rename);
        rename.setText(Strings.getString(R.string.Unlock_Fingerprint_Rename, this));
        TextView delete = findViewById(R.id.fingerprint_details_delete);
        delete.setText(Strings.getString(R.string.Unlock_Fingerprint_Delete, this));
        rename.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_left_img) {
            finish();
        } else if (id == R.id.fingerprint_details_rename) {
            String name = mNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                UtilTools.showToast(this, Strings.getString(R.string.Unlock_Fingerprint_Name_Empty, this));
                return;
            }
            ThreadManager.getThreadPollProxy().execute(() -> {
                int type = 0;
                // type stays 0 if no cached entry has mId. When several entries match, the last
                // one's type is used.
                for (FingerBean bean : FingerprintIdentify.getInstance().getfList()) {
                    if (bean.getId() == mId) {
                        type = bean.getType();
                    }
                }
                // The trimmed name is sent, so leading and trailing spaces never reach the disk.
                int ret = FingerprintIdentify.modificationName(mId, name, type);
                LogWD.writeMsg(this, 8, "修改指纹名称 id: " + mId + " code: " + ret);
                done(ret == 0);
            });
        } else if (id == R.id.fingerprint_details_delete) {
            ThreadManager.getThreadPollProxy().execute(() -> {
                // The user record may already go with the fingerprint, so only the erase decides.
                int ret = FingerprintIdentify.deleteFingerprint(mId);
                FingerprintIdentify.deleteUser(mId);
                LogWD.writeMsg(this, 8, "删除指纹 id: " + mId + " code: " + ret);
                // Only a successful erase with mListSize at most 1 turns the switch off. For
                // example, when launched with listsize 3, the switch stays on.
                if (ret == 0 && mListSize <= 1) {
                    FingerprintIdentify.openOrCloseFingerprintSwitch(false);
                }
                done(ret == 0);
            });
        }
    }

    /**
     * Runs on the pool thread, so the list refetch stays off the UI thread. Only the toast and
     * finish are posted.
     */
    private void done(boolean success) {
        FingerprintIdentify.getInstance().getFingerList();
        runOnUiThread(() -> {
            UtilTools.showResultToast(this, success);
            if (success) {
                // On failure the page stays open so the user can retry.
                finish();
            }
        });
    }
}
