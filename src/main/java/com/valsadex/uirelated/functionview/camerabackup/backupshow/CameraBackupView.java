/*
 * Wraps one AlbumListShowView and asks it to load as soon as it is built. reflsahView lets the
 * owner reload the list later.
 */
package com.valsadex.uirelated.functionview.camerabackup.backupshow;

import android.content.Context;
import android.widget.FrameLayout;

import com.valsadex.uirelated.functionview.camerabackup.backupshow.view.AlbumListShowView;

/**
 * The album backup page: the list of photos not backed up yet, reloaded by reflsahView().
 */
public class CameraBackupView extends FrameLayout {
    private final AlbumListShowView mAlbumListShowView;

    public CameraBackupView(Context context) {
        super(context);
        mAlbumListShowView = new AlbumListShowView(context);
        addView(mAlbumListShowView);
        reflsahView();
    }

    public void reflsahView() {
        mAlbumListShowView.reflashData();
    }
}
