/*
 * Callback receiving the full list of networks from one scan.
 */
package com.valsadex.logicrelated.function.wifimanager;

import java.util.List;

/**
 * Told the networks in range after each scan.
 */
public interface OnWifiChangeListener {
    void onWifiChanged(List<IWifi> wifiList);
}
