/*
 * Pairs a DeviceInfoBean with the UserInfo it was registered with. Both references are final and
 * set in the constructor, so a pairing never changes once built.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo;

/**
 * A registration: the device and the user it was registered with.
 */
public class RegistUserDeviceInfo {
    private final DeviceInfoBean mDeviceInfoBean;
    private final UserInfo mUserInfo;

    public RegistUserDeviceInfo(DeviceInfoBean deviceInfoBean, UserInfo userInfo) {
        mDeviceInfoBean = deviceInfoBean;
        mUserInfo = userInfo;
    }

    public DeviceInfoBean getDeviceInfoBean() {
        return mDeviceInfoBean;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }
}
