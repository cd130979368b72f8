/*
 * Response holder: length, code, a 7-byte head and a 64-byte buffer.
 */
package com.valsadex.usbcontrolencrypt.usbcontrolmanager;

public class I4UsbControlResponse {
    public int length;
    public int code;

    public byte[] head = new byte[7];
    // body 64byte
    public byte[] buffer = new byte[64];
}
