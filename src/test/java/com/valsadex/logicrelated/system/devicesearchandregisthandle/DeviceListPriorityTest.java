/*
 * Drives DeviceListHandleInstance directly with DeviceInfoBean objects and records in handedOn
 * what it passes to the delegate. handedOn is a CopyOnWriteArrayList because the delayed hand-on
 * arrives while the test thread sleeps and polls. Each test builds its list through list(), which
 * first resets the shared disk and app state through DiskHost. Timing is measured on the wall
 * clock: a non-storage device must appear no sooner than 2.9 s and within 6 s.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle;

import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.*;
import static org.junit.Assert.*;

import com.jni.EmulatedDisk;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler.DeviceListHandleInstance;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler.IDeviceListUpdataDelegate;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Storage devices first: a storage device is handed on at once, another kind after waiting 3 s for one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListPriorityTest {

    private final List<DeviceInfoBean> handedOn = new CopyOnWriteArrayList<>();

    private DeviceListHandleInstance list() {
        // Resets the shared singletons and static switches before the list is built, so that state
        // from earlier tests cannot leak into this one.
        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        DeviceListHandleInstance list = new DeviceListHandleInstance();
        // Starting the search registers this delegate; later searchDevice2Add calls on the list
        // reach it.
        list.sartDeviceSearchAgin(new IDeviceListUpdataDelegate() {
            @Override
            public void searchDevice2Add(DeviceInfoBean deviceInfoBean) {
                handedOn.add(deviceInfoBean);
            }

            @Override
            public void searchDevice2Remove(List<DeviceInfoBean> arrayList) {
            }
        }, app());
        return list;
    }

    @Test
    public void otherKindWaitsThreeSecondsUnlessStorageComes() throws Exception {
        DeviceListHandleInstance list = list();
        DeviceInfoBean wifi = new DeviceInfoBean("wifi disk", "W1", 1, 0, null);
        // The device is also placed in the list's wifi list. The second test adds it without this
        // step and it is then not handed on after the wait.
        list.getmWifiDeviceList().add(wifi);
        long start = System.currentTimeMillis();
        list.searchDevice2Add(wifi);
        // A non-storage device is never handed on synchronously.
        assertTrue(handedOn.isEmpty());
        assertTrue(handedOnAfterWaiting(start));
        assertEquals(wifi, handedOn.get(0));

        handedOn.clear();
        // After a refresh, the same wifi device is offered again and then a storage device. The
        // storage device is handed on at once, and after 3.5 s it is still the only one, so the
        // waiting wifi device is not handed on.
        list.reflashDeviceList();
        list.searchDevice2Add(wifi);
        DeviceInfoBean storage = new DeviceInfoBean("usb disk", "S1", 2, DeviceInfoBean.STORAGE_TYPE_OTG, null);
        list.searchDevice2Add(storage);
        assertEquals(storage, handedOn.get(0));
        Thread.sleep(3500);
        assertEquals(1, handedOn.size());
    }

    /** Waits until something is handed on or 6 s pass, and tells whether it came after about 3 s. */
    private boolean handedOnAfterWaiting(long start) throws InterruptedException {
        // Polls every 50 ms. The 2900 ms lower bound leaves 100 ms of slack under the 3 s wait.
        while (handedOn.isEmpty() && System.currentTimeMillis() - start < 6000) {
            Thread.sleep(50);
        }
        return !handedOn.isEmpty() && System.currentTimeMillis() - start >= 2900;
    }

    @Test
    public void waitingDeviceGoneBeforeItsTimeDoesNotBlockTheNextAfterARefresh() throws Exception {
        DeviceListHandleInstance list = list();
        DeviceInfoBean wifi = new DeviceInfoBean("wifi disk", "W1", 1, 0, null);
        // This device is not in the wifi list, so nothing is handed on after the wait. The rest of
        // the test checks that this finished wait does not stop the next device once
        // reflashDeviceList has run.
        list.searchDevice2Add(wifi);
        Thread.sleep(3500);
        assertTrue(handedOn.isEmpty());

        list.reflashDeviceList();
        list.getmWifiDeviceList().add(wifi);
        list.searchDevice2Add(wifi);
        assertTrue(handedOnAfterWaiting(System.currentTimeMillis()));
        assertEquals(wifi, handedOn.get(0));
    }

    @Test
    public void remoteFirstHandsOnAnHidStorageDeviceAfterWaiting() throws Exception {
        // Sets the shared static switch to 0 and restores 2 in finally, so that later tests run
        // with 2.
        FunctionSwitch.DEVICE_REGIST_PRIORITY = 0;
        try {
            DeviceListHandleInstance list = list();
            DeviceInfoBean hid = new DeviceInfoBean("hid disk", "H1", 4, DeviceInfoBean.STORAGE_TYPE_OTG_HID, null);
            // With priority 0, even an HID storage device from the storage list is handed on only
            // after about 3 s.
            list.getmStorageDeviceList().add(hid);
            list.searchDevice2Add(hid);
            assertTrue(handedOnAfterWaiting(System.currentTimeMillis()));
            assertEquals(hid, handedOn.get(0));
        } finally {
            FunctionSwitch.DEVICE_REGIST_PRIORITY = 2;
        }
    }
}
