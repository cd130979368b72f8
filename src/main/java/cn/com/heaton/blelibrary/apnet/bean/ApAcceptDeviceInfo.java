/*
 * Plain holder for the device details read in ap mode; all fields are public.
 */
package cn.com.heaton.blelibrary.apnet.bean;

/**
 * ap方式读到的设备信息
 */
public class ApAcceptDeviceInfo {
    public String name;
    public String sn;
    public String version;
    public String userID;
}
