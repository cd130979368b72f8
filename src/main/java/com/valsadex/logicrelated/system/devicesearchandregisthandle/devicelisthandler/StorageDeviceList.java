/*
 * Finds attached storage and keeps the list of devices already reported. deviceSearch covers USB
 * devices, USB accessories and the virtual-disk flag, and each hit goes through addDevice, which
 * reports only new ones to the delegate. The receiver rescans on every attach and removes entries
 * by the detached object on detach. The list is passed in by the caller and used as the lock for
 * every change.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.core.content.ContextCompat;

import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.vendormatch.StorageVendorMatch;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage devices attached to the phone: USB mass-storage devices and HID disks (OTG), accessories
 * (AOA), and the virtual disk when it is switched on. Follows attach and detach.
 */
public class StorageDeviceList {

    /** the virtual disk counts as attached */
    public static boolean VIRTUAL_DISK = false;

    private final IDeviceListUpdataDelegate iDeviceListUpdataDelegate;
    /**
     * Owned by the caller; every read and change here synchronizes on it.
     */
    private final List<DeviceInfoBean> mDeviceList;
    /**
     * When false, attach broadcasts no longer start a rescan; detach handling goes on.
     */
    private boolean mLoop = true;

    public StorageDeviceList(IDeviceListUpdataDelegate delegate, List<DeviceInfoBean> deviceList) {
        this.iDeviceListUpdataDelegate = delegate;
        this.mDeviceList = deviceList;
    }

    public void deviceSearch(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // The HID check comes first, so a HID disk is never also reported as plain mass
            // storage.
            if (StorageVendorMatch.isHidDisk(device)) {
                // The USB device name serves as the serial, and the UsbDevice itself is kept as
                // the object detach is matched against.
                addDevice(new DeviceInfoBean(device.getProductName(), device.getDeviceName(), 4, DeviceInfoBean.STORAGE_TYPE_OTG_HID, device));
            } else if (isMassStorage(device)) {
                addDevice(new DeviceInfoBean(device.getProductName(), device.getDeviceName(), 2, DeviceInfoBean.STORAGE_TYPE_OTG, device));
            }
        }
        // getAccessoryList returns null when no accessory is attached, hence the check.
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories != null) {
            for (UsbAccessory accessory : accessories) {
                // Manufacturer plus model is the serial, so two identical accessories count as
                // one.
                addDevice(new DeviceInfoBean(accessory.getModel(), accessory.getManufacturer() + accessory.getModel(), 2, DeviceInfoBean.STORAGE_TYPE_AOA, accessory));
            }
        }
        if (VIRTUAL_DISK) {
            // With no device object, removeDevice never drops the virtual disk; only
            // reflashDeviceList clears it.
            addDevice(new DeviceInfoBean("Virtual Disk", "virtual", 2, DeviceInfoBean.STORAGE_TYPE_VIRTUAL, null));
        }
    }

    private boolean isMassStorage(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            // Any one mass-storage interface is enough.
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                return true;
            }
        }
        return false;
    }

    /** A device is handed on once, until it goes away or the list is refreshed. */
    private void addDevice(DeviceInfoBean bean) {
        synchronized (mDeviceList) {
            for (DeviceInfoBean known : mDeviceList) {
                // Same serial and same storage type means already known, so the full rescan after
                // each attach reports only the newly attached device.
                if (known.getmDeviceSN().equals(bean.getmDeviceSN()) && known.getmStorageType() == bean.getmStorageType()) {
                    return;
                }
            }
            mDeviceList.add(bean);
        }
        LogWD.writeMsg(this, 4, "找到存储设备 " + bean.getmDeviceName());
        // The delegate is called outside the lock, so registration work does not hold the list.
        iDeviceListUpdataDelegate.searchDevice2Add(bean);
    }

    private void removeDevice(Object object) {
        List<DeviceInfoBean> removed = new ArrayList<>();
        synchronized (mDeviceList) {
            // Iterates a copy because entries are removed from the list inside the loop.
            for (DeviceInfoBean bean : new ArrayList<>(mDeviceList)) {
                // Matched by equals against the object from the detach intent; entries with no
                // object never match.
                if (bean.getObject() != null && bean.getObject().equals(object)) {
                    mDeviceList.remove(bean);
                    removed.add(bean);
                }
            }
        }
        if (!removed.isEmpty()) {
            iDeviceListUpdataDelegate.searchDevice2Remove(removed);
        }
    }

    public void reflashDeviceList() {
        synchronized (mDeviceList) {
            // After clearing, the next search reports every attached device again.
            mDeviceList.clear();
        }
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        // Not exported, so the receiver takes no broadcasts from other apps.
        ContextCompat.registerReceiver(context, mUsbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unRegisterReceiver(Context context) {
        // Must get the same context as registerReceiver; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        context.unregisterReceiver(mUsbReceiver);
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 4, "usb 插拔 " + action);
            // Detach removes by the parcelled device or accessory; any attach triggers a full
            // rescan instead, which addDevice narrows to new devices.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                removeDevice(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                removeDevice(intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY));
            } else if (mLoop) {
                deviceSearch(context);
            }
        }
    };
}
