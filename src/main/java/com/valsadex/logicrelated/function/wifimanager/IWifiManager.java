/*
 * Contract for Wi-Fi control: the listener receives scan results, and each connect method returns
 * whether the connection request went through.
 */
package com.valsadex.logicrelated.function.wifimanager;

/**
 * The phone's Wi-Fi: on/off, the networks in range, and connecting to one.
 */
public interface IWifiManager {
    boolean isOpened();

    void openWifi();

    void setOnWifiChangeListener(OnWifiChangeListener listener);

    boolean connectOpenWifi(IWifi wifi);

    boolean connectSavedWifi(IWifi wifi);

    boolean connectEncryptWifi(IWifi wifi, String password);
}
