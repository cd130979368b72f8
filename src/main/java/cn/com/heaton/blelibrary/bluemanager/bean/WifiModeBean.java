/*
 * Holds the single wifi_st value that a device reports for its Wi-Fi state.
 */
package cn.com.heaton.blelibrary.bluemanager.bean;

/**
 * 设备 WiFi 状态：wifi_st 0 未连接，1 已连接
 */
public class WifiModeBean {
    public int wifi_st;
}
