/*
 * place enables the default adapter, registers a named device with one scan result and hooks that
 * device's GATT connection. When the app connects, connect builds the service, wraps the app's
 * callback and posts the connection outcome to the main looper. The wrapper is where the peer
 * function runs: each write passes the written bytes to it, and its answers are delivered one
 * notification at a time. Each connection keeps its own last answer for reads.
 */
package cn.com.heaton.blelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import cn.com.heaton.blelibrary.bluemanager.BlueConstants;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * Test support: plays the radio between BlueManager and a stand-in BLE peer with Robolectric's
 * Bluetooth shadows. The peer is found by a scan, offers BlueConstants' service, and gets each
 * written value; the write callback gets what was written, as on Android, and what the peer answers
 * comes back as notifications. A read gives the peer's last answer, as a GATT server gives its
 * current value. A connectStatus other than 0 makes connecting fail with it.
 */
public class BleAir {

    /**
     * Uses connectStatus 0, so connecting succeeds.
     */
    public static void place(String address, String name, Function<byte[], List<byte[]>> peer) {
        place(address, name, 0, peer);
    }

    public static void place(String address, String name, int connectStatus, Function<byte[], List<byte[]>> peer) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Signal strength -50 and timestamp 0, with no scan record, so the app finds the device
        // only by its address and name.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        // The interceptor runs on every connect, so each connection gets a fresh service and an
        // empty last answer.
        shadowOf(device).setGattConnectionInterceptor(gatt -> connect(gatt, address, connectStatus, peer));
    }

    private static void connect(BluetoothGatt gatt, String address, int connectStatus, Function<byte[], List<byte[]>> peer) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BlueConstants.serviceDeviceUUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // One characteristic serves writes, notifications and reads, so the app finds all three
        // under the same UUID.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(BlueConstants.characteristicUUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        // Lets enabling notifications on this characteristic succeed in the shadow.
        shadow.allowCharacteristicNotification(characteristic);
        // The app's own callback is taken before it is replaced, and each method the wrapper
        // overrides forwards to it.
        BluetoothGattCallback app = shadow.getGattCallback();
        // A one-element array so the anonymous callback can replace the value; it starts empty, so
        // a read before any write returns zero bytes.
        byte[][] lastAnswer = {new byte[0]};
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The peer gets the value the app set on the characteristic before writing.
                List<byte[]> answer = peer.apply(c.getValue());
                // An empty answer list resets the read value to empty instead of keeping an older
                // answer.
                lastAnswer[0] = answer.isEmpty() ? new byte[0] : answer.get(answer.size() - 1);
                // The write is acknowledged before any notification. For answers [A, B], the app
                // gets one write callback, then changes carrying A and then B, and a later read
                // returns B.
                app.onCharacteristicWrite(g, c, status);
                for (byte[] piece : answer) {
                    // Reuses the same characteristic object, so after the loop its value is the
                    // last piece, not what was written.
                    c.setValue(piece);
                    app.onCharacteristicChanged(g, c);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                // The value passed in is ignored: a read always reports the last answer, which is
                // also set on the characteristic for code that calls getValue.
                c.setValue(lastAnswer[0]);
                app.onCharacteristicRead(g, c, lastAnswer[0], status);
            }
        });
        if (connectStatus == 0) {
            // Posted rather than called, so the connection outcome reaches the app after
            // connectGatt returns, when the main looper next runs.
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
        } else {
            new Handler(Looper.getMainLooper()).post(() -> app.onConnectionStateChange(gatt, connectStatus, BluetoothProfile.STATE_DISCONNECTED));
        }
    }
}
