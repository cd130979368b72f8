/*
 * Callback interface that hands a raw response byte array to its implementer.
 */
package com.valsadex.usbcontrolencrypt.usbcontrolmanager;

public interface IResponseDelegate {

    void commandResponse(byte[] response);
}
