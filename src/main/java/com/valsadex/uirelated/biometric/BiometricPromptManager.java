/*
 * Runs one biometric check for the activity it was made from and turns the platform's results into
 * OnBiometricIdentifyCallback calls. authenticate makes a new CancellationSignal and picks a path
 * by API level. From Android 9.0 it uses the system BiometricPrompt. Below that it shows
 * BiometricPromptDialog over a FingerprintManager check, which is bound to a keystore cipher from
 * CryptoObjectHelper. Both paths turn the cancel error codes into onCancel and pass other errors
 * on with their code and text. cancle and the dialog's dismiss end the check through the shared
 * signal, and isBiometricPromptEnable tells whether a check can run at all.
 */
package com.valsadex.uirelated.biometric;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.biometric.BiometricManager;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

import java.util.concurrent.Executor;

/**
 * The phone's own biometric check for one activity: the system prompt from Android 9.0, the
 * fingerprint dialog (BiometricPromptDialog) below it. Results go to one OnBiometricIdentifyCallback.
 */
public class BiometricPromptManager {

    /**
     * onFailed reports a biometric that did not match while the check goes on. onError and
     * onCancel end the check, and onShow comes once the check has been started.
     */
    public interface OnBiometricIdentifyCallback {
        void onShow();

        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }

    private final Activity mActivity;
    /**
     * Signal of the latest authenticate call only; each call replaces it, so an earlier check can
     * no longer be cancelled through this manager.
     */
    private CancellationSignal mCancellationSignal;

    private BiometricPromptManager(Activity activity) {
        mActivity = activity;
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    /**
     * True when the phone has a secure lock screen and an enrolled biometric it can check.
     */
    public boolean isBiometricPromptEnable() {
        // The secure lock screen is checked first: without one, no biometric path is offered,
        // whatever the hardware.
        KeyguardManager keyguardManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.isKeyguardSecure()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9.0 only BIOMETRIC_SUCCESS counts; any other answer, such as no
            // hardware or nothing enrolled, gives false.
            return BiometricManager.from(mActivity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    == BiometricManager.BIOMETRIC_SUCCESS;
        }
        // Below Android 9.0 the fingerprint service may be absent, so null gives false before
        // hardware and enrolment are asked.
        FingerprintManager fingerprintManager = mActivity.getSystemService(FingerprintManager.class);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public void authenticate(OnBiometricIdentifyCallback callback) {
        // A fresh signal each time, since a cancelled CancellationSignal stays cancelled; it must
        // exist before either path hands it to the platform.
        mCancellationSignal = new CancellationSignal();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            authenticate28(callback);
        } else {
            authenticate23(callback);
        }
    }

    /**
     * Ends the running check; the callback hears onCancel.
     */
    public void cancle() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
    }

    private void authenticate28(final OnBiometricIdentifyCallback callback) {
        Executor executor = mActivity.getMainExecutor();
        // The builder requires a negative button; here it leads to onUsePassword instead of to a
        // cancel.
        BiometricPrompt prompt = new BiometricPrompt.Builder(mActivity)
                .setTitle(Strings.getString(R.string.App_Lable_Biometric_Authentication, mActivity))
                .setDescription(Strings.getString(R.string.App_Lable_Authenticate_Continue, mActivity))
                .setNegativeButton(Strings.getString(R.string.App_Lable_Use_Passcode, mActivity), executor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onUsePassword();
                    }
                })
                .build();
        prompt.authenticate(mCancellationSignal, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The app's own cancel and the user's dismissal both become onCancel. For example,
                // cancle() leads to BIOMETRIC_ERROR_CANCELED, which goes to onCancel, not onError.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(errorCode, String.valueOf(errString));
                }
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onSucceeded();
            }
        });
        // Sent right after the request has been made, not when the prompt is actually on screen.
        callback.onShow();
    }

    private void authenticate23(final OnBiometricIdentifyCallback callback) {
        // Below Android 9.0 the app shows its own dialog and then starts the fingerprint check
        // behind it; the dialog shows only the states the callbacks below set.
        final BiometricPromptDialog dialog = BiometricPromptDialog.newInstance();
        dialog.setOnBiometricPromptDialogActionCallback(new BiometricPromptDialog.OnBiometricPromptDialogActionCallback() {
            @Override
            public void onDialogDismiss() {
                // Closing the dialog ends the fingerprint check through the shared signal.
                cancle();
            }

            @Override
            public void onUsePassword() {
                callback.onUsePassword();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
        dialog.show(mActivity.getFragmentManager(), "BiometricPromptManager");
        try {
            FingerprintManager fingerprintManager = mActivity.getSystemService(FingerprintManager.class);
            // The crypto object ties a match to the keystore key. Building it may throw, and that
            // case lands in the catch below.
            fingerprintManager.authenticate(new CryptoObjectHelper().buildCryptoObject(), mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // A cancel came from the dialog, which already told the callback.
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                        return;
                    }
                    // Any other error ends the check: the dialog shows the error state and the
                    // callback gets the code and text.
                    dialog.setState(BiometricPromptDialog.STATE_ERROR);
                    callback.onError(errorCode, String.valueOf(errString));
                }

                @Override
                public void onAuthenticationFailed() {
                    // A finger that did not match; the check goes on, so the dialog shows failure
                    // but stays open.
                    dialog.setState(BiometricPromptDialog.STATE_FAILED);
                    callback.onFailed();
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    dialog.setState(BiometricPromptDialog.STATE_SUCCEED);
                    callback.onSucceeded();
                }
            }, null);
            callback.onShow();
        } catch (Exception e) {
            // Any failure to start closes the dialog and is reported as
            // FINGERPRINT_ERROR_HW_UNAVAILABLE with the exception text; onShow is then never sent.
            // Examples are a keystore error or a null fingerprint service.
            dialog.dismissAllowingStateLoss();
            callback.onError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, e.toString());
        }
    }
}
