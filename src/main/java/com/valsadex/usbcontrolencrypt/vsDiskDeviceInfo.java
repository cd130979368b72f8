/*
 * Device identity holder that otg_open(vsDiskDeviceInfo) fills from the open UsbDevice.
 */
package com.valsadex.usbcontrolencrypt;

public class vsDiskDeviceInfo {
    public String manufacture ;
    public String modelName ;
    public String sn;
    public int pid;
    public int vid;
}
