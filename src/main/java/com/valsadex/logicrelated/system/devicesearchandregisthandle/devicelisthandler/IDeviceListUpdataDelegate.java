/*
 * Callback from the device lists to whoever runs the search; SearchAndRegistHandlerInstance
 * implements it.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler;

import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;

import java.util.List;

/**
 * Told when the search finds a device or devices go away.
 */
public interface IDeviceListUpdataDelegate {

    void searchDevice2Add(DeviceInfoBean deviceInfoBean);

    /**
     * Receives only the devices just removed, never an empty list from StorageDeviceList.
     */
    void searchDevice2Remove(List<DeviceInfoBean> arrayList);
}
