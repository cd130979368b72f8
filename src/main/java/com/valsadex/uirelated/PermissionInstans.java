/*
 * Shared singleton that answers whether storage access is granted, choosing its test by Android
 * version.
 */
package com.valsadex.uirelated;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

/**
 * Whether the app may use the phone's shared storage.
 */
public class PermissionInstans {
    private static final PermissionInstans sInstance = new PermissionInstans();

    public static PermissionInstans getInstance() {
        return sInstance;
    }

    public boolean hasStoragePermission(Context context) {
        // From Android 11 (R) the all-files-access state decides; below that, the
        // WRITE_EXTERNAL_STORAGE runtime grant does. The context is used only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
