/*
 * Builds a confirm dialog from the shared general layout in the chosen language. Cancel only
 * closes it, while OK closes it and then ends every activity in the task.
 */
package com.valsadex.uirelated.otherabout.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * Asks whether to leave the app; OK closes every screen of the app.
 */
public class AppExitDialog extends Dialog {

    public AppExitDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_general);
        ((TextView) findViewById(R.id.dialog_message)).setText(Strings.getString(R.string.App_Exit_Prompt, context));
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        // The context must be an Activity because finishAffinity is an Activity method; any other
        // context fails the cast when OK is tapped.
        findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dismiss();
            ((Activity) context).finishAffinity();
        });
    }
}
