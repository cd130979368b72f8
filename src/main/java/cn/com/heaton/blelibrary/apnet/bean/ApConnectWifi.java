/*
 * Carries the SSID and password of the network that a device is told to join in ap mode.
 */
package cn.com.heaton.blelibrary.apnet.bean;

/**
 * ap方式让设备连接的 wifi
 */
public class ApConnectWifi {
    public String SSID;
    public String password;

    public ApConnectWifi(String SSID, String password) {
        this.SSID = SSID;
        this.password = password;
    }
}
