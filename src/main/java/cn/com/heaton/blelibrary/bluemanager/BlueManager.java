/*
 * Wraps Android BLE behind one app-wide instance. Scanning collects devices with no repeated
 * address, and connecting opens one GATT link per device, kept in a map keyed by address. Writes
 * and notifications go through the service and characteristics named in BlueConstants.
 * connectBlueDevice uses the application context that only startScanBlue stores, so a scan has to
 * have started first. Each connection gets its own GattCallback, which reports discovery and
 * disconnection to the caller's delegate and finds the pending write or notify callback by
 * address. A write is reported as done only after the characteristic has been read back, so the
 * caller receives the device's reply.
 */
package cn.com.heaton.blelibrary.bluemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.bluemanager.callback.ConnectBlueDelegate;
import cn.com.heaton.blelibrary.bluemanager.callback.ScanBlueDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙管理：扫描、连接、断开、写命令、通知，基于 Android 的 BLE 接口。
 * 写和通知都用 BlueConstants 的服务和特征值。
 */
public class BlueManager {
    /**
     * Descriptor on the notify characteristic that notifyCommand writes to switch notifications on
     * or off at the device end; it is skipped when the characteristic has no such descriptor.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context mContext;
    private ScanBlueDelegate mScanBlueDelegate;
    /**
     * Devices found in the current scan, one per address; the list is cleared at each
     * startScanBlue and passed whole to scanBlueNotice.
     */
    private final List<BleDevice> mScanList = new ArrayList<>();
    /**
     * Open GATT links by device address; an entry is added on connect and removed on disconnect,
     * whether by the caller or by the disconnect callback.
     */
    private final Map<String, BluetoothGatt> mGattMap = new HashMap<>();
    /**
     * Pending write callback per address; a new writeCommand to the same device replaces the
     * earlier one, and an entry stays until it is replaced.
     */
    private final Map<String, BleWriteCallback<BleDevice>> mWriteCallbacks = new HashMap<>();
    /**
     * Notify callback per address, present only while notifications are enabled through
     * notifyCommand.
     */
    private final Map<String, BleNotifyCallback<BleDevice>> mNotifyCallbacks = new HashMap<>();

    /**
     * The holder creates the single instance when getInstance first loads this class.
     */
    private static class BlueManagerHolder {
        static BlueManager blueManager = new BlueManager();
    }

    public static BlueManager getInstance() {
        return BlueManagerHolder.blueManager;
    }

