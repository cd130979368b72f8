/*
 * Init parameters for vsInitFP: an optional UsbDevice and two ints.
 */
package com.valsadex.usbcontrolencrypt;

import android.hardware.usb.UsbDevice;

public class vsDeviceInitParam {
      public UsbDevice  devService = null;
      public int way;
      public int accessory;
}
