/*
 * Coordinates a biometric prompt and a Bluetooth device link for one caller, as a single shared
 * instance that registers itself as listener with both sub-managers. init sets up Bluetooth first
 * (asking to enable it if off), then the biometric prompt manager. The caller's callback is stored
 * by scanBondedDevices or startBiometric in one shared field, so whichever call came last receives
 * every forwarded event. Biometric results pass straight through, a successful check or
 * registration moves on to the fingerprint step, and text received over Bluetooth is parsed as
 * JSON into a device check result.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valsadex.logicrelated.function.biometric_bluetooth.bean.BiometricResultBean;
import com.valsadex.logicrelated.function.biometric_bluetooth.biometric.BiometricPromptManager;
import com.valsadex.logicrelated.function.biometric_bluetooth.biometric.OnBiometricPromptListener;
import com.valsadex.logicrelated.function.biometric_bluetooth.bluetooth.BluetoothManager;

import java.util.Iterator;
import java.util.Set;

public class BiometricBluetoothManager implements OnBiometricPromptListener, BluetoothManager.OnBluetoothCallback {
    /**
     * Null until scanBondedDevices or startBiometric runs; each forwarding method checks it, so
     * events arriving earlier are dropped.
     */
    private OnBiometricBluetoothCallback onBiometricBluetoothCallback;

    public interface OnBiometricBluetoothCallback {
        void onIdentifyFailure(int code);//生物识别失败
        void onIdentifySuccess();//生物识别成功

        void onOpenBluetooth();//打开蓝牙
        void onScanBlueDevice(BluetoothDevice device);//扫描蓝牙设备
        void onIdentifyNotRegister();//没有注册指纹等信息

        void onDevCheckResult(int code);//最终的指纹结果
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this nested class, and
     * JVM class initialization guarantees only one is built.
     */
    private static class BiometricBluetoothManagerHolder {
        static BiometricBluetoothManager manager = new BiometricBluetoothManager();
    }
    private BiometricBluetoothManager(){

    }

    public static BiometricBluetoothManager getInstance() {
        return BiometricBluetoothManagerHolder.manager;
    }

    /**
     * 初始化工具类
     */
    public void init(AppCompatActivity activity) {
        // Both sub-managers get this object as listener, so their events come back through the
        // override methods below.
        initBluetooth(activity, this);
        initBiometric(activity, this);
    }

    /////////////////////////////////////////////////////////////
    /// 第一步: 生物识别初始化
    private void initBiometric(AppCompatActivity activity, OnBiometricPromptListener listener) {
        BiometricPromptManager.getInstance().init(activity, listener);
    }

    /////////////////////////////////////////////////////////////
    /// 第二步: 蓝牙初始化

    /**
     * 初始化蓝牙
     * @param activity
     * @param callback
     */
    private void initBluetooth(AppCompatActivity activity, BluetoothManager.OnBluetoothCallback callback) {
        BluetoothManager.getInstance().init(activity);
        BluetoothManager.getInstance().setOnBluetoothCallback(callback);
        // Enabling is only requested here and not awaited, so Bluetooth may still be off when init
        // returns.
        if (!BluetoothManager.getInstance().isEnable()) {
            BluetoothManager.getInstance().startEnable();
        }
    }

    /**
     * 扫描绑定设备, 连接设备
     */
    public void scanBondedDevices(OnBiometricBluetoothCallback onBiometricBluetoothCallback) {
        this.onBiometricBluetoothCallback = onBiometricBluetoothCallback;
        // Runs on a worker thread because each connect and the one-second pauses block;
        // onScanBlueDevice is therefore called on this worker thread, not the main thread.
        new Thread() {
            @Override
            public void run() {
                // // 获取系统已配对设备
                Set<BluetoothDevice> set = BluetoothManager.getInstance().getBondedDevices();
                // A null or empty bonded set ends the thread without any callback.
                if (set != null && set.size() > 0) {
                    for (Iterator<BluetoothDevice> it = set.iterator(); it.hasNext();) {
                        BluetoothDevice device = it.next();
                        String deviceName = device.getName();
                        // /// 连接设备
                        if(connectBluetooth(device)){
                            // Reported only when connect returns true, and the field is read at
                            // this moment, so a callback set later by startBiometric receives it
                            // instead.
                            BiometricBluetoothManager.this.onBiometricBluetoothCallback.onScanBlueDevice(device);
                        }
                        // Pauses after every device, connected or not: with 3 bonded devices the
                        // loop takes at least 3 seconds plus connect time.
                        SystemClock.sleep(1000);
                    }
                }
            }
        }.start();
    }

    /**
     * 连接蓝牙
     * @param device
     */
    public boolean connectBluetooth(BluetoothDevice device) {
        return BluetoothManager.getInstance().connect(device);
    }


    /**
     * 开启生物识别
     */
    public void startBiometric(OnBiometricBluetoothCallback onBiometricBluetoothCallback, Context context) {
        // Stored before the prompt opens so that its results reach this caller.
        this.onBiometricBluetoothCallback = onBiometricBluetoothCallback;
        BiometricPromptManager.getInstance().openBiometric(context);
    }


    /**
     * 跳转注册界面
     */
    public void startRegisterBiometric(Context context){
        BiometricPromptManager.getInstance().startRemoveSystemLockActivity(context);
    }

    /**
     * 设备写入数据
     * @param command
     */
    public void writeData(byte[] command) {
        BluetoothManager.getInstance().writeData(command);
    }

    /**
     * 关闭资源
     */
    public void close(){
        // Biometric resources are released before the Bluetooth ones.
        BiometricPromptManager.getInstance().close();
        BluetoothManager.getInstance().close();
    }


    /////////////////////////////////////////////////////////////////////////
    /// 生物识别回调

    /**
     * 生物识别检测成功
     */
    @Override
    public void onCheckBiometricSuccess() {
        // A passed check is not reported to the caller; it only starts the fingerprint step, whose
        // outcome arrives later through onIdentifySuccess or onIdentifyFailure.
        BiometricPromptManager.getInstance().openBiometricFinger();//开启指纹
    }


    @Override
    public void onRegisterBiometricSuccess() {
        BiometricPromptManager.getInstance().openBiometricFinger();//开启指纹
    }

    @Override
    public void onIdentifyFailure(int code) {
        if (onBiometricBluetoothCallback != null) {
            onBiometricBluetoothCallback.onIdentifyFailure(code);
        }
    }
    @Override
    public void onIdentifySuccess() {
        if (onBiometricBluetoothCallback != null) {
            onBiometricBluetoothCallback.onIdentifySuccess();
        }
    }

    @Override
    public void onIdentifyNotRegister() {
        if (onBiometricBluetoothCallback != null) {
            onBiometricBluetoothCallback.onIdentifyNotRegister();
        }
    }

    @Override
    public void onOpenBluetooth() {
        if (onBiometricBluetoothCallback != null) {
            onBiometricBluetoothCallback.onOpenBluetooth();
        }
    }

    @Override
    public void onReceviedData(String data) {
        // Every text from the Bluetooth link goes through the JSON parser below.
        switchReceivedData(data);
    }

    ///////////////////////////////////////////////////////////
    /// 数据响应
    private void switchReceivedData(String data){
        // The text is parsed as JSON. Malformed text is logged and dropped, and empty text (parsed
        // as null) is dropped too, so no result reaches the callback.
        Gson gson = new Gson();

        try {
            // For example, {"cmd":1,"result":0} yields a bean with result 0, and the caller then
            // receives onDevCheckResult(0).
            BiometricResultBean biometricResultBean = gson.fromJson(data, BiometricResultBean.class);
            if (biometricResultBean == null) {
                return;
            }
            // Only result is forwarded; phonename, blename, phoneid and cmd are parsed but
            // ignored.
            int result = biometricResultBean.result;
            if (onBiometricBluetoothCallback != null){
                onBiometricBluetoothCallback.onDevCheckResult(result);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
