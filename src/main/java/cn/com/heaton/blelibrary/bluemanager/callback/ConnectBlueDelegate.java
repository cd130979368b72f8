package cn.com.heaton.blelibrary.bluemanager.callback;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

/**
 * 蓝牙连接结果
 */
public interface ConnectBlueDelegate {
    /**
     * 连接结果：errorCode 0 成功（服务已发现），否则为 GATT 状态码
     */
    void connectBlueNotice(BleDevice bleDevice, int errorCode);

    /**
     * 已连接的设备断开
     */
    void blueStatusChanged(BleDevice device);
}
