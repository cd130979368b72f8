/*
 * Mutable description of one USB control transfer, read by writeReadOtgNew. direction becomes the
 * requestType, request and value pass through unchanged, and operate becomes the index argument. A
 * timeOut of 0 or below falls back to 5000 ms.
 */
package com.valsadex.usbcontrolencrypt.usbcontrolmanager;

public class I4UsbControlCommand {
    /**
     * 控制发送方向
     *
     * @see android.hardware.usb.UsbConstants#USB_DIR_IN
     * @see android.hardware.usb.UsbConstants#USB_DIR_OUT
     */
    public int direction;
    /**
     * 请求码
     */
    public int request;
    /**
     * 此次发送命令的值参数
     */
    public int value;
    /**
     * 和value一样是参数值，一般是传递命令
     */
    public int operate;
    /**
     * 设置 本次传输长度如要传输三个byte,则设置为3
     */
    public int transferLength;
    /**
     * 超时时长
     */
    public int timeOut;

    /**
     * Lists every field; otg_sendCommand logs this string before each transfer.
     */
    @Override
    public String toString() {
        return "I4UsbControlCommand{" +
                "direction=" + direction +
                ", request=" + request +
                ", value=" + value +
                ", operate=" + operate +
                ", transferLength=" + transferLength +
                ", timeOut=" + timeOut +
                '}';
    }
}
