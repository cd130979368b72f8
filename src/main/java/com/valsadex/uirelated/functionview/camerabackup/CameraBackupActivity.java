/*
 * Hosts the album backup page, with a newly built CameraBackupView as its whole content; the view
 * starts loading when it is built.
 */
package com.valsadex.uirelated.functionview.camerabackup;

import android.os.Bundle;

import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.functionview.camerabackup.backupshow.CameraBackupView;

/**
 * Album backup, opened from the main tab.
 */
public class CameraBackupActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new CameraBackupView(this));
    }
}
