/*
 * Holds the networks a device reports in ap mode; each entry pairs an SSID and rssi with a
 * password the user supplies.
 */
package cn.com.heaton.blelibrary.apnet.bean;

import java.util.List;

/**
 * ap方式设备扫描到的 wifi 列表
 */
public class ApScanWifiInfo {
    public List<ApWifiInfo> list;

    public static class ApWifiInfo {
        public String SSID;
        public int rssi;
        /** 用户输入的密码，连接时发给设备 */
        public String password;
    }
}
