package cn.com.heaton.blelibrary.bluemanager.callback;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import java.util.List;

/**
 * 蓝牙扫描结果
 */
public interface ScanBlueDelegate {
    /**
     * 新扫描到的设备：list 为本次扫描到的全部设备
     */
    void scanBlueNotice(List<BleDevice> list, BleDevice bleDevice);

    /**
     * 每个扫描结果
     */
    void scanBlueDelegate(BleDevice device);
}
