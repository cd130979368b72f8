/*
 * Shows a notice that cannot be cancelled with Back, so one of its two buttons is the only way
 * out. Both buttons send arg1 2 and differ only in what: 2200 for agree and 2201 for disagree, the
 * same codes GeneralDialog and GeneralContentDialog send on OK.
 */
package com.valsadex.uirelated.otherabout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * The notice shown at first launch. Agreeing sends 2200 with arg1 2; refusing sends 2201 with
 * arg1 2, which ends the app.
 */
public class UserNoticeDialog extends Dialog {

    public UserNoticeDialog(Context context, Handler handler) {
        super(context, R.style.wdDialog);
        setContentView(R.layout.dialog_general);
        setCancelable(false);
        TextView title = findViewById(R.id.dialog_title);
        title.setVisibility(View.VISIBLE);
        title.setText(Strings.getString(R.string.App_User_Notice_Title, context));
        ((TextView) findViewById(R.id.dialog_message)).setText(Strings.getString(R.string.App_User_Notice, context));
        // The layout's cancel and OK buttons are relabelled, so disagree sits where Cancel sits in
        // the other dialogs.
        Button disagree = findViewById(R.id.dialog_cancel);
        disagree.setText(Strings.getString(R.string.App_Button_Disagree, context));
        disagree.setOnClickListener(v -> {
            dismiss();
            handler.sendMessage(Message.obtain(handler, 2201, 2, 0));
        });
        Button agree = findViewById(R.id.dialog_ok);
        agree.setText(Strings.getString(R.string.App_Button_Agree, context));
        agree.setOnClickListener(v -> {
            dismiss();
            handler.sendMessage(Message.obtain(handler, 2200, 2, 0));
        });
    }
}
