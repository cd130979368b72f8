/*
 * Single-method callback that hands back the outcome of an ap-mode Wi-Fi scan, with the list that
 * was found.
 */
package cn.com.heaton.blelibrary.apnet.callback;

import cn.com.heaton.blelibrary.apnet.bean.ApScanWifiInfo;

/**
 * ap方式扫描 wifi 结果：code 0 成功，否则为 http 状态码（-1 设备不可达），info 为 null
 */
public interface ApScanWifiInfoDelegate {
    void scanWifiInfoNotice(int code, ApScanWifiInfo info);
}
