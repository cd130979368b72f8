/*
 * Lists nearby devices for the user to pick, fed either by BleDevice results from the BLE library
 * or by platform BluetoothDevice results. Each constructor builds the list and adds its first
 * device. Later results come through addBlueDev2List, which lists each address only once. Tapping
 * a row sends message 3080 with that row's device object to the handler; cancel only closes the
 * dialog.
 */
package com.valsadex.uirelated.functionview.biobluetooth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

import java.util.ArrayList;
import java.util.List;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

/**
 * The PCs found nearby. Tapping one sends message 3080 with that device to the given handler.
 */
@SuppressLint("MissingPermission")
public class ScanPcBlueDialog extends Dialog {
    private final Handler mHandler;
    /**
     * addDevice grows the devices, the addresses and the adapter rows together, so one position
     * means the same device in all three.
     */
    private final List<Object> mDevices = new ArrayList<>();
    /**
     * Addresses seen so far, used only for the duplicate check.
     */
    private final List<String> mAddresses = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public ScanPcBlueDialog(Context context, Handler handler, BleDevice device) {
        super(context, R.style.wdDialog);
        mHandler = handler;
        initView(context);
        addBlueDev2List(device);
    }

    public ScanPcBlueDialog(Context context, Handler handler, BluetoothDevice device) {
        super(context, R.style.wdDialog);
        mHandler = handler;
        initView(context);
        addBlueDev2List(device);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_scan_pc_blue);
        ((TextView) findViewById(R.id.scan_pc_blue_title)).setText(Strings.getString(R.string.Scan_Pc_Blue_Title, context));
        ((TextView) findViewById(R.id.scan_pc_blue_prompt)).setText(Strings.getString(R.string.Scan_Pc_Blue_Prompt, context));
        TextView cancel = findViewById(R.id.scan_pc_blue_cancel);
        cancel.setText(Strings.getString(R.string.App_Button_Cancel, context));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.scan_pc_blue_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The message object is whichever type was added, BleDevice or BluetoothDevice, so
                // the receiver must tell the two apart.
                mHandler.sendMessage(mHandler.obtainMessage(3080, mDevices.get(position)));
            }
        });
    }

    public void addBlueDev2List(BleDevice device) {
        addDevice(device, device.getBleAddress(), device.getBleName());
    }

    public void addBlueDev2List(BluetoothDevice device) {
        addDevice(device, device.getAddress(), device.getName());
    }

    /**
     * A PC advertises again and again while the scan runs; it is listed once.
     */
    private void addDevice(Object device, String address, String name) {
        // A repeated address is ignored, even if its name differs from the first time.
        if (mAddresses.contains(address)) {
            return;
        }
        mAddresses.add(address);
        mDevices.add(device);
        // A device without a name shows its address instead.
        mAdapter.add(name == null ? address : name);
    }
}
