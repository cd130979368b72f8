/*
 * Runs one backup or restore job chosen by the MODE extra and shows its result. With AUTO true the
 * job begins at once in onCreate. Otherwise the start button requests permissions through
 * CheckAndRequestPermissionsInstance, and the job starts only if they are granted. startWork
 * disables the button, calls startAccept, and runs the photo and contact steps on the thread pool.
 * It then posts the counts, or a failure text, back to the main thread, where the button is
 * enabled again.
 */
package com.valsadex.uirelated.functionview.backupandrestore.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.function.phonebackup.datahandler.PhoneBackupDataInstance;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.valsadexUtil.CheckAndRequestPermissionsInstance;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;

/**
 * Backs up photos and contacts (MODE_AUTO), contacts only (MODE_CONTACTS), or restores both
 * (MODE_RESTORE). With AUTO set it starts at once, otherwise on the button after the contacts
 * permission.
 */
public class BackupRestoreActivity extends BaseActivity implements View.OnClickListener,
        CheckAndRequestPermissionsInstance.ICheckPermissionsDelegate {
    public static final String MODE = "BACKUP_MODE";
    public static final String AUTO = "AUTO_BACKUP";
    public static final int MODE_AUTO = 0;
    public static final int MODE_CONTACTS = 1;
    public static final int MODE_RESTORE = 2;
    /**
     * Indexed by mode, so the MODE values must stay 0, 1 and 2 in this order.
     */
    private static final int[] TITLES = {R.string.MainPage_Backup_Title, R.string.Backup_Step_Contact, R.string.MainPage_Recover_Title};

    private int mMode;
    private TextView mStatusText;
    private Button mStartButton;
    /**
     * Bound to the main looper so results from the pool thread can update views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        // No MODE extra means MODE_AUTO. A value outside 0 to 2 throws at the TITLES lookup below.
        mMode = getIntent().getIntExtra(MODE, MODE_AUTO);
        ((TextView) findViewById(R.id.backup_restore_title)).setText(Strings.getString(TITLES[mMode], this));
        mStatusText = findViewById(R.id.backup_restore_status);
        mStartButton = findViewById(R.id.backup_restore_start);
        mStartButton.setText(Strings.getString(mMode == MODE_RESTORE ? R.string.Backup_Restore_Start : R.string.Backup_Start, this));
        mStartButton.setOnClickListener(this);
        // With AUTO set, the job starts without going through the permission request.
        if (getIntent().getBooleanExtra(AUTO, false)) {
            startWork();
        }
    }

    @Override
    public void onClick(View view) {
        // Request code 120, with this activity as the delegate that receives
        // checkPermissionsFinish.
        CheckAndRequestPermissionsInstance.getInstance().requestPermisssion(this, 120, this);
    }

    @Override
    public void checkPermissionsFinish(boolean result, int requestCode) {
        // A refusal leaves the screen idle with the button enabled.
        if (result) {
            startWork();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's answer to the permission helper together with this delegate.
        CheckAndRequestPermissionsInstance.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void startWork() {
        // Disabled for the whole run so a second tap cannot start a parallel job.
        mStartButton.setEnabled(false);
        mStatusText.setText(Strings.getString(R.string.Backup_Step_Transfer, this));
        PhoneBackupDataInstance instance = PhoneBackupDataInstance.getInstance();
        instance.startAccept();
        ThreadManager.getThreadPollProxy().execute(() -> {
            int photos;
            int contacts;
            if (mMode == MODE_RESTORE) {
                photos = instance.restorePhotos();
                contacts = instance.restoreContacts(this);
            } else {
                // Only MODE_AUTO backs up photos, using the list of photos not yet backed up.
                // MODE_CONTACTS reports 0 photos.
                photos = mMode == MODE_AUTO ? instance.backupPhotos(instance.acceptNoBackupPhotos()) : 0;
                contacts = instance.backupContacts(this);
            }
            // A negative count from either step means failure. Otherwise both counts fill the
            // format in order: 12 photos and 30 contacts put 12 first and 30 second.
            String result = photos < 0 || contacts < 0 ? Strings.getString(R.string.Backup_Failed, this)
                    : String.format(Strings.getString(mMode == MODE_RESTORE ? R.string.Backup_Restore_Result : R.string.Backup_Result, this), photos, contacts);
            mHandler.post(() -> {
                mStatusText.setText(result);
                mStartButton.setEnabled(true);
            });
        });
    }
}
