/*
 * Drives DevManager against a simulated BLE disk peer. Before each test the peer is placed on
 * BleAir, BlueManager scans and keeps the first device found, connects to it, and the main looper
 * is idled so the connect callback runs; notifications are then turned on with notifyCommand. The
 * first test sends each command and reads the parsed reply, which the shared callback stores in
 * `results` under its command id. The other tests hand onChanged raw fragments of a frame built by
 * convertCommand2Data, checking how pieces are joined, how a new header drops an unfinished
 * packet, and what a bad checksum does.
 */
package cn.com.heaton.blelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.bluemanager.BlueConstants;
import cn.com.heaton.blelibrary.bluemanager.BlueManager;
import cn.com.heaton.blelibrary.bluemanager.bean.DeviceInfoBean;
import cn.com.heaton.blelibrary.bluemanager.bean.NewWifiBean;
import cn.com.heaton.blelibrary.bluemanager.callback.ConnectBlueDelegate;
import cn.com.heaton.blelibrary.bluemanager.callback.ICommandCallBack;
import cn.com.heaton.blelibrary.bluemanager.callback.ScanBlueDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.wifidisk.WifiDiskBlePeer;

@RunWith(RobolectricTestRunner.class)
public class DevManagerTest {
    private final WifiDiskBlePeer disk = new WifiDiskBlePeer();
    /**
     * Command id to the last reply for it; a later reply to the same command overwrites the
     * earlier one, so the tests read only the newest.
     */
    private final Map<Integer, Object> results = new HashMap<>();
    /**
     * The callback's arguments come as (result, command), so the command is the map key and the
     * parsed reply is the value.
     */
    private final ICommandCallBack callBack = (result, command) -> results.put(command, result);
    private final DevManager devManager = DevManager.getInstance();
    private BleDevice device;
    /**
     * Starts at -99 so that the later check for 0 fails unless connectBlueNotice really ran.
     */
    private int connectCode = -99;

    @Before
    public void scanConnectAndNotify() {
        // The peer must be placed before scanning, or the scan has nothing to report; disk::answer
        // produces the peer's replies to each command.
        BleAir.place(WifiDiskBlePeer.ADDRESS, WifiDiskBlePeer.NAME, disk::answer);
        List<BleDevice> found = new ArrayList<>();
        BlueManager.getInstance().startScanBlue(RuntimeEnvironment.getApplication(), new ScanBlueDelegate() {
            @Override
            public void scanBlueNotice(List<BleDevice> list, BleDevice bleDevice) {
                found.add(bleDevice);
            }

            @Override
            public void scanBlueDelegate(BleDevice bleDevice) {
            }
        });
        BlueManager.getInstance().stopScanBlue();
        // Relies on scanBlueNotice having already run during startScanBlue; if nothing was found,
        // get(0) throws and every test fails in setup.
        device = found.get(0);
        BlueManager.getInstance().connectBlueDevice(device, new ConnectBlueDelegate() {
            @Override
            public void connectBlueNotice(BleDevice bleDevice, int errorCode) {
                connectCode = errorCode;
            }

            @Override
            public void blueStatusChanged(BleDevice bleDevice) {
            }
        });
        // Runs the callbacks posted to the main looper, so the connection is finished and
        // connectCode is set before notifications are enabled.
        shadowOf(Looper.getMainLooper()).idle();
        // Notifications are enabled only after connecting, because replies reach DevManager
        // through onChanged.
        devManager.notifyCommand(device);
    }

