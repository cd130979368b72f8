/*
 * Subclasses get a SpUtils created in onCreate and a single progress dialog that cannot be
 * cancelled. The dialog is built on first show and reused by every later show and hide.
 */
package com.valsadex.uirelated;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;

/**
 * Base of the app's secondary screens: the settings and a loading dialog.
 */
public class BaseActivity extends AppCompatActivity {
    protected SpUtils spUtils;
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // spUtils is null until this runs, so subclasses must call super.onCreate before using it.
        spUtils = new SpUtils(this);
    }

    public void showHideLoadingDialog(boolean show) {
        if (show) {
            // The dialog is built only once and kept for later calls.
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this, R.style.wdDialog);
                mLoadingDialog.setContentView(new ProgressBar(this));
                mLoadingDialog.setCancelable(false);
            }
            mLoadingDialog.show();
        } else if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /** A short toast, from any thread. */
    public void showToast(String msg) {
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }
}
