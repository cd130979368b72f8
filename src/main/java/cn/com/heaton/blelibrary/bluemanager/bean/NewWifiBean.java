/*
 * Holds one network that a device found: its SSID and signal strength.
 */
package cn.com.heaton.blelibrary.bluemanager.bean;

/**
 * 设备扫描到的 WiFi
 */
public class NewWifiBean {
    public String ssid;
    public int rssi;
}
