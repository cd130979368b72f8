// Stand-in for the BLE library's notification callback (cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback).
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public interface BleNotifyCallback<T> {
    void onChanged(T device, BluetoothGattCharacteristic characteristic);

    void onNotifySuccess(T device);

    void onNotifyFailed(T device, int errorCode);

    void onNotifyCanceled(T device);
}
