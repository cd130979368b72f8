/*
 * Runs enrollment in two halves. onClick validates the name and starts a plain thread, then
 * addFingerprint does the disk work off the UI thread and posts the outcome back. The volatile
 * isWhile flag is shared by the UI thread and the worker: it blocks a second start, keeps the
 * polling loop alive, and is cleared by onStop to cancel the wait. The slot is picked before
 * fingerprint mode is entered, and the list is refetched after every attempt.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jni.finger.EnrollNewUser;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fingerprint.FingerBean;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;

import java.util.List;

/**
 * Adds a fingerprint: after the name is confirmed, enters fingerprint mode, waits for a finger on
 * the disk's sensor, enrolls it into the first free slot and gives it the name.
 */
public class FingerPrintAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNameEdit;
    private ImageView mFingerPrintImg;
    private TextView mPromptTv;
    private TextView mConfirm;
    /**
     * volatile because the worker reads it in its loop while onClick and onStop write it on the UI
     * thread.
     */
    private volatile boolean isWhile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_add);
        View topBarView = findViewById(R.id.app_top_bar);
        ((TextView) topBarView.findViewById(R.id.top_bar_title)).setText(Strings.getString(R.string.Fingerprint_Manage_Add, this));
        topBarView.findViewById(R.id.top_bar_left_img).setOnClickListener(this);
        mNameEdit = findViewById(R.id.fingerprint_add_name_edit);
        mNameEdit.setHint(Strings.getString(R.string.Unlock_Fingerprint_Name, this));
        // Names are capped at 15 characters, the same limit the details screen uses for renaming.
        mNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        mFingerPrintImg = findViewById(R.id.fingerprint_add_img);
        mPromptTv = findViewById(R.id.fingerprint_add_prompt);
        mConfirm = findViewById(R.id.fingerprint_add_confirm);
        mConfirm.setText(Strings.getString(R.string.App_Button_OK, this));
        mConfirm.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the wait for a finger; the worker then leaves fingerprint mode.
        isWhile = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_left_img) {
            finish();
        } else if (v.getId() == R.id.fingerprint_add_confirm) {
            String name = mNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                UtilTools.showToast(this, Strings.getString(R.string.Unlock_Fingerprint_Name_Empty, this));
                return;
            }
            // A running enrollment keeps the flag set, so a second tap does nothing.
            if (isWhile) {
                return;
            }
            isWhile = true;
            // The button stays disabled until the worker reports a failure. On success the page
            // closes instead.
            mConfirm.setEnabled(false);
            mPromptTv.setText(Strings.getString(R.string.Unlock_Fingerprint_Press, this));
            new Thread(() -> addFingerprint(name)).start();
        }
    }

    private void addFingerprint(String name) {
        // Computed before entering fingerprint mode. freeSlot calls getFingerList to see which ids
        // are taken.
        int slot = freeSlot();
        // Zero means fingerprint mode was entered. Any other code skips the wait and is reported
        // as a failure with that code.
        int ret = FingerprintIdentify.insertFingerprintModel(0);
        LogWD.writeMsg(this, 8, "录入指纹 进入指纹模式 code: " + ret + " slot: " + slot);
        if (ret == 0) {
            // Reset to -1 so that a wait cancelled by onStop ends as a failure rather than with
            // the mode-entry code 0.
            ret = -1;
            while (isWhile) {
                // Polls every 50 ms until checkFingerprint returns 1. Exactly one enrollment
                // attempt is then made, and the loop ends whatever its result.
                if (FingerprintIdentify.checkFingerprint() == 1) {
                    if (FingerprintIdentify.getInstance().isIsHidDisk()) {
                        // HID disks take the name as bytes in the enrollment call itself. The
                        // other path enrolls first and names the new user in a second call.
                        ret = FingerprintIdentify.entryNewFingerprintHid(slot, name.getBytes(), new byte[16], new byte[32], 0);
                    } else {
                        EnrollNewUser user = new EnrollNewUser();
                        ret = FingerprintIdentify.entryNewFingerprint(slot, 0, user);
                        if (ret == 0) {
                            // Uses the id returned in user, not slot, and runs only after a zero
                            // enrollment result.
                            ret = FingerprintIdentify.modificationName(user.id, name, 0);
                        }
                    }
                    break;
                }
                SystemClock.sleep(50);
            }
            // Cleared here as well, so a later tap can start again after a failure.
            isWhile = false;
            // Fingerprint mode is left on every path that entered it, including a cancelled wait.
            FingerprintIdentify.exitFingerprintModel();
        }
        LogWD.writeMsg(this, 8, "录入指纹 code: " + ret);
        // The list is refetched after every attempt, whether it succeeded or not.
        FingerprintIdentify.getInstance().getFingerList();
        boolean success = ret == 0;
        runOnUiThread(() -> {
            mFingerPrintImg.setImageResource(success ? R.drawable.ic_fingerprint6 : R.drawable.ic_fingerprint_err);
            UtilTools.showToast(this, Strings.getString(success ? R.string.Unlock_Fingerprint_Added : R.string.Unlock_Fingerprint_Add_Err, this));
            if (success) {
                finish();
            } else {
                mConfirm.setEnabled(true);
            }
        });
    }

    /** The first slot no fingerprint of the disk uses. */
    private int freeSlot() {
        // Example: with a maximum of 5 and used ids 0, 1 and 3, the result is 2.
        List<FingerBean> list = FingerprintIdentify.getInstance().getFingerList();
        for (int i = 0; i < FingerprintIdentify.getInstance().getFingerprintEntryMaxNumber(); i++) {
            boolean used = false;
            for (FingerBean bean : list) {
                used |= bean.getId() == i;
            }
            if (!used) {
                return i;
            }
        }
        // Reached only when every id from 0 to the maximum minus one is used. The list size is
        // returned instead.
        return list.size();
    }
}
