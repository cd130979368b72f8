/*
 * A one-button notice built from the shared general layout. The title is made visible, Cancel is
 * hidden, and OK closes the dialog and reports to the caller's handler.
 */
package com.valsadex.uirelated.otherabout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * A notice with a title and one OK button. OK sends message 2201 to the handler with the
 * dialog's code as arg1.
 */
public class GeneralContentDialog extends Dialog {
    private final TextView mDialogTitle;

    public GeneralContentDialog(Context context, Handler handler, int titleResId, int contentResId, int whatCode) {
        super(context, R.style.wdDialog);
        setContentView(R.layout.dialog_general);
        mDialogTitle = findViewById(R.id.dialog_title);
        mDialogTitle.setVisibility(View.VISIBLE);
        mDialogTitle.setText(Strings.getString(titleResId, context));
        ((TextView) findViewById(R.id.dialog_message)).setText(Strings.getString(contentResId, context));
        findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dismiss();
            // what 2201 with arg1 set to whatCode lets one handler tell which notice was closed;
            // for example, whatCode 3 arrives as msg.what 2201 and msg.arg1 3.
            handler.sendMessage(Message.obtain(handler, 2201, whatCode, 0));
        });
    }

    public TextView getmDialogTitle() {
        return mDialogTitle;
    }
}
