// Stand-in for the BLE library's device model (cn.com.heaton.blelibrary.ble.model.BleDevice):
// a found Bluetooth LE device, keeping the Android device it came from.
package cn.com.heaton.blelibrary.ble.model;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice mDevice;
    private final String mBleName;

    public BleDevice(BluetoothDevice device) {
        mDevice = device;
        mBleName = device.getName();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getBleAddress() {
        return mDevice.getAddress();
    }

    public String getBleName() {
        return mBleName;
    }
}
