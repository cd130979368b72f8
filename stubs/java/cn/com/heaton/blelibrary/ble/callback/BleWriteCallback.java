// Stand-in for the BLE library's write callback (cn.com.heaton.blelibrary.ble.callback.BleWriteCallback).
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public interface BleWriteCallback<T> {
    void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic);

    void onWriteFailed(T device, int errorCode);
}
