/*
 * Offers the same methods as StorageDeviceList for a local-network list, but every body is empty:
 * the constructor keeps neither argument, and searching, refreshing and receiver calls do nothing,
 * so it never reports a device.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler;

import android.content.Context;

import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;

import java.util.List;

/**
 * Wi-Fi disks on the local network. Their kind is switched off (FunctionSwitch.SUPPORT_WIFI_DEVICE), so
 * the search finds none.
 */
public class WiFiDeviceLANList {

    public WiFiDeviceLANList(IDeviceListUpdataDelegate delegate, List<DeviceInfoBean> deviceList) {
    }

    public void deviceSearch() {
    }

    public void reflashDeviceList() {
    }

    public void registerReceiver(Context context) {
    }

    public void unRegisterReceiver(Context context) {
    }

    public void setLoopSearch(boolean loop) {
    }
}
