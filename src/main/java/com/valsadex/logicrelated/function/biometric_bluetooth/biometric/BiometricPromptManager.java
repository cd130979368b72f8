/*
 * A single entry point for the biometric features. init keeps the activity, initialises the
 * fingerprint manager with it and gives one listener to the fingerprint, face and
 * device-credential managers. The open and settings calls delegate using the stored activity, and
 * they do nothing before init or after close clears it.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.biometric;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class BiometricPromptManager {

    private AppCompatActivity mActivity;
    private OnBiometricPromptListener listener;

    private static class BiometricPromptManagerHolder{
        static BiometricPromptManager manager = new BiometricPromptManager();
    }

    private BiometricPromptManager(){}

    public static BiometricPromptManager getInstance(){
        return BiometricPromptManagerHolder.manager;
    }

    /**
     * Must run while the activity is being created, because the fingerprint manager registers
     * result launchers. A null listener keeps whatever listeners the managers already hold.
     */
    public void init(AppCompatActivity activity, OnBiometricPromptListener listener){
        this.mActivity = activity;

        BiometricPromptFingerManager.getInstance().init(activity);

        if(listener != null){
            initListener(listener);
        }
    }


    private void initListener(OnBiometricPromptListener listener){
        this.listener = listener;
        BiometricPromptFingerManager.getInstance().setOnBiometricPromptListener(listener);
        BiometricPromptFaceManager.getInstance().setOnBiometricPromptListener(listener);
        DigitalPasswordManager.getInstance().setOnBiometricPromptListener(listener);
    }

    public void openBiometric(Context context){
        if(mActivity == null){
            return;
        }

        BiometricPromptFaceManager.getInstance().onBiometric(mActivity, context);
    }

    /**
     * Exceptions from cancel are dropped silently.
     */
    public void closeBiometric(){
        try{
            BiometricPromptFaceManager.getInstance().cancel();
        }catch (Exception e){
        }
    }

    public void openBiometricFinger(){
        if(mActivity == null){
            return;
        }

        // Exceptions from building or showing the prompt are printed, not passed on, so the
        // listener hears nothing for them.
        try {
            BiometricPromptFingerManager.getInstance().onBiometric(mActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void startRemoveSystemLockActivity(Context context){
        if(mActivity == null){
            return;
        }

        try {
            BiometricPromptFingerManager.getInstance().startRemoveSystemLockActivity(mActivity, context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void close(){
        mActivity = null;
    }
}
