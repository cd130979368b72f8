/*
 * Single-method callback that hands back the outcome of reading device details in ap mode.
 */
package cn.com.heaton.blelibrary.apnet.callback;

import cn.com.heaton.blelibrary.apnet.bean.ApAcceptDeviceInfo;

/**
 * ap方式读设备信息结果：code 0 成功，否则为 http 状态码（-1 设备不可达），info 为 null
 */
public interface ApReceiveDeviceDelegate {
    void receiveDeviceInfo(int code, ApAcceptDeviceInfo info);
}
