/*
 * Collects every file under the current OTG root and passes the paths to Android's media scanner
 * in one call. The root is resolved on the caller's thread, while the recursive walk and the scan
 * run on a ThreadManager pool thread, so walkFileTree returns at once.
 */
package com.valsadex.logicrelated.hid;

import android.media.MediaScannerConnection;

import com.valsadex.uirelated.WDApplication;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An HID disk is seen by the phone as plain storage: its files are walked and handed to the media
 * scanner, so the category lists (MediaStore queries) find them.
 */
public class LocalDlnaClassfyInstance {

    private static LocalDlnaClassfyInstance sInstance;

    public static synchronized LocalDlnaClassfyInstance getInstance() {
        if (sInstance == null) {
            sInstance = new LocalDlnaClassfyInstance();
        }
        return sInstance;
    }

    public void walkFileTree() {
        final String root = HidOtgDeviceInstance.getInstance().getRootDirectory();
        ThreadManager.getThreadPollProxy().execute(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<String>();
                walk(new File(root), paths);
                LogWD.writeMsg(LocalDlnaClassfyInstance.this, 2, "walkFileTree " + root + " files: " + paths.size());
                // Null MIME types let the scanner infer each type from the file, and the null
                // callback means no one is told when scanning ends; an empty tree gives an empty
                // array.
                MediaScannerConnection.scanFile(WDApplication.getInstance(), paths.toArray(new String[0]), null, null);
            }
        });
    }

    private void walk(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        // listFiles gives null for a non-directory or an unreadable folder, which ends that branch
        // instead of throwing.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, paths);
            } else {
                // Only files are collected; folders are descended into depth first but not listed
                // themselves.
                paths.add(f.getPath());
            }
        }
    }
}
