/*
 * Shows a caller's message with Cancel and OK. Only OK runs the callback, after the dialog is
 * dismissed, so Cancel leaves the permission unrequested.
 */
package com.valsadex.uirelated.otherabout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valsadex.esaystorage.R;

/**
 * Explains why a permission is needed; OK hands over to the caller to ask for it.
 */
public class RequestPermissionDialog extends Dialog {

    /**
     * Called once for each OK tap.
     */
    public interface OnComfirmInterface {
        void onComfirm();
    }

    public RequestPermissionDialog(Context context, String message, OnComfirmInterface onComfirm) {
        super(context, R.style.wdDialog);
        setContentView(R.layout.dialog_general);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dismiss();
            onComfirm.onComfirm();
        });
    }
}
