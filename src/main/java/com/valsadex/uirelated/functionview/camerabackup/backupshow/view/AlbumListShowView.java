/*
 * Finds the photos not yet backed up on a pool thread, shows their names and count, and backs them
 * all up when the button is pressed. Loading and backing up both call PhoneBackupDataInstance off
 * the main thread and hand the resulting list to showPhotos on the main thread. showPhotos refills
 * the list, enables the button only when photos remain, and sends the count to the main frame.
 * While a backup runs, the static mIsBackupAlbum is true and the button stays disabled.
 */
package com.valsadex.uirelated.functionview.camerabackup.backupshow.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.function.phonebackup.datahandler.PhoneBackupDataInstance;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the phone's photos that are not on the disk yet and backs them up. mIsBackupAlbum is true
 * while a backup runs (the home page keeps its tab meanwhile).
 */
public class AlbumListShowView extends LinearLayout implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance; it is set and cleared only on the main thread.
     */
    public static boolean mIsBackupAlbum = false;

    private final TextView mNumText;
    private final Button mBackupButton;
    private final ArrayAdapter<String> mAdapter;
    private final ArrayList<File> mNoBackupPhotos = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AlbumListShowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_album_list_show, this);
        mNumText = findViewById(R.id.album_nobackup_num);
        mBackupButton = findViewById(R.id.album_backup_btn);
        // Stays disabled until a load finds at least one photo.
        mBackupButton.setEnabled(false);
        mBackupButton.setOnClickListener(this);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.album_photo_list)).setAdapter(mAdapter);
    }

    public void reflashData() {
        ThreadManager.getThreadPollProxy().execute(() -> {
            ArrayList<File> photos = PhoneBackupDataInstance.getInstance().acceptNoBackupPhotos();
            mHandler.post(() -> showPhotos(photos));
        });
    }

    private void showPhotos(ArrayList<File> photos) {
        // mNoBackupPhotos is the list the button will back up, kept in step with the names shown.
        mNoBackupPhotos.clear();
        mNoBackupPhotos.addAll(photos);
        mAdapter.clear();
        for (File photo : photos) {
            mAdapter.add(photo.getName());
        }
        mNumText.setText(String.format(Strings.getString(R.string.Backup_Album_NoBackup_Number, getContext()), photos.size()));
        mBackupButton.setEnabled(photos.size() > 0);
        MainFrameHandleInstance.getInstance().sendAlbumNoBackupNumberNotify(photos.size());
    }

    @Override
    public void onClick(View view) {
        mIsBackupAlbum = true;
        mBackupButton.setEnabled(false);
        mNumText.setText(Strings.getString(R.string.Backup_Step_Transfer, getContext()));
        // Copied so the background backup works on a fixed list even if showPhotos replaces
        // mNoBackupPhotos in the meantime.
        ArrayList<File> photos = new ArrayList<>(mNoBackupPhotos);
        PhoneBackupDataInstance.getInstance().startAccept();
        ThreadManager.getThreadPollProxy().execute(() -> {
            // A negative count means the backup failed.
            int count = PhoneBackupDataInstance.getInstance().backupPhotos(photos);
            // Recounted after the backup, whether it succeeded or failed, so the list shows only
            // what is still missing.
            ArrayList<File> rest = PhoneBackupDataInstance.getInstance().acceptNoBackupPhotos();
            mHandler.post(() -> {
                // Cleared on the main thread in the same post that shows the refreshed list.
                mIsBackupAlbum = false;
                if (count < 0) {
                    UtilTools.showToast(getContext(), Strings.getString(R.string.Backup_Failed, getContext()));
                }
                showPhotos(rest);
            });
        });
    }
}
