/*
 * One app-wide instance keeps a list of open RFCOMM sockets, one per connected bonded device, and
 * every access locks on that list. init must run first to store the activity and adapter that
 * startEnable, connect and getBondedDevices use. Each successful connect starts a reader thread
 * that forwards incoming bytes as text and removes its socket when the stream ends. writeData
 * sends the same bytes to every socket still in the list.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth classic (RFCOMM, serial port profile) to the bonded PCs: asks to switch Bluetooth on,
 * connects, writes commands and hands each text the PC sends to OnBluetoothCallback.onReceviedData.
 */
@SuppressLint("MissingPermission")
public class BluetoothManager {
    /**
     * Service record UUID that the RFCOMM socket connects to.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface OnBluetoothCallback {
        void onOpenBluetooth();//蓝牙已打开

        void onReceviedData(String hexString);//收到设备数据
    }

    private AppCompatActivity mActivity;
    private BluetoothAdapter mAdapter;
    private OnBluetoothCallback mCallback;
    /**
     * All access happens inside synchronized (mSockets), because reader threads remove entries
     * while writeData and close iterate over the list.
     */
    private final List<BluetoothSocket> mSockets = new ArrayList<>();

    private static class BluetoothManagerHolder {
        static BluetoothManager manager = new BluetoothManager();
    }

    private BluetoothManager() {
    }

    public static BluetoothManager getInstance() {
        return BluetoothManagerHolder.manager;
    }

    public void init(AppCompatActivity activity) {
        mActivity = activity;
        mAdapter = ((android.bluetooth.BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void setOnBluetoothCallback(OnBluetoothCallback callback) {
        mCallback = callback;
    }

    public boolean isEnable() {
        // False before init and on a device without a Bluetooth adapter.
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * Asks the user to switch Bluetooth on; onOpenBluetooth follows once it is on.
     */
    public void startEnable() {
        // The receiver is registered before the request so the change to STATE_ON is not missed;
        // it is registered on the application context, which the state receiver also uses to
        // unregister.
        mActivity.getApplicationContext().registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mActivity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only STATE_ON matters; other states leave the receiver registered, and it
            // unregisters itself on the first STATE_ON so later switches do not call back.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                mActivity.getApplicationContext().unregisterReceiver(this);
                if (mCallback != null) {
                    mCallback.onOpenBluetooth();
                }
            }
        }
    };

    public Set<BluetoothDevice> getBondedDevices() {
        // null before init or without an adapter.
        return mAdapter == null ? null : mAdapter.getBondedDevices();
    }

    /**
     * Blocks until the device answers; true when connected. Each connected device is read on its
     * own thread.
     */
    public boolean connect(BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            // Discovery is cancelled first because a scan in progress slows down or disturbs the
            // connection attempt.
            mAdapter.cancelDiscovery();
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // connect blocks until the device answers, so callers should run this off the UI
            // thread; on failure the partly opened socket is closed and false is returned.
            socket.connect();
        } catch (IOException e) {
            e.printStackTrace();
            closeSocket(socket);
            return false;
        }
        synchronized (mSockets) {
            mSockets.add(socket);
        }
        startRead(socket);
        return true;
    }

    private void startRead(final BluetoothSocket socket) {
        new Thread() {
            @Override
            public void run() {
                // One read may hold part of a message or several messages; each chunk becomes its
                // own onReceviedData call, decoded with the platform default charset.
                byte[] buffer = new byte[1024];
                try {
                    InputStream in = socket.getInputStream();
                    int len;
                    // A read of -1 ends the loop, and an IOException from a closed socket ends it
                    // too.
                    while ((len = in.read(buffer)) > 0) {
                        if (mCallback != null) {
                            mCallback.onReceviedData(new String(buffer, 0, len));
                        }
                    }
                } catch (IOException e) {
                    // The connection ended.
                }
                // The socket is removed either way, so writeData stops using it once its stream
                // has ended.
                synchronized (mSockets) {
                    mSockets.remove(socket);
                }
            }
        }.start();
    }

    /**
     * Writes the command to every connected device.
     */
    public void writeData(byte[] data) {
        // A failing socket is logged and skipped, so the others still receive the data.
        synchronized (mSockets) {
            for (BluetoothSocket socket : mSockets) {
                try {
                    socket.getOutputStream().write(data);
                    socket.getOutputStream().flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void close() {
        // Closing the sockets makes each reader thread's read fail, and its later removal finds
        // the list already cleared.
        synchronized (mSockets) {
            for (BluetoothSocket socket : mSockets) {
                closeSocket(socket);
            }
            mSockets.clear();
        }
    }

    private void closeSocket(BluetoothSocket socket) {
        // Accepts null, which happens when createRfcommSocketToServiceRecord itself threw.
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
