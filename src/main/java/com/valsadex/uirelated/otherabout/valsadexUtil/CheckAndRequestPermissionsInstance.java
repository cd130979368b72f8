/*
 * Works as a process-wide singleton. requestPermisssion either reports an already granted group at
 * once, or keeps the delegate and asks the system. The activity must then pass its result to
 * onRequestPermissionsResult, which hands the outcome to the kept delegate once. Every request
 * code other than 120 selects the storage group.
 */
package com.valsadex.uirelated.otherabout.valsadexUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks a group of runtime permissions, asks for the missing ones and reports the outcome to the
 * delegate. Request code 120 is the contacts group.
 */
public class CheckAndRequestPermissionsInstance {
    private static CheckAndRequestPermissionsInstance sInstance;
    private ICheckPermissionsDelegate mDelegate;

    public interface ICheckPermissionsDelegate {
        void checkPermissionsFinish(boolean result, int requestCode);
    }

    public static synchronized CheckAndRequestPermissionsInstance getInstance() {
        if (sInstance == null) {
            sInstance = new CheckAndRequestPermissionsInstance();
        }
        return sInstance;
    }

    private static String[] permissionsFor(int requestCode) {
        if (requestCode == 120) {
            return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public void requestPermisssion(Context context, int requestCode, ICheckPermissionsDelegate delegate) {
        boolean granted = true;
        for (String permission : permissionsFor(requestCode)) {
            // &= leaves granted true only when every permission in the group is granted.
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            delegate.checkPermissionsFinish(true, requestCode);
        } else {
            // Only one delegate is kept, so a second request made before the result replaces the
            // first request's delegate.
            mDelegate = delegate;
            // context must be an Activity here, or the cast throws ClassCastException.
            ActivityCompat.requestPermissions((Activity) context, permissionsFor(requestCode), requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        // An empty grantResults, which Android gives when the request is cancelled, counts as
        // denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (mDelegate != null) {
            // Clearing the field before the call means a repeated result finds no delegate, and it
            // lets the delegate start a new request from inside its callback.
            ICheckPermissionsDelegate delegate = mDelegate;
            mDelegate = null;
            delegate.checkPermissionsFinish(granted, requestCode);
        }
    }
}
