/*
 * Contract a registration flow reports through: one callback when storage is initialised, one
 * carrying an ErrorInfo on failure, and one when a device's online status changes.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.registdevicehandle;

import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.ErrorInfo;

/**
 * Told how the registration of a storage device ends.
 */
public interface IRegistDeviceDelegate {

    void succfulStorageInitCallBack();

    void errorCallBack(ErrorInfo errorInfo);

    /** status 2: offline */
    void deviceOnlineStatusChange(DeviceInfoBean deviceInfoBean, int status);
}
