/*
 * Runs ApNetworkManager against a local WifiDiskApServer: the static AP_ADDRESS is pointed at the
 * address returned by start() before init, and the server is stopped after each test. Every
 * request answers through a listener that appends to the shared `answers` list. Because replies
 * arrive after network work and are delivered through the main looper, awaitAnswers alternates
 * sleeping with idling the looper. The first test walks user and API setup, device info, wifi scan
 * and join in order. The second checks that a refused join reports 401 and that an unreachable
 * address reports -1.
 */
package cn.com.heaton.blelibrary.apnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.heaton.blelibrary.apnet.bean.ApAcceptDeviceInfo;
import cn.com.heaton.blelibrary.apnet.bean.ApScanWifiInfo;
import cn.com.heaton.blelibrary.bluemanager.bean.ApiInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.wifidisk.WifiDiskApServer;

@RunWith(RobolectricTestRunner.class)
public class ApNetworkManagerTest {
    private final WifiDiskApServer disk = new WifiDiskApServer();
    private final ApNetworkManager manager = ApNetworkManager.getInstance();
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void startDisk() throws Exception {
        // AP_ADDRESS is static and shared by all requests, so it is set before init and before any
        // request is made.
        ApNetworkManager.AP_ADDRESS = disk.start();
        manager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopDisk() {
        disk.stop();
    }

    /** Runs the main looper until the listener has answered. */
    private void awaitAnswers(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; the exact-count check afterwards also
        // fails if more answers arrived than expected.
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, answers.size());
    }

    @Test
    public void setsUserReadsInfoListsAndJoinsWifi() throws Exception {
        ApiInfo apiInfo = new ApiInfo();
        apiInfo.api = "https://cloud.example.com";
        // The listener receives (type, code); the reply expected from the disk here is type 3 with
        // code 0.
        manager.sendUserIdAndApiInfo2Ap("user-7", apiInfo, (type, code) -> answers.add(type + "/" + code));
        awaitAnswers(1);
        assertEquals("3/0", answers.get(0));
        assertEquals("user-7", disk.userID);
        assertEquals("https://cloud.example.com", disk.api);

        // A one-element array lets the lambda hand the parsed device info out to the test.
        ApAcceptDeviceInfo[] info = new ApAcceptDeviceInfo[1];
        manager.acceptDeviceInfo2Ap((code, deviceInfo) -> { answers.add(code); info[0] = deviceInfo; });
        awaitAnswers(2);
        assertEquals(0, answers.get(1));
        assertEquals("WD0001", info[0].sn);
        assertEquals("user-7", info[0].userID);

        ApScanWifiInfo[] scan = new ApScanWifiInfo[1];
        manager.scanWifi2Ap((code, wifiInfo) -> { answers.add(code); scan[0] = wifiInfo; });
        awaitAnswers(3);
        assertEquals(0, answers.get(2));
        assertEquals(2, scan[0].list.size());
        ApScanWifiInfo.ApWifiInfo home = scan[0].list.get(0);
        assertEquals("Home", home.SSID);

        // The scanned entry is reused, with a password added before joining.
        home.password = "12345678";
        manager.connectWifi2Ap(home, (code, ssid) -> answers.add(code + "/" + ssid));
        awaitAnswers(4);
        assertEquals("0/Home", answers.get(3));
        assertEquals("Home", disk.joinedSsid);
    }

    @Test
    public void aRefusalAndAnUnreachableDiskReachTheDelegatesWithTheirCodes() throws Exception {
        ApScanWifiInfo.ApWifiInfo office = new ApScanWifiInfo.ApWifiInfo();
        office.SSID = "Office";
        office.password = "wrong";
        manager.connectWifi2Ap(office, (code, ssid) -> answers.add(code + "/" + ssid));
        awaitAnswers(1);
        assertEquals("401/Office", answers.get(0));
        assertNull(disk.joinedSsid);

        // Binds a free port and closes it when the block ends, so connecting to that port
        // afterwards is expected to fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApNetworkManager.AP_ADDRESS = "127.0.0.1:" + closed.getLocalPort();
        }
        // An unreachable disk reports code -1 with a null device info, and sendUserIdAndApiInfo2Ap
        // reports type 3 with code -1.
        manager.acceptDeviceInfo2Ap((code, deviceInfo) -> answers.add(code + "/" + deviceInfo));
        awaitAnswers(2);
        assertEquals("-1/null", answers.get(1));
        manager.sendUserIdAndApiInfo2Ap("user-7", new ApiInfo(), (type, code) -> answers.add(type + "/" + code));
        awaitAnswers(3);
        assertEquals("3/-1", answers.get(2));
    }
}
