/*
 * Read-only view of one scanned Wi-Fi network's name and flags.
 */
package com.valsadex.logicrelated.function.wifimanager;

/**
 * A Wi-Fi network in range.
 */
public interface IWifi {
    String name();

    boolean isEncrypt();

    boolean isSaved();
}
