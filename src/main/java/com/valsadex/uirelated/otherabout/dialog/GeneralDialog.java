/*
 * A confirm dialog from the shared general layout whose only effect is the message sent on OK. The
 * handler may be null, and then OK just closes the dialog.
 */
package com.valsadex.uirelated.otherabout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * A question with OK and Cancel. OK sends message 2200 to the handler, with the dialog's code as
 * arg1 (0 when none is given); Cancel only closes it.
 */
public class GeneralDialog extends Dialog {

    public GeneralDialog(Context context, int themeResId, Handler handler, int messageResId) {
        // The short form passes 0 as the code, so its OK arrives as what 2200, arg1 0.
        this(context, themeResId, handler, messageResId, 0);
    }

    public GeneralDialog(Context context, int themeResId, Handler handler, int messageResId, int whatCode) {
        super(context, themeResId);
        setContentView(R.layout.dialog_general);
        ((TextView) findViewById(R.id.dialog_message)).setText(Strings.getString(messageResId, context));
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            // Dismissed first, so the dialog is already closing when the handler acts on the
            // message.
            dismiss();
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, 2200, whatCode, 0));
            }
        });
    }

}
