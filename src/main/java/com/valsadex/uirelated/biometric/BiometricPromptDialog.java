/*
 * A DialogFragment whose view shows a title, a state line and two actions. setState stores a state
 * and renders it once the view exists; the error and success states schedule a delayed
 * self-dismiss on a main-thread Handler. Button clicks and the framework's cancel and dismiss
 * events are forwarded to an optional OnBiometricPromptDialogActionCallback. Each forward checks
 * for null and drops the event when no callback is set, so set the callback before showing.
 */
package com.valsadex.uirelated.biometric;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * The fingerprint dialog shown below Android 9.0, where the system has no biometric prompt.
 * setState: 1 waiting for a finger, 2 finger not recognised, 3 error (closes), 4 recognised (closes).
 */
public class BiometricPromptDialog extends DialogFragment {
    public static final int STATE_NORMAL = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_SUCCEED = 4;

    public interface OnBiometricPromptDialogActionCallback {
        void onDialogDismiss();

        void onUsePassword();

        void onCancel();
    }

    private OnBiometricPromptDialogActionCallback mCallback;
    private TextView mStateTv;
    /**
     * Starts at STATE_NORMAL, so a dialog shown without setState asks for a finger.
     */
    private int mState = STATE_NORMAL;
    /**
     * Bound to the main looper, so delayed dismissals run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static BiometricPromptDialog newInstance() {
        return new BiometricPromptDialog();
    }

    public void setOnBiometricPromptDialogActionCallback(OnBiometricPromptDialogActionCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        View view = inflater.inflate(R.layout.dialog_biometric_prompt, container, false);
        ((TextView) view.findViewById(R.id.biometric_dialog_title)).setText(Strings.getString(R.string.App_Lable_Biometric_Authentication, context));
        mStateTv = view.findViewById(R.id.biometric_dialog_state);
        TextView usePassword = view.findViewById(R.id.biometric_dialog_use_password);
        usePassword.setText(Strings.getString(R.string.App_Lable_Use_Passcode, context));
        usePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onUsePassword reaches the callback before the dialog closes; onDialogDismiss
                // follows when it does.
                if (mCallback != null) {
                    mCallback.onUsePassword();
                }
                dismissAllowingStateLoss();
            }
        });
        TextView cancel = view.findViewById(R.id.biometric_dialog_cancel);
        cancel.setText(Strings.getString(R.string.App_Button_Cancel, context));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The framework calls onCancel only for a back press or an outside touch, so the
                // button calls it directly to send the same callback before dismissing.
                onCancel(getDialog());
                dismissAllowingStateLoss();
            }
        });
        // Renders any state set before the view existed, including one that schedules a dismissal.
        showState();
        return view;
    }

    /**
     * May come before the view exists (the dialog is shown asynchronously); it is shown once it does.
     */
    public void setState(int state) {
        mState = state;
        // Each call made while the view exists renders again, so setting error or success twice
        // schedules two dismissals.
        if (mStateTv != null) {
            showState();
        }
    }

    private void showState() {
        int textId;
        switch (mState) {
            case STATE_FAILED:
                textId = R.string.Biometric_Dialog_Failed;
                break;
            case STATE_ERROR:
                textId = R.string.Biometric_Dialog_Error;
                // Error stays on screen for 1000 ms and success for 500 ms before the dialog
                // closes itself.
                dismissLater(1000);
                break;
            case STATE_SUCCEED:
                textId = R.string.Biometric_Dialog_Succeed;
                dismissLater(500);
                break;
            default:
                textId = R.string.App_Lable_Authenticate_Continue;
                break;
        }
        // mStateTv is set here because both callers reach this only after onCreateView has
        // assigned it.
        mStateTv.setText(Strings.getString(textId, getActivity()));
    }

    private void dismissLater(long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Allowing state loss means the dismissal does not throw if it runs after the
                // activity has saved its state.
                dismissAllowingStateLoss();
            }
        }, delayMillis);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Fires for the cancel button as well as for framework cancels, because the button calls
        // this method.
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every close, whether by a button, a timer or a cancel, so onDialogDismiss is the
        // one event sent on every exit.
        super.onDismiss(dialog);
        if (mCallback != null) {
            mCallback.onDialogDismiss();
        }
    }
}
