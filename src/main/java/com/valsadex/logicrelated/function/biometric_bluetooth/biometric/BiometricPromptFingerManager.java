/*
 * Runs strong-biometric authentication on an activity and sends every outcome to
 * onBiometricPromptListener. The prompt is either a plain prompt or one bound to a cipher built
 * from an AndroidKeyStore key. init must run first: it registers two activity-result launchers,
 * one for the enrolment screen and one for the lock-screen credential check, and stores the
 * context used for prompt strings. checkBiometric reports whether strong biometrics can be used,
 * and when none are enrolled it hands off to DigitalPasswordManager. onSafetyBiometric keeps its
 * cipher, key, prompt and prompt info in fields so the credential-check callback can repeat the
 * same crypto prompt after the user unlocks.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.biometric;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;
import static androidx.biometric.BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
import static androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
import static androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
import static androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class BiometricPromptFingerManager extends BiometricPromptBase{
    private static final String TAG = "BiometricPromptManager";
    /**
     * Alias under which generateSecretKey creates the AES key and getSecretKey reads it back;
     * generating again under the same alias replaces the stored key.
     */
    private static final String KEY_STORE_ALIAS = "KEY_STORE_ALIAS";


    private Context mContext;
    /**
     * onSafetyBiometric fills mCipher, mSecretKey, biometricPrompt and biometricPromptInfo, and
     * onBiometric fills the last two. The credential-check callback in init reads all four again,
     * so that callback relies on onSafetyBiometric having run first.
     */
    private Cipher mCipher;
    private SecretKey mSecretKey;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo biometricPromptInfo;

    // 注册生物识别
    private ActivityResultLauncher<Intent> mBiometricLauncher;
    // 确认锁屏凭据后重新发起验证
    private ActivityResultLauncher<Intent> mConfirmDeviceCredentialLauncher;


    /**
     * The holder class is initialised, and the single instance built, on the first getInstance
     * call; JVM class initialisation makes this thread-safe without locking.
     */
    private static class BiometricPromptManagerHolder{
        static BiometricPromptFingerManager manager = new BiometricPromptFingerManager();
    }

    private BiometricPromptFingerManager(){}

    public static BiometricPromptFingerManager getInstance(){
        return BiometricPromptManagerHolder.manager;
    }

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, so init
     * belongs in onCreate. Calling it again with another activity replaces both launchers and
     * re-initialises DigitalPasswordManager on that activity.
     */
    public void init(AppCompatActivity activity){
        // The prompt texts are read through mContext; the activity serves until checkBiometric sets another.
        this.mContext = activity;
        // 注册生物识别
        mBiometricLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                try {
                    Log.e(TAG, "init: " + result.getResultCode());
                    // Only RESULT_OK counts as a finished enrolment; cancel or any other code is
                    // logged and the listener hears nothing.
                    if(Activity.RESULT_OK == result.getResultCode()){
                        if(onBiometricPromptListener != null){
                            onBiometricPromptListener.onRegisterBiometricSuccess();
                        }
                    }else{
                        Log.e(TAG, "init: 设置生物识别失败, 请使用用户名或手机号与密码登录.");
                    }
                }catch (Exception e){
                    e.printStackTrace();

                    // An exception thrown by the listener's own success callback lands here and is
                    // turned into IDENTIFY_FAILURE.
                    if(onBiometricPromptListener != null){
                        onBiometricPromptListener.onIdentifyFailure(onBiometricPromptListener.IDENTIFY_FAILURE);
                    }
                }
            }
        });
        // 注册生物识别



        // 确认锁屏凭据
        mConfirmDeviceCredentialLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                try {
                    // After a confirmed unlock the key's 30-second authentication window is open,
                    // so cipher init can now succeed and the same crypto prompt is shown again. A
                    // declined or cancelled unlock is reported as IDENTIFY_TIME_OUT.
                    if (Activity.RESULT_OK == result.getResultCode()) {
                        mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
                        biometricPrompt.authenticate(biometricPromptInfo, new BiometricPrompt.CryptoObject(mCipher));
                    }else{
                        if(onBiometricPromptListener != null){
                            onBiometricPromptListener.onIdentifyFailure(onBiometricPromptListener.IDENTIFY_TIME_OUT);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(onBiometricPromptListener != null){
                        onBiometricPromptListener.onIdentifyFailure(onBiometricPromptListener.IDENTIFY_FAILURE);
                    }
                }
            }
        });
        // 确认锁屏凭据

        // 锁屏密码验证
        DigitalPasswordManager.getInstance().init(activity);
        // 锁屏密码验证
    }


    /**
     * Stores mContext, which onBiometric and onSafetyBiometric later read for the prompt strings
     * (init gives them the activity before). Any status not listed below reports nothing to the listener.
     */
    public void checkBiometric(AppCompatActivity activity, Context context){
        this.mContext = context;
        // Only BIOMETRIC_STRONG is checked. For example, a device with a fingerprint sensor but no
        // enrolled finger returns BIOMETRIC_ERROR_NONE_ENROLLED, and a device with only weak face
        // unlock does not yield BIOMETRIC_SUCCESS.
        BiometricManager biometricManager = BiometricManager.from(activity);
        int canAuthenticate = biometricManager.canAuthenticate(BIOMETRIC_STRONG);
        switch (canAuthenticate) {
            case BIOMETRIC_SUCCESS:
                if(onBiometricPromptListener != null){
                    onBiometricPromptListener.onCheckBiometricSuccess();
                }
                break;
            case BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BIOMETRIC_ERROR_NO_HARDWARE:
                if(onBiometricPromptListener != null){
                    onBiometricPromptListener.onIdentifyFailure(onBiometricPromptListener.IDENTIFY_NOT_SUPPORT);
                }
                break;
            case BIOMETRIC_ERROR_NONE_ENROLLED:
                // With no biometric enrolled but a secure lock screen, verification falls back to
                // the device PIN, pattern or password. Only when neither exists is the listener
                // told that nothing is registered.
                if(DigitalPasswordManager.getInstance().checkHasDigitalPassword(activity)){
                    DigitalPasswordManager.getInstance().gotoSettingPassword(activity, context);
                }else{
                    if(onBiometricPromptListener != null){
                        onBiometricPromptListener.onIdentifyNotRegister();
                    }
                }
                break;
        }
    }

    /**
     * 注册生物识别
     */
    public void startRegisterBiometric(){
        // Without init the launcher is null and the call does nothing.
        if(mBiometricLauncher == null){
            return;
        }

        // The biometric enrolment screen exists from Android 11; older versions enrol a fingerprint.
        Intent enrollIntent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Settings.ACTION_BIOMETRIC_ENROLL : Settings.ACTION_FINGERPRINT_ENROLL);
        // The extra tells the enrolment screen which authenticator strengths the app accepts, so
        // it can ask for a lock-screen credential as well as a strong biometric.
        enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                BIOMETRIC_STRONG|DEVICE_CREDENTIAL);

        mBiometricLauncher.launch(enrollIntent);
    }


    /**
     * Chooses a settings screen by a lower-cased substring match on Build.BRAND: "Samsung" or
     * "google" open the security settings, and unmatched brands open the main settings. Any
     * exception, such as an intent no activity can handle, also falls back to the main settings
     * screen.
     */
    public void startRemoveSystemLockActivity(Activity activity, Context context){
        try{
            String BRAND = android.os.Build.BRAND;
            String MODEL = android.os.Build.MODEL;

            Log.i(TAG, "startRemoveSystemLockActivity: " + BRAND);
            Log.i(TAG, "startRemoveSystemLockActivity: MODEL=" + MODEL);

            if (BRAND.toLowerCase().contains("samsung") || BRAND.toLowerCase().contains("google")) {
                activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            }else if(BRAND.toLowerCase().contains("xiaomi")){
                // Redmi models get the main settings screen. Other Xiaomi models go through
                // mBiometricLauncher, so a completed enrolment reaches onRegisterBiometricSuccess.
                if(Build.MODEL.toLowerCase().contains("redmi")){
                    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }else{
                    Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                    mBiometricLauncher.launch(enrollIntent);
                }
            }else{
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }catch (Exception e){
            e.printStackTrace();

            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
    /**
     * Builds a fresh prompt bound to the activity on each call, with its callbacks run on the main
     * thread. Errors, including the negative button and user cancel, and each rejected attempt all
     * map to IDENTIFY_FAILURE. onAuthenticationFailed fires for every unrecognised attempt while
     * the prompt stays open, so one prompt can report failure several times.
     */
    public void initBiometricPrompt(AppCompatActivity activity){
        biometricPrompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode,
                                                      CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        Log.e(TAG, String.format("%s.%s", errString, "请使用用户名或手机号与密码登录."));

                        if(onBiometricPromptListener != null){
                            onBiometricPromptListener.onIdentifyFailure(onBiometricPromptListener.IDENTIFY_FAILURE);
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        // A listener exception on success is printed and swallowed, so it never
                        // becomes a failure report.
                        try {
                            if (onBiometricPromptListener != null) {
                                onBiometricPromptListener.onIdentifySuccess();
                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        Log.e(TAG, String.format("指纹验证失败.%s", "请使用用户名或手机号与密码登录."));

                        if(onBiometricPromptListener != null){
                            onBiometricPromptListener.onIdentifyFailure(onBiometricPromptListener.IDENTIFY_FAILURE);
                        }
                    }
                });
    }


    /**
     * Creates an AES-256 key for CBC with PKCS7 padding that needs user authentication and becomes
     * invalid when a new biometric is enrolled. It stays usable for 30 seconds after the user
     * authenticates. From Android 11 that window accepts either a strong biometric or the device
     * credential; older versions set only the duration.
     */
    private void generateSecretKey() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                KEY_STORE_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(256)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setUserAuthenticationParameters(30, KeyProperties.AUTH_BIOMETRIC_STRONG | KeyProperties.AUTH_DEVICE_CREDENTIAL);
        } else {
            builder.setUserAuthenticationValidityDurationSeconds(30);
        }

        // 从androidStore获取秘钥KeyGenerator
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        keyGenerator.init(builder.build());
        keyGenerator.generateKey();
    }

    /**
     * The AndroidKeyStore must be loaded, with a null parameter, before it is read. getKey returns
     * null when no key exists under the alias, so generateSecretKey has to run first.
     */
    private SecretKey getSecretKey() throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException, UnrecoverableKeyException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return ((SecretKey) keyStore.getKey(KEY_STORE_ALIAS, null));
    }

    /**
     * Builds the transformation "AES/CBC/PKCS7Padding", which must match the block mode and
     * padding the key was generated with or cipher init fails.
     */
    private Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/"
                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
    }


    /**
     * Shows a prompt without a crypto object, so success only means that a strong biometric
     * matched. The negative button text is required because DEVICE_CREDENTIAL is not allowed, and
     * tapping it arrives as an authentication error, reported as IDENTIFY_FAILURE.
     */
    public void onBiometric(AppCompatActivity activity) throws  Exception {
        initBiometricPrompt(activity);
        if(biometricPrompt == null){
            return;
        }

        biometricPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setAllowedAuthenticators(BIOMETRIC_STRONG)
                .setConfirmationRequired(true)
                .setTitle(Strings.getString(R.string.App_Lable_Biometric_Authentication, mContext))      // 标题
                .setSubtitle(Strings.getString(R.string.App_Lable_Authenticate_Continue, mContext))              // 二级标题
                .setNegativeButtonText(Strings.getString(R.string.App_Lable_Use_Passcode, mContext))            // 取消按钮的内容
                .build();
        biometricPrompt.authenticate(biometricPromptInfo);
    }

    /**
     * Each call regenerates the key and then fetches a cipher and the key before building the
     * prompt; the order matters because getSecretKey must return the key just generated.
     */
    public void onSafetyBiometric(AppCompatActivity activity) throws Exception {
        initBiometricPrompt(activity);
        if(biometricPrompt == null){
            return;
        }

        generateSecretKey();
        mCipher = getCipher();
        mSecretKey = getSecretKey();
        biometricPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(Strings.getString(R.string.App_Lable_Check_Authenticate, mContext))
                .setAllowedAuthenticators(BIOMETRIC_STRONG)
                .setNegativeButtonText(Strings.getString(R.string.App_Lable_Use_Passcode, mContext))
                .build();
        // Cipher init throws UserNotAuthenticatedException when nobody has authenticated within
        // the key's 30-second window. The user is then sent to the lock-screen confirmation, whose
        // callback in init retries the cipher init and the prompt.
        try {
            mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
            biometricPrompt.authenticate(biometricPromptInfo, new BiometricPrompt.CryptoObject(mCipher));
        } catch (UserNotAuthenticatedException exception) {
            KeyguardManager keyguardMgr = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            // Null title and description leave the system's default texts on the confirmation
            // screen.
            Intent intent = keyguardMgr.createConfirmDeviceCredentialIntent(null, null);
            mConfirmDeviceCredentialLauncher.launch(intent);
        }
    }

}
