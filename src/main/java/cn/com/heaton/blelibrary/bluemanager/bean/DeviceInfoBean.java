/*
 * Holds the name, sn, version and mac fields parsed from a device's reply.
 */
package cn.com.heaton.blelibrary.bluemanager.bean;

/**
 * 设备信息（设备回复的 JSON）
 */
public class DeviceInfoBean {
    public String name;
    public String sn;
    public String version;
    public String mac;
}
