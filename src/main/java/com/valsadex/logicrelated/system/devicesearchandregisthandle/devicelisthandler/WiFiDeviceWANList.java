/*
 * Matches the search, refresh and loop calls of the other device lists with empty bodies; it keeps
 * neither constructor argument and so never reports a device.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler;

import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;

import java.util.List;

/**
 * Remote disks over the internet. Their kind is switched off (FunctionSwitch.SUPPORT_REMOTE_DEVICE), so
 * the search finds none.
 */
public class WiFiDeviceWANList {

    public WiFiDeviceWANList(IDeviceListUpdataDelegate delegate, List<DeviceInfoBean> deviceList) {
    }

    public void deviceSearch() {
    }

    public void reflashDeviceList() {
    }

    public void setLoop(boolean loop) {
    }
}