    /**
     * Every result is forwarded through scanBlueDelegate, repeats included, but only an address
     * not yet in mScanList is added and announced through scanBlueNotice. Example: results A, A, B
     * give three scanBlueDelegate calls but only two scanBlueNotice calls.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleDevice bleDevice = new BleDevice(result.getDevice());
            mScanBlueDelegate.scanBlueDelegate(bleDevice);
            for (BleDevice device : mScanList) {
                if (device.getBleAddress().equals(bleDevice.getBleAddress())) {
                    return;
                }
            }
            mScanList.add(bleDevice);
            mScanBlueDelegate.scanBlueNotice(mScanList, bleDevice);
        }
    };

    //扫描蓝牙设备
    public void startScanBlue(Context context, ScanBlueDelegate scanBlueDelegate) {
        // The application context is kept, not the passed one, and connectBlueDevice reuses it
        // later.
        mContext = context.getApplicationContext();
        mScanBlueDelegate = scanBlueDelegate;
        // Clearing here means each scan reports every device anew, even one found by an earlier
        // scan.
        mScanList.clear();
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(mScanCallback);
    }

    //停止扫描
    public void stopScanBlue() {
        // mScanBlueDelegate is set only by startScanBlue, so nothing is stopped when no scan was
        // ever started.
        if (mScanBlueDelegate != null) {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(mScanCallback);
        }
    }

    //连接设备：服务发现后 connectBlueNotice(device, 0)
    public void connectBlueDevice(BleDevice bleDevice, ConnectBlueDelegate connectBlueDelegate) {
        // The handle is stored by address so that writeCommand, notifyCommand and
        // disConnectBlueDevice can find it; connecting twice to one address replaces the earlier
        // handle in the map.
        BluetoothGatt gatt = bleDevice.getDevice().connectGatt(mContext, false, new GattCallback(bleDevice, connectBlueDelegate));
        mGattMap.put(bleDevice.getBleAddress(), gatt);
    }

    //断开设备
    public void disConnectBlueDevice(BleDevice bleDevice) {
        // The entry is removed first, so the disconnect callback's own removal finds nothing;
        // close then releases the client handle.
        BluetoothGatt gatt = mGattMap.remove(bleDevice.getBleAddress());
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    //写命令，写成功后读回设备的应答交给 onWriteSuccess，写或读失败回调 onWriteFailed
    public void writeCommand(byte[] data, BleDevice bleDevice, BleWriteCallback<BleDevice> bleWriteCallback) {
        // With no stored link, getCharacteristic returns null, and the caller gets onWriteFailed
        // with GATT_FAILURE straight away.
        BluetoothGatt gatt = mGattMap.get(bleDevice.getBleAddress());
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, BlueConstants.characteristicWriteUUID);
        if (characteristic == null) {
            bleWriteCallback.onWriteFailed(bleDevice, BluetoothGatt.GATT_FAILURE);
            return;
        }
        // The callback is stored before the write so that onCharacteristicWrite and
        // onCharacteristicRead can find it by address.
        mWriteCallbacks.put(bleDevice.getBleAddress(), bleWriteCallback);
        characteristic.setValue(data);
        // A false return means the write was not queued, for example while another GATT operation
        // is still pending, so no write callback will follow.
        if (!gatt.writeCharacteristic(characteristic)) {
            bleWriteCallback.onWriteFailed(bleDevice, BluetoothGatt.GATT_FAILURE);
        }
    }

    //打开或关闭通知，设备的通知回调 onChanged
    public void notifyCommand(BleDevice bleDevice, boolean enable, BleNotifyCallback<BleDevice> bleNotifyCallback) {
        BluetoothGatt gatt = mGattMap.get(bleDevice.getBleAddress());
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, BlueConstants.characteristicUUID);
        // Both the local notification routing and the descriptor must be set; if the routing
        // fails, onNotifyFailed is reported and nothing else happens.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            bleNotifyCallback.onNotifyFailed(bleDevice, BluetoothGatt.GATT_FAILURE);
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        // The descriptor write is only queued and its outcome is not awaited; success or cancel is
        // reported at once.
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        // Enabling stores the callback that onCharacteristicChanged uses; disabling drops it, so
        // later changes are ignored.
        if (enable) {
            mNotifyCallbacks.put(bleDevice.getBleAddress(), bleNotifyCallback);
            bleNotifyCallback.onNotifySuccess(bleDevice);
        } else {
            mNotifyCallbacks.remove(bleDevice.getBleAddress());
            bleNotifyCallback.onNotifyCanceled(bleDevice);
        }
    }

    /**
     * Returns null for a missing link, service or characteristic, so callers handle all three
     * cases the same way.
     */
    private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, String uuid) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(BlueConstants.serviceDeviceUUID));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
    }

    /**
     * Per-connection callback bound to one device and its connect delegate; every map lookup uses
     * that device's address.
     */
    private class GattCallback extends BluetoothGattCallback {
        private final BleDevice mBleDevice;
        private final ConnectBlueDelegate mConnectBlueDelegate;

        GattCallback(BleDevice bleDevice, ConnectBlueDelegate connectBlueDelegate) {
            mBleDevice = bleDevice;
            mConnectBlueDelegate = connectBlueDelegate;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connecting alone is not reported; the delegate hears connectBlueNotice only when
            // onServicesDiscovered runs.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect the link is dropped and closed. A GATT_SUCCESS status counts as a
                // working link going down (blueStatusChanged); any other status is reported as a
                // failed connect with that code.
                mGattMap.remove(mBleDevice.getBleAddress());
                gatt.close();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mConnectBlueDelegate.blueStatusChanged(mBleDevice);
                } else {
                    mConnectBlueDelegate.connectBlueNotice(mBleDevice, status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // GATT_SUCCESS is 0, which the delegate reads as connected; any other discovery status
            // reaches it unchanged.
            mConnectBlueDelegate.connectBlueNotice(mBleDevice, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleWriteCallback<BleDevice> callback = mWriteCallbacks.get(mBleDevice.getBleAddress());
            if (callback == null) {
                return;
            }
            // A successful write is followed by a read of the same characteristic; only that read
            // completes the write for the caller.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                callback.onWriteFailed(mBleDevice, status);
            } else if (!gatt.readCharacteristic(characteristic)) {
                callback.onWriteFailed(mBleDevice, BluetoothGatt.GATT_FAILURE);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleWriteCallback<BleDevice> callback = mWriteCallbacks.get(mBleDevice.getBleAddress());
            if (callback == null) {
                return;
            }
            // The value read back sits in characteristic, which is handed over as the device's
            // reply.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onWriteSuccess(mBleDevice, characteristic);
            } else {
                callback.onWriteFailed(mBleDevice, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Changes that arrive while notifications are off find no callback and are dropped.
            BleNotifyCallback<BleDevice> callback = mNotifyCallbacks.get(mBleDevice.getBleAddress());
            if (callback != null) {
                callback.onChanged(mBleDevice, characteristic);
            }
        }
    }
}
