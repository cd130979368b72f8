/*
 * Gathers devices found by up to three searchers (LAN Wi-Fi, WAN remote and storage), each created
 * only when its FunctionSwitch flag is on and handed one of this class's lists to fill. Searchers
 * call back into searchDevice2Add and searchDevice2Remove, which forward to the delegate stored by
 * sartDeviceSearch, so that call must come before any searcher reports. Adds are routed by
 * DEVICE_REGIST_PRIORITY. A device of the preferred type is passed on at once, while the first
 * non-preferred one starts a timer thread that reports it after about three seconds unless a
 * preferred device arrives first. The flags and first-find time are shared between callback and
 * timer threads, and reflashDeviceList resets them.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler;

import android.content.Context;
import android.os.SystemClock;

import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceListHandleInstance implements IDeviceListUpdataDelegate {

    private static DeviceListHandleInstance instance;
    /**
     * Static, shared by getInstance and searchDevice2Add.
     */
    private static Lock reentrantLock = new ReentrantLock();

    /**
     * wiFi设备列表
     */
    private List<DeviceInfoBean> mWifiDeviceList = new ArrayList<DeviceInfoBean>();

    /**
     * 远程设备列表
     */
    private List<DeviceInfoBean> mRemoteDeviceList = new ArrayList<DeviceInfoBean>();

    /**
     * 存储设备列表
     */
    private List<DeviceInfoBean> mStorageDeviceList = new ArrayList<DeviceInfoBean>();

    /**
     * 总列表
     */
    private List<List<DeviceInfoBean>> mTotalDeviceList = new ArrayList<List<DeviceInfoBean>>();

    /**
     * 设备列表更新代理
     */
    private IDeviceListUpdataDelegate iDeviceListUpdataDelegate;

    /**
     * 首次找到设备时间
     */
    private volatile long mFirstSearchDeviceTime;

    /**
     * 间隔时间  
     */
    private final long INTERVAL_TIME = 1000;

    /**
     * 等待次数 
     */
    private final long WAIT_TIME = 3;

    /**
     * 用来控制是否需要等待其他的设备的标志位
     */
    private volatile boolean IS_NEED_WAIT = true;

    /**
     * 用来控制是否需要上传的标志位
     */
    private boolean IS_NEED_RETURN_DEVICE = true;

    /**
     * wifi设备搜索列表
     */
    private WiFiDeviceLANList wiFiDeviceLANList;

    /**
     * wifi设对广域网设备
     */
    private WiFiDeviceWANList wiFiDeviceWANList;

    /**
     * 存储设备列表
     */
    private StorageDeviceList storageDeviceList;

    /**
     * Double-checked locking: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from both constructing.
     */
    public static DeviceListHandleInstance getInstance () {

        if (null == instance) {
            reentrantLock.lock();
            try {
                if (null == instance) {
                    instance = new DeviceListHandleInstance();
                }
            } finally {
                reentrantLock.unlock();
            }

        }

        return instance;

    }

    /**
     * The order of these blocks sets the order of lists in mTotalDeviceList; a disabled kind has
     * neither a list entry there nor a searcher, which is why later methods null-check each
     * searcher.
     */
    public DeviceListHandleInstance () {
        if (FunctionSwitch.SUPPORT_WIFI_DEVICE) {
            mTotalDeviceList.add(mWifiDeviceList);
            wiFiDeviceLANList = new WiFiDeviceLANList(this, mWifiDeviceList);
        }

        if (FunctionSwitch.SUPPORT_REMOTE_DEVICE) {
            mTotalDeviceList.add(mRemoteDeviceList);
            wiFiDeviceWANList = new WiFiDeviceWANList(this, mRemoteDeviceList);
        }

        if (FunctionSwitch.SUPPORT_STORAGE_DEVICE) {
            mTotalDeviceList.add(mStorageDeviceList);
            storageDeviceList = new StorageDeviceList(this, mStorageDeviceList);
        }
    }

    /**
     *  开始设备搜索
     * @param delegate
     */
    public void sartDeviceSearch(IDeviceListUpdataDelegate delegate, Context context) {
        // Every forwarded add and remove goes to the delegate stored here.
        this.iDeviceListUpdataDelegate = delegate;

        if (null != wiFiDeviceLANList) {
            LogWD.writeMsg(this, 4, "wiFiDeviceLANList 开始搜索设备");
            wiFiDeviceLANList.deviceSearch();
        }

        if (null != wiFiDeviceWANList) {
            LogWD.writeMsg(this, 4, "wiFiDeviceWANList 开始搜索设备");
            wiFiDeviceWANList.deviceSearch();
        }

        if (null != storageDeviceList) {
            LogWD.writeMsg(this, 4, "storageDeviceList 开始搜索设备");
            // Only the storage search takes a Context.
            storageDeviceList.deviceSearch(context);
        }
    }

    /**
     *  开始设备搜索(重新搜索存储设备)
     * @param delegate
     * @param context
     */
    public void sartDeviceSearchAgin (IDeviceListUpdataDelegate delegate, Context context) {
        // Only storage is searched again; the Wi-Fi and WAN searchers are left running as they
        // are.
        this.iDeviceListUpdataDelegate = delegate;

        if (null != storageDeviceList) {
            LogWD.writeMsg(this, 4, "storageDeviceList 开始搜索设备");
            storageDeviceList.deviceSearch(context);
        }
    }

    /**
     * 注册广播
     * @param context
     */
    public void registerReceiver (Context context) {
        // The WAN searcher registers no receiver here.
        if (null != wiFiDeviceLANList) {
            LogWD.writeMsg(this, 4, "wiFiDeviceLANList 注册广播");
            wiFiDeviceLANList.registerReceiver(context);
        }

        if (null != storageDeviceList) {
            LogWD.writeMsg(this, 4, "storageDeviceList 注册广播");
            storageDeviceList.registerReceiver(context);
        }
    }

    /**
     * 注销广播
     * @param context
     */
    public void unRegisterReceiver (Context context) {
        if (null != wiFiDeviceLANList) {
            LogWD.writeMsg(this, 4, "wiFiDeviceLANList 注销广播");
            wiFiDeviceLANList.unRegisterReceiver(context);
        }

        if (null != storageDeviceList) {
            LogWD.writeMsg(this, 4, "storageDeviceList 注销广播");
            storageDeviceList.unRegisterReceiver(context);
        }
    }

    /**
     * 刷新设备列表
     */
    public void reflashDeviceList () {
        // Resetting both flags and the first-find time reopens the waiting window, so a
        // non-preferred device can again start a timer.
        IS_NEED_WAIT = true;
        IS_NEED_RETURN_DEVICE = true;
        mFirstSearchDeviceTime = 0;

        if (null != wiFiDeviceLANList) {
            LogWD.writeMsg(this, 4, "wiFiDeviceLANList reflashDeviceList");
            wiFiDeviceLANList.reflashDeviceList();
        }

        if (null != wiFiDeviceWANList) {
            LogWD.writeMsg(this, 4, "wiFiDeviceWANList reflashDeviceList");
            wiFiDeviceWANList.reflashDeviceList();
        }

        if (null != storageDeviceList) {
            LogWD.writeMsg(this, 4, "storageDeviceList reflashDeviceList");
            storageDeviceList.reflashDeviceList();
        }
    }

    /**
     * 搜索完成 之后 进行销毁处理
     */
    public void destroyDeviceSearchList () {
        // The constructor is the only place the searchers are created, so once nulled here the
        // singleton never recreates them and later search, refresh and register calls skip them.
        LogWD.writeMsg(this, 4, "destroyDeviceSearchList");
        if(null != wiFiDeviceLANList){
            wiFiDeviceLANList.setLoopSearch(false);
            wiFiDeviceLANList = null;
        }

        if(null != wiFiDeviceWANList){
            wiFiDeviceWANList.setLoop(false);
            wiFiDeviceWANList = null;
        }

        if(null != storageDeviceList){
            storageDeviceList.setLoop(false);
            storageDeviceList = null;
        }
    }

    /**
     * Sums only the enabled lists: with remote disabled, 2 Wi-Fi and 1 storage device give 3.
     */
    public int getAllSearchDeviceSize () {
        int mSize = 0;

        for (List<DeviceInfoBean> infoList : mTotalDeviceList) {
            mSize = mSize + infoList.size();
        }
        return mSize;
    }

    @Override
    public void searchDevice2Add(DeviceInfoBean deviceInfoBean) {
        // The static lock serializes adds arriving from different searcher threads.
        reentrantLock.lock();

        LogWD.writeMsg(this, 4, "有新设备增加");

        // 0: 远程优先, 1: wifi优先, 2: 存储优先
        switch (FunctionSwitch.DEVICE_REGIST_PRIORITY) {
            // A priority outside 0–2 matches no case, so the device is neither reported nor timed.
            case 0:
                checkIsConformRemoteDevice(deviceInfoBean.getmDeviceType(), deviceInfoBean);
                break;
            case 1:
                checkIsConformWiFiDevice(deviceInfoBean.getmDeviceType(), deviceInfoBean);
                break;
            case 2:
                checkIsConformStorageDevice(deviceInfoBean.getmDeviceType(), deviceInfoBean);
                break;
        }

        reentrantLock.unlock();
    }

    @Override
    public void searchDevice2Remove(List<DeviceInfoBean> arrayList) {
        LogWD.writeMsg(this, 4, "有设备移除");
        // Removals bypass the priority logic and the lock and go straight to the delegate.
        this.iDeviceListUpdataDelegate.searchDevice2Remove(arrayList);
    }

    // 设备类型: 0 远程, 1 wifi, 2/4 存储
    private void checkIsConformStorageDevice (int mDeviceType, DeviceInfoBean deviceInfoBean) {        // 存储优先
        // A preferred device ends any running timer at its next check, blocks new timers until
        // reflashDeviceList, and is reported at once.
        if (mDeviceType == 2 || mDeviceType == 4) {
            LogWD.writeMsg(this, 4, "storage优先 并找到storage设备");
            IS_NEED_WAIT = false;
            IS_NEED_RETURN_DEVICE = false;
            mFirstSearchDeviceTime = 0;
            iDeviceListUpdataDelegate.searchDevice2Add(deviceInfoBean);
        } else {
            LogWD.writeMsg(this, 4, "storage优先 找到其他设备");
            // Only the first non-preferred device while the window is open starts a timer; later
            // ones are ignored until mFirstSearchDeviceTime returns to 0.
            if (mFirstSearchDeviceTime == 0 && IS_NEED_RETURN_DEVICE) {
                mFirstSearchDeviceTime = System.currentTimeMillis();
                IS_NEED_WAIT = true;

                // A type other than 0, 1, 2 or 4 starts no timer yet leaves mFirstSearchDeviceTime
                // set, so no later non-preferred device starts one until a reset.
                if (mDeviceType == 1) {
                    setWaitTime(mWifiDeviceList, deviceInfoBean);
                } else if (mDeviceType == 0) {
                    setWaitTime(mRemoteDeviceList, deviceInfoBean);
                }
            }
        }
    }

    private void checkIsConformRemoteDevice (int mDeviceType, DeviceInfoBean deviceInfoBean) {       // 云端优先
        if (mDeviceType == 0) {
            LogWD.writeMsg(this, 4, "远程优先 并找到远程设备");
            IS_NEED_WAIT = false;
            IS_NEED_RETURN_DEVICE = false;
            mFirstSearchDeviceTime = 0;
            iDeviceListUpdataDelegate.searchDevice2Add(deviceInfoBean);
        } else {
            LogWD.writeMsg(this, 4, "远程优先 找到其他设备");
            // Same window rule as the storage-first branch, with Wi-Fi and storage as the fallback
            // kinds.
            if (mFirstSearchDeviceTime == 0 && IS_NEED_RETURN_DEVICE) {
                mFirstSearchDeviceTime = System.currentTimeMillis();
                IS_NEED_WAIT = true;

                if (mDeviceType == 1) {
                    setWaitTime(mWifiDeviceList, deviceInfoBean);
                } else if (mDeviceType == 2 || mDeviceType == 4) {
                    setWaitTime(mStorageDeviceList, deviceInfoBean);
                }
            }
        }
    }

    private void checkIsConformWiFiDevice (int mDeviceType, DeviceInfoBean deviceInfoBean) {
        if (mDeviceType == 1) {
            LogWD.writeMsg(this, 4, "wifi优先 并找到wifi设备");
            IS_NEED_WAIT = false;
            IS_NEED_RETURN_DEVICE = false;
            mFirstSearchDeviceTime = 0;
            iDeviceListUpdataDelegate.searchDevice2Add(deviceInfoBean);
        } else {
            LogWD.writeMsg(this, 4, "wifi优先 找到其他设备");
            // Unlike the other two branches this omits the IS_NEED_RETURN_DEVICE test, so a
            // non-preferred device can start a timer even after a Wi-Fi device was reported, and
            // it sets IS_NEED_WAIT back to true.
            if (mFirstSearchDeviceTime == 0) {
                mFirstSearchDeviceTime = System.currentTimeMillis();
                IS_NEED_WAIT = true;

                if (mDeviceType == 0) {
                    setWaitTime(mRemoteDeviceList, deviceInfoBean);
                } else if (mDeviceType == 2 || mDeviceType == 4) {
                    setWaitTime(mStorageDeviceList, deviceInfoBean);
                }
            }
        }
    }

    /**
     * Sleeps 1000 ms per pass and fires once the time since mFirstSearchDeviceTime reaches 3 ×
     * 1000 = 3000 ms: a device first found at t = 0 is reported at about the third check.
     */
    private void setWaitTime (final List<DeviceInfoBean> deviceList, final DeviceInfoBean deviceInfoBean) {
        Thread timer = new Thread() {
            @Override
            public void run() {
                // IS_NEED_WAIT is volatile, so a preferred device cleared on another thread stops
                // this loop at its next check.
                while (IS_NEED_WAIT) {
                    SystemClock.sleep(INTERVAL_TIME);

                    if (IS_NEED_WAIT && System.currentTimeMillis() - mFirstSearchDeviceTime >= (WAIT_TIME * INTERVAL_TIME)) {
                        // 当超过次时间的时候 强制返回当前设备
                        for (DeviceInfoBean infoBean : deviceList) {
                            // The device is reported only if an entry with the same name and
                            // serial is present in the list the searcher fills.
                            if(infoBean.getmDeviceName().equals(deviceInfoBean.getmDeviceName()) && infoBean.getmDeviceSN().equals(deviceInfoBean.getmDeviceSN())) {
                                LogWD.writeMsg(this, 4, "未找到当前优先的设备 返回已找到设备");
                                // Resetting the first-find time lets the next non-preferred device
                                // start a new timer.
                                mFirstSearchDeviceTime = 0;
                                iDeviceListUpdataDelegate.searchDevice2Add(deviceInfoBean);
                                break;
                            }
                        }
                        // The thread ends after the first timeout even with no match, leaving
                        // mFirstSearchDeviceTime set.
                        break;
                    }

                }
            }
        };
        timer.start();
    }

    /**
     * Returns the live list the searcher fills, not a copy.
     */
    public List<DeviceInfoBean> getmWifiDeviceList() {
        return mWifiDeviceList;
    }

    public void setmWifiDeviceList(List<DeviceInfoBean> mWifiDeviceList) {
        // Replacing the field leaves mTotalDeviceList holding the list added in the constructor.
        this.mWifiDeviceList = mWifiDeviceList;
    }

    public List<DeviceInfoBean> getmRemoteDeviceList() {
        return mRemoteDeviceList;
    }

    public void setmRemoteDeviceList(List<DeviceInfoBean> mRemoteDeviceList) {
        this.mRemoteDeviceList = mRemoteDeviceList;
    }

    public List<DeviceInfoBean> getmStorageDeviceList() {
        return mStorageDeviceList;
    }

    public void setmStorageDeviceList(List<DeviceInfoBean> mStorageDeviceList) {
        this.mStorageDeviceList = mStorageDeviceList;
    }

    public List<List<DeviceInfoBean>> getmTotalDeviceList() {
        return mTotalDeviceList;
    }

    /**
     * Replacing this changes what getAllSearchDeviceSize sums, but not the lists the searchers
     * fill.
     */
    public void setmTotalDeviceList(List<List<DeviceInfoBean>> mTotalDeviceList) {
        this.mTotalDeviceList = mTotalDeviceList;
    }
}