    @Test
    public void eachCommandGetsItsParsedReply() {
        assertEquals(WifiDiskBlePeer.NAME, device.getBleName());
        assertEquals(0, connectCode);

        devManager.acceptDevInfo(device, callBack);
        assertEquals("WD0001", ((DeviceInfoBean) results.get(BlueConstants.COMMAND_GET_DEV_INFO)).sn);
        devManager.setServerAdress(device, "https://cloud.example.com", callBack);
        assertEquals(true, results.get(BlueConstants.COMMAND_SET_SERVER_ADRESS));
        assertEquals("https://cloud.example.com", disk.serverAddress);
        devManager.setUpDownloadUrlAdress(device, "https://cloud.example.com/fw.bin", callBack);
        assertEquals(true, results.get(BlueConstants.COMMAND_DOWNLOAD_URL));
        devManager.scanApList(device, callBack);
        List<?> aps = (List<?>) results.get(BlueConstants.COMMAND_SCAN_AP);
        assertEquals(2, aps.size());
        assertEquals("Office", ((NewWifiBean) aps.get(1)).ssid);

        // Registers the callback for the wifi-status notification before connecting, so the status
        // pushed after a successful join is reported.
        devManager.notifyWifiStatusList(device, callBack);
        // A wrong password yields false and no status notification; the right one yields true and
        // status 1.
        devManager.connectApList(device, "{\"ssid\":\"Home\",\"password\":\"wrong\"}", callBack);
        assertEquals(false, results.get(BlueConstants.COMMAND_CONNECT_AP));
        assertNull(results.get(BlueConstants.COMMAND_NOTIFY_WIFI_STATUS));
        devManager.connectApList(device, "{\"ssid\":\"Home\",\"password\":\"12345678\"}", callBack);
        assertEquals(true, results.get(BlueConstants.COMMAND_CONNECT_AP));
        assertEquals(1, results.get(BlueConstants.COMMAND_NOTIFY_WIFI_STATUS));
        devManager.acceptConnectStatusList(device, callBack);
        assertEquals(1, results.get(BlueConstants.COMMAND_CONNECT_STATUS));

        devManager.setKey(device, "k-42", callBack);
        assertEquals(true, results.get(BlueConstants.COMMAND_SET_KEY));
        devManager.setForm(device, "form-1", callBack);
        assertEquals(true, results.get(BlueConstants.COMMAND_SET_FORM));
        assertEquals("form-1", disk.form);
    }

    // Reassembly rules of onChanged, fed fragments directly.

    private void feed(byte[]... pieces) {
        // Random UUID and zero properties and permissions: the characteristic only carries bytes,
        // and the same object is reused, with each setValue replacing the last piece.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        for (byte[] piece : pieces) {
            c.setValue(piece);
            devManager.onChanged(device, c);
        }
    }

    private static byte[] statusFrame(int status) {
        // A frame as the peer would push it: wifi-status command, msgId 0, and a JSON body holding
        // the given status.
        return BlueConstants.convertCommand2Data(BlueConstants.COMMAND_NOTIFY_WIFI_STATUS, 0, ("{\"wifi_st\":" + status + "}").getBytes());
    }

    @Test
    public void fragmentsJoinUntilTheOneByteTail() {
        devManager.notifyWifiStatusList(device, callBack);
        byte[] f = statusFrame(1);
        // Three pieces, [0,6), [6,12) and [12, length-1), hold everything but the final byte, so
        // no reply may be reported yet.
        feed(Arrays.copyOfRange(f, 0, 6), Arrays.copyOfRange(f, 6, 12), Arrays.copyOfRange(f, 12, f.length - 1));
        assertFalse(results.containsKey(BlueConstants.COMMAND_NOTIFY_WIFI_STATUS));
        feed(Arrays.copyOfRange(f, f.length - 1, f.length));
        assertEquals(1, results.get(BlueConstants.COMMAND_NOTIFY_WIFI_STATUS));
    }

    @Test
    public void aNewHeaderDropsTheUnfinishedPacketAndStrayPiecesAreIgnored() {
        devManager.notifyWifiStatusList(device, callBack);
        byte[] first = statusFrame(1);
        byte[] second = statusFrame(2);
        // Ten bytes of the first frame, then all of the second frame but its last byte, then that
        // byte; the result 2 comes from the second frame, so the first frame's partial bytes were
        // discarded.
        feed(Arrays.copyOfRange(first, 0, 10), Arrays.copyOfRange(second, 0, second.length - 1),
                Arrays.copyOfRange(second, second.length - 1, second.length));
        assertEquals(2, results.get(BlueConstants.COMMAND_NOTIFY_WIFI_STATUS));

        results.clear();
        // Pieces that start at offset 2 of a frame lack the first two bytes of the header, so even
        // the complete remainder yields nothing.
        feed(Arrays.copyOfRange(first, 2, first.length - 1), Arrays.copyOfRange(first, first.length - 1, first.length));
        assertTrue(results.isEmpty());
    }

    @Test
    public void aBadChecksumGivesNoCallback() {
        devManager.notifyWifiStatusList(device, callBack);
        byte[] f = statusFrame(1);
        // The last byte is the checksum; raising it by one makes the frame fail its check, so no
        // reply is delivered.
        feed(Arrays.copyOfRange(f, 0, f.length - 1), new byte[]{(byte) (f[f.length - 1] + 1)});
        assertTrue(results.isEmpty());
    }
}
