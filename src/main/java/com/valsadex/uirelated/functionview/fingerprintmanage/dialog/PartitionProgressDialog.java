/*
 * Builds its view once in the constructor with the wdDialog style and localized text. The owner
 * calls show and dismiss around the partition call.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * Progress shown while the disk is being partitioned; it cannot be cancelled.
 */
public class PartitionProgressDialog extends Dialog {

    public PartitionProgressDialog(Context context) {
        super(context, R.style.wdDialog);
        setContentView(R.layout.dialog_partition_progress);
        ((TextView) findViewById(R.id.partition_progress_tv)).setText(Strings.getString(R.string.Unlock_Partition_Progress, context));
        // Neither back nor a touch outside closes it. Only dismiss from the owner does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
