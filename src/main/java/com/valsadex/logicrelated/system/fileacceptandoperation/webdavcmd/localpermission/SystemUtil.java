/*
 * Sets an activity window's status bar to the apptopbgcolor resource, resolving the color with the
 * activity as context.
 */
package com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd.localpermission;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.valsadex.esaystorage.R;

/**
 * Window helpers.
 */
public class SystemUtil {
    public static void setStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.apptopbgcolor));
    }
}
