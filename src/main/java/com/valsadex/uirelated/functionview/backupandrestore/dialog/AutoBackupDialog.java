/*
 * Shows a countdown before the automatic backup and then sends message 200 to the handler it was
 * given. show starts the timer, and each tick rewrites the seconds left. Both the timer finishing
 * and the start button go through startBackup, which stops the timer, closes the dialog and sends
 * the message. Cancel stops the timer and closes the dialog without sending anything.
 */
package com.valsadex.uirelated.functionview.backupandrestore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * Counts down from COUNT_DOWN seconds, then starts the automatic backup by sending message 200 to
 * the handler it was built with (the home page opens the backup screen). Cancel stops it.
 */
public class AutoBackupDialog extends Dialog implements View.OnClickListener {
    private static final int COUNT_DOWN = 5;
    private final Handler mHandler;
    private final TextView mCountDownText;
    private final CountDownTimer mTimer;

    public AutoBackupDialog(Context context, Handler handler) {
        super(context, R.style.wdDialog);
        mHandler = handler;
        setContentView(R.layout.dialog_auto_backup);
        mCountDownText = findViewById(R.id.auto_backup_countdown);
        findViewById(R.id.auto_backup_cancel).setOnClickListener(this);
        findViewById(R.id.auto_backup_start).setOnClickListener(this);
        // The full count is shown before the first tick arrives.
        showCountDown(COUNT_DOWN);
        mTimer = new CountDownTimer(COUNT_DOWN * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 4300 ms left shows (4300+999)/1000 = 5, and a tick just above 0
                // shows 1 rather than 0.
                showCountDown((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                startBackup();
            }
        };
    }

    private void showCountDown(int seconds) {
        mCountDownText.setText(String.format(Strings.getString(R.string.Backup_Auto_Countdown, getContext()), seconds));
    }

    @Override
    public void show() {
        super.show();
        mTimer.start();
    }

    public void cancelTimer() {
        mTimer.cancel();
    }

    private void startBackup() {
        // Cancelling first stops onFinish from sending a second message when start is tapped
        // early.
        cancelTimer();
        dismiss();
        mHandler.sendEmptyMessage(200);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.auto_backup_start) {
            startBackup();
        } else {
            cancelTimer();
            dismiss();
        }
    }
}
