/*
 * Verifies the user with the device lock-screen PIN, pattern or password and reports success,
 * failure or not-registered to onBiometricPromptListener. init registers the result launcher used
 * on older Android versions and must run while the activity is being created.
 * checkHasDigitalPassword caches the KeyguardManager that showScreenLockPwd later reads, so it has
 * to be called before gotoSettingPassword, as BiometricPromptFingerManager.checkBiometric does.
 * From Android 11 the check runs in a credential-only BiometricPrompt instead.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.biometric;

import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

public class DigitalPasswordManager extends BiometricPromptBase{

    private static final String TAG = "DigitalPasswordManager";

    /**
     * Set only by checkHasDigitalPassword; showScreenLockPwd uses it without fetching it again.
     */
    private KeyguardManager keyguardManager;
    private BiometricPrompt biometricPrompt;
    // 锁屏密码验证回调
    private ActivityResultLauncher<Intent> mScreenLockResultLauncher;

    private static class DigitalPasswordManagerHolder{
        static DigitalPasswordManager digitalPasswordManager = new DigitalPasswordManager();
    }

    private DigitalPasswordManager(){}

    public static DigitalPasswordManager getInstance(){
        return DigitalPasswordManagerHolder.digitalPasswordManager;
    }

    /**
     * Called from BiometricPromptFingerManager.init with the same activity. RESULT_OK from the
     * confirmation screen means the credential matched; a back press or any other code becomes
     * IDENTIFY_FAILURE.
     */
    public void init(AppCompatActivity activity){
        mScreenLockResultLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if(result.getResultCode() == Activity.RESULT_OK){
                            if(onBiometricPromptListener != null){
                                onBiometricPromptListener.onIdentifySuccess();
                            }
                        }else{
                            if(onBiometricPromptListener != null){
                                onBiometricPromptListener.onIdentifyFailure(onBiometricPromptListener.IDENTIFY_FAILURE);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Returns true when a PIN, pattern or password secures the lock screen, and false for a
     * swipe-only or absent lock.
     */
    public boolean checkHasDigitalPassword(AppCompatActivity activity){
        keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

        return keyguardManager.isKeyguardSecure();
    }

    public void gotoSettingPassword(AppCompatActivity activity, Context context){
        // From API 30 the credential alone is requested through BiometricPrompt. Older versions use
        // the keyguard confirmation screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            showDeviceLockVerify(activity);
        }else{
            showScreenLockPwd(activity, context);
        }
    }


    private void showScreenLockPwd(AppCompatActivity activity, Context context){
        // The intent is null when no secure lock screen exists. That case is reported as not
        // registered instead of being launched.
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(
                Strings.getString(R.string.App_Lable_Use_Passcode, context),
                Strings.getString(R.string.App_Lable_Authenticate_Continue, context)
        );

        if(intent != null){
            mScreenLockResultLauncher.launch(intent);
        }else{
            Log.e(TAG, "showScreenLockPwd: 当前设备暂未设置数字密码");
            if(onBiometricPromptListener != null){
                onBiometricPromptListener.onIdentifyNotRegister();
            }
        }
    }

    /**
     * BiometricPrompt accepts DEVICE_CREDENTIAL alone only from Android 11, which is why
     * gotoSettingPassword gates this path. No negative button text is set, since the builder
     * rejects one when the device credential is allowed.
     */
    private void showDeviceLockVerify(AppCompatActivity activity){
        biometricPrompt = new BiometricPrompt(
                activity, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errCode,
                                                      CharSequence errString) {
                        super.onAuthenticationError(errCode, errString);
                        Log.e(TAG, String.format("%s.%s", errString, "请使用用户名或手机号与密码登录."));

                        // ERROR_NO_BIOMETRICS and ERROR_NO_DEVICE_CREDENTIAL are reported as not
                        // registered. Every other error, including cancel, is reported as failure.
                        if(errCode == BiometricPrompt.ERROR_NO_BIOMETRICS || errCode == BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL){
                            if(onBiometricPromptListener != null){
                                onBiometricPromptListener.onIdentifyNotRegister();
                            }
                        }else{
                            if(onBiometricPromptListener != null){
                                onBiometricPromptListener.onIdentifyFailure(onBiometricPromptListener.IDENTIFY_FAILURE);
                            }
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        try{
                            // A listener exception is printed and swallowed rather than reported
                            // as a failure.
                            if(onBiometricPromptListener != null){
                                onBiometricPromptListener.onIdentifySuccess();
                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // Fires for each rejected attempt while the prompt stays open, so the
                        // listener can hear IDENTIFY_FAILURE more than once before a final result.
                        super.onAuthenticationFailed();
                        Log.e(TAG, String.format("数字验证失败.%s", "请使用用户名或手机号与密码登录."));

                        if(onBiometricPromptListener != null){
                            onBiometricPromptListener.onIdentifyFailure(onBiometricPromptListener.IDENTIFY_FAILURE);
                        }
                    }
                }
        );

        // Title and subtitle are fixed strings here, not read through Strings as in the other
        // prompts.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setAllowedAuthenticators(DEVICE_CREDENTIAL)
                .setTitle("锁屏暗码")
                .setSubtitle("请输入锁屏暗码验证您的身份")
                .setConfirmationRequired(true)
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

}
