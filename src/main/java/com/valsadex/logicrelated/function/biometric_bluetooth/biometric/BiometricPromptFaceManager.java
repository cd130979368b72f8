/*
 * Runs one biometric check and reports its outcome through the listener inherited from
 * BiometricPromptBase. onBiometric first requires a secure lock screen, then on Android P and
 * above asks BiometricManager whether authentication is possible and, if so, shows the system
 * BiometricPrompt; below P it checks fingerprint hardware and enrollment, then shows its own
 * dialog and authenticates with FingerprintManager. Each attempt replaces the shared static
 * prompt, cancellation signal and callback, and cancel() acts on the latest signal. Without a
 * listener set beforehand, every outcome is silently dropped.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.biometric;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.biometric.BiometricPromptDialog;
import com.valsadex.uirelated.biometric.CryptoObjectHelper;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;

public class BiometricPromptFaceManager extends BiometricPromptBase {
    private static final String TAG = "BiometricPromptManager2";

    /**
     * These are static and replaced by each authentication, so they always belong to the most
     * recently started one.
     */
    private static BiometricPrompt mBiometricPrompt;
    private static CancellationSignal mCancellationSignal;
    /**
     * Filled lazily by getFingerprintManager and used only on the below-P path.
     */
    private FingerprintManager mFingerprintManager;
    private static BiometricPrompt.AuthenticationCallback mAuthenticationCallback;
    /**
     * Assigned only by version23; the fingerprint callbacks and the cancel listener read it, so
     * they depend on version23 having created it first.
     */
    private BiometricPromptDialog mDialog;

    /**
     * Holder idiom: the single instance is created when getInstance first loads this nested class.
     */
    private static class BiometricPromptFaceManagerHolder {
        static BiometricPromptFaceManager manager = new BiometricPromptFaceManager();
    }
    private BiometricPromptFaceManager(){

    }

    public static BiometricPromptFaceManager getInstance() {
        return BiometricPromptFaceManagerHolder.manager;
    }

    /**
     * Before any attempt the signal is null and this does nothing; afterwards it cancels only the
     * most recent attempt.
     */
    public void cancel() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
    }

    /**
     * The activity supplies system services, the executor and the fragment manager, while context
     * is used only to look up the displayed strings.
     */
    public void onBiometric(AppCompatActivity activity, Context context) {
        checkBiometric(activity, context);
    }

    /**
     * Each branch ends in exactly one outcome: either one listener call (when a listener is set)
     * or the start of an authentication.
     */
    @SuppressLint("no permission")
    private void checkBiometric(AppCompatActivity activity, Context context) {
        // 验证系统是否存在密码、指纹
        if (!isKeyguardSecure(activity)) {
            // 未设置安全锁屏
            if (onBiometricPromptListener != null) {
                onBiometricPromptListener.onIdentifyNotRegister();
            }
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // android 9.0 以上, 使用BiometricManager api
            BiometricManager biometricManager = BiometricManager.from(activity);
            LogWD.writeMsg(this, 8, " 9.0以上，使用BiometricManager api ");
            // BIOMETRIC_WEAK accepts any biometric meeting the weak (class 2) strength, not only
            // fingerprints.
            int code = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
            LogWD.writeMsg(this, 8, " biometricManager.canAuthenticate code :" + code);
            switch (code) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    version28(activity, context);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    if (onBiometricPromptListener != null) {
                        onBiometricPromptListener.onIdentifyFailure(OnBiometricPromptListener.IDENTIFY_NOT_SUPPORT);
                    }
                    break;
                // An unknown status is grouped with no enrollment, so it is reported as not
                // registered rather than not supported.
                case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    // 未设置生物识别
                    if (onBiometricPromptListener != null) {
                        onBiometricPromptListener.onIdentifyNotRegister();
                    }
                    break;
                // Every other code, such as BIOMETRIC_ERROR_HW_UNAVAILABLE, is reported as not
                // supported.
                default:
                    if (onBiometricPromptListener != null) {
                        onBiometricPromptListener.onIdentifyFailure(OnBiometricPromptListener.IDENTIFY_NOT_SUPPORT);
                    }
                    break;
            }
        } else {
            ///  9.0之下无face检测指纹
            LogWD.writeMsg(this, 8, " 9.0之下无face api 检测指纹 ");

            // 检测硬件是否支持指纹
            LogWD.writeMsg(this, 8, " 检测硬件是否支持指纹 ");
            // Hardware is checked before enrollment, so a device with no sensor gets not supported
            // rather than not registered.
            if (!isHardwareDetected(activity)) {
                if (onBiometricPromptListener != null) {
                    onBiometricPromptListener.onIdentifyFailure(OnBiometricPromptListener.IDENTIFY_NOT_SUPPORT);
                }
                return;
            }

            // 检测是否注册了指纹
            LogWD.writeMsg(this, 8, " 检测是否注册了指纹");
            if (!hasEnrolledFingerprints(activity)) {
                if (onBiometricPromptListener != null) {
                    onBiometricPromptListener.onIdentifyNotRegister();
                }
                return;
            }
            // 生成验证信息, 调用FingerprintManage
            version23(activity, context);
        }
    }

    /**
     * 9.0以上生物识别
     * @param activity
     * @param context
     */
    private void version28(AppCompatActivity activity, Context context) {
        // The prompt is built on each call, bound to this call's activity and strings, so a later
        // call never reuses a prompt bound to an earlier, possibly destroyed, activity.
        mBiometricPrompt = new BiometricPrompt.Builder(activity)
                .setTitle(Strings.getString(R.string.App_Lable_Biometric_Authentication, context))
                .setDescription(Strings.getString(R.string.App_Lable_Authenticate_Continue, context))
                .setNegativeButton(Strings.getString(R.string.App_Button_Cancel, context), activity.getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel
                    }
                })
                .build();
        // A fresh signal is made per attempt; on this path cancelling only logs, because the
        // system prompt closes itself.
        mCancellationSignal = new CancellationSignal();
        mCancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.i(TAG, "Canceled");
            }
        });


        // Errors map to three outcomes: no enrolled biometrics gives not registered, absent or
        // unavailable hardware gives not supported, and any other code, cancellation included,
        // gives IDENTIFY_FAILURE.
        mAuthenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Log.i(TAG, "onAuthenticationError errString=" + errString + ", errorCode=" + errorCode);
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS) {
                    if (onBiometricPromptListener != null) {
                        onBiometricPromptListener.onIdentifyNotRegister();
                    }
                } else if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE) {
                    if (onBiometricPromptListener != null) {
                        onBiometricPromptListener.onIdentifyFailure(OnBiometricPromptListener.IDENTIFY_NOT_SUPPORT);
                    }
                } else {
                    // 验证失败
                    if (onBiometricPromptListener != null) {
                        onBiometricPromptListener.onIdentifyFailure(OnBiometricPromptListener.IDENTIFY_FAILURE);
                    }
                }
            }

            /**
             * 验证通过
             * @param result
             */
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Log.i(TAG, "onAuthenticationSucceeded " + result.toString());
                if (onBiometricPromptListener != null) {
                    onBiometricPromptListener.onIdentifySuccess();
                }
            }

            // Called for each unrecognized biometric while the prompt stays open, so one attempt
            // can report several failures before it ends in success or an error.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Log.i(TAG, "onAuthenticationFailed ");
                if (onBiometricPromptListener != null) {
                    onBiometricPromptListener.onIdentifyFailure(OnBiometricPromptListener.IDENTIFY_FAILURE);
                }
            }
        };
        // Callbacks run on the activity's main executor, so listener methods are invoked on the
        // main thread.
        mBiometricPrompt.authenticate(mCancellationSignal, activity.getMainExecutor(), mAuthenticationCallback);
    }


    /**
     * 9.0以下指纹
     * @param activity
     * @param context
     */
    @SuppressLint("no permission")
    private void version23(AppCompatActivity activity, Context context) {
        // A new dialog per attempt replaces mDialog; it is shown before authentication starts, so
        // the callbacks and the cancel listener always have a dialog to update.
        mDialog = BiometricPromptDialog.newInstance();
        mDialog.setOnBiometricPromptDialogActionCallback(new BiometricPromptDialog.OnBiometricPromptDialogActionCallback() {
            @Override
            public void onCancel() {
                // TODO 取消
            }

            @Override
            public void onUsePassword() {
                // TODO 用密码
            }

            @Override
            public void onDialogDismiss() {
                // TODO 对话框消失

            }
        });
        mDialog.show(activity.getFragmentManager(), "BiometricPromptApi23");
        mCancellationSignal = new CancellationSignal();
        // Unlike the P-and-above path, cancelling here also dismisses the dialog.
        mCancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                mDialog.dismiss();
            }
        });
        // Any exception while building the crypto object or starting authentication closes the
        // dialog and is reported as not supported.
        try {
            CryptoObjectHelper cryptoObjectHelper = new CryptoObjectHelper();
            getFingerprintManager(activity).authenticate(cryptoObjectHelper.buildCryptoObject(), mCancellationSignal, 0 /* flags */, new FingerprintManageCallbackImpl(), null);
        } catch (Exception e) {
            LogWD.writeMsg(this, 8, "FingerprintManage.authenticate:  " + e.toString());
            mDialog.dismiss();
            if (onBiometricPromptListener != null) {
                onBiometricPromptListener.onIdentifyFailure(OnBiometricPromptListener.IDENTIFY_NOT_SUPPORT);
            }
            e.printStackTrace();
        }
    }

    /**
     * The manager is looked up once and reused for every later hardware, enrollment and
     * authenticate call.
     */
    private FingerprintManager getFingerprintManager(Context context) {
        if (mFingerprintManager == null) {
            // The manager is taken from the application context, so no activity is kept by the cache.
            mFingerprintManager = context.getApplicationContext().getSystemService(FingerprintManager.class);
        }
        return mFingerprintManager;
    }

    /**
     * Check to see if the user has set up a passcode on their device. This is not used to determine whether the user
     * has granted permission to use fingerprint authentication.
     */
    public boolean isKeyguardSecure(AppCompatActivity activity) {
        // True only when the lock screen is secured, for example by a PIN, pattern or password.
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if(keyguardManager.isKeyguardSecure()){
            return true;
        }
        return false;
    }

    /**
     * 是否支持指纹
     * @param activity
     * @return
     */
    public boolean isHardwareDetected(AppCompatActivity activity) {
        // Returns false on P and above without asking, and also when the query throws;
        // checkBiometric calls it only below P.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return getFingerprintManager(activity).isHardwareDetected();
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * 是否注册了指纹
     * @param activity
     * @return
     */
    public boolean hasEnrolledFingerprints(AppCompatActivity activity) {
        // Same rule as isHardwareDetected: false on P and above or when the query throws.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return getFingerprintManager(activity).hasEnrolledFingerprints();
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * FingerprintManage Call Back
     */
    @SuppressLint("no permission")
    private class FingerprintManageCallbackImpl extends FingerprintManager.AuthenticationCallback {
        /**
         * A cancel from cancel() or from the user skips both the dialog update and the listener;
         * any other error, such as a lockout, marks the dialog as errored and reports
         * IDENTIFY_FAILURE.
         */
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            LogWD.writeMsg(this, 8, "onAuthenticationError()" + "  errorCode: " + errorCode + "  errString:" + errString);
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                    || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                // User manually canceled authentication. No need to indicate failure.
                return;
            }
            mDialog.setState(BiometricPromptDialog.STATE_ERROR);
            // 回调识别失败
            if (onBiometricPromptListener != null) {
                onBiometricPromptListener.onIdentifyFailure(OnBiometricPromptListener.IDENTIFY_FAILURE);
            }
        }

        /**
         * A rejected finger only changes the dialog state while the sensor keeps listening; unlike
         * the P-and-above path, the listener is not told.
         */
        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            LogWD.writeMsg(this, 8, "onAuthenticationFailed()");
            mDialog.setState(BiometricPromptDialog.STATE_FAILED);
        }

        /**
         * Help hints such as a partial or dirty read are only logged, and the dialog is left
         * unchanged.
         */
        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
            LogWD.writeMsg(this, 8, "onAuthenticationHelp()" + "  helpCode: " + helpCode + "  helpString:" + helpString);
        }

        /**
         * The dialog shows success before the listener is told, so both update together on the
         * same callback.
         */
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            LogWD.writeMsg(this, 8, "onAuthenticationSucceeded()");
            mDialog.setState(BiometricPromptDialog.STATE_SUCCEED);
            // 验证成功
            if (onBiometricPromptListener != null) {
                onBiometricPromptListener.onIdentifySuccess();
            }
        }
    }
}
