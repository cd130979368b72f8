/*
 * Holds the user ID and server address that are sent to a device.
 */
package cn.com.heaton.blelibrary.bluemanager.bean;

/**
 * 发给设备的用户和服务器信息
 */
public class ApiInfo {
    public String userID;
    public String api;
}
