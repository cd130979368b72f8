/*
 * Wraps the platform Wi-Fi service behind IWifiManager. Setting a listener registers a
 * scan-results receiver and starts a scan; each batch of results becomes Wifi objects whose saved
 * flag comes from the configured networks. All three connect methods end in enable: open and
 * encrypted networks get a new configuration added first, while saved ones reuse their stored id.
 */
package com.valsadex.logicrelated.function.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * IWifiManager over Android's WifiManager: scan results are handed to the listener as they come.
 */
public class WifiManager implements IWifiManager {
    private final Context mContext;
    private final android.net.wifi.WifiManager mManager;

    private WifiManager(Context context) {
        // Kept as the application context, which outlives any activity passed in and is the one
        // the receiver is registered on.
        mContext = context.getApplicationContext();
        mManager = (android.net.wifi.WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static IWifiManager create(Context context) {
        return new WifiManager(context);
    }

    @Override
    public boolean isOpened() {
        return mManager.isWifiEnabled();
    }

    @Override
    public void openWifi() {
        mManager.setWifiEnabled(true);
    }

    @Override
    public void setOnWifiChangeListener(OnWifiChangeListener listener) {
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<IWifi> list = new ArrayList<>();
                for (ScanResult result : mManager.getScanResults()) {
                    // The saved flag is worked out per result, so every scan repeats the
                    // configured-network lookup for each SSID.
                    list.add(new Wifi(result.SSID, result.capabilities, savedNetworkId(result.SSID) != -1));
                }
                listener.onWifiChanged(list);
            }
        }, new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The scan starts only after the receiver is registered, so its results reach it.
        mManager.startScan();
    }

    private int savedNetworkId(String ssid) {
        List<WifiConfiguration> configs = mManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Configured SSIDs carry surrounding double quotes, so a scanned name Home is
                // compared as "Home".
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config.networkId;
                }
            }
        }
        // -1 means not saved, also when the system returns no configured list.
        return -1;
    }

    @Override
    public boolean connectOpenWifi(IWifi wifi) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + wifi.name() + "\"";
        // KeyMgmt.NONE marks the network as needing no key.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return enable(mManager.addNetwork(config));
    }

    @Override
    public boolean connectSavedWifi(IWifi wifi) {
        return enable(savedNetworkId(wifi.name()));
    }

    @Override
    public boolean connectEncryptWifi(IWifi wifi, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + wifi.name() + "\"";
        // The password is quoted too, which the platform reads as a passphrase rather than a hex
        // key.
        config.preSharedKey = "\"" + password + "\"";
        return enable(mManager.addNetwork(config));
    }

    private boolean enable(int networkId) {
        // Short-circuits on -1 (addNetwork failed or no saved entry), so enableNetwork is only
        // called with a real id; true asks the system to connect to it and disable the others.
        return networkId != -1 && mManager.enableNetwork(networkId, true);
    }

    private static class Wifi implements IWifi {
        private final String mName;
        private final String mCapabilities;
        private final boolean mSaved;

        Wifi(String name, String capabilities, boolean saved) {
            mName = name;
            mCapabilities = capabilities;
            mSaved = saved;
        }

        @Override
        public String name() {
            return mName;
        }

        @Override
        public boolean isEncrypt() {
            // Example: capabilities [WPA2-PSK-CCMP][ESS] count as encrypted, while [ESS] alone
            // counts as open.
            return mCapabilities.contains("WPA") || mCapabilities.contains("WEP");
        }

        @Override
        public boolean isSaved() {
            return mSaved;
        }
    }
}
