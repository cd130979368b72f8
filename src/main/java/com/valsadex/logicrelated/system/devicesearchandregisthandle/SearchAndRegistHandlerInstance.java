/*
 * Singleton that drives the path from finding a storage device to having it registered. Search
 * start and stop go to DeviceListHandleInstance, which calls back searchDevice2Add and
 * searchDevice2Remove. An added device is handed to a StorageRegistInitHandler and initialised on
 * a new thread, and that handler calls back succfulStorageInitCallBack or errorCallBack. Only one
 * device is handled at a time: mDeviceInfoBean and mIsOnline hold that state, and each step ends
 * in a MainFrameHandleInstance broadcast. startSearhDeviceList must run first, since it sets the
 * context the later steps use.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle;

import android.content.Context;

import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler.DeviceListHandleInstance;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler.IDeviceListUpdataDelegate;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registdevicehandle.IRegistDeviceDelegate;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registdevicehandle.StorageRegistInitHandler;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.ErrorInfo;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.RegistUserDeviceInfo;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.UserInfo;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;

import java.util.List;

/**
 * Joins the device search (DeviceListHandleInstance) and the registration of the device it hands on
 * (StorageRegistInitHandler), records the registration and tells the screens through broadcasts.
 */
public class SearchAndRegistHandlerInstance implements IDeviceListUpdataDelegate, IRegistDeviceDelegate {

    private static SearchAndRegistHandlerInstance instance;

    /**
     * Application context from the first search start; it is null until then, which
     * deviceRegistSuccfulIsOtg checks.
     */
    private Context mContext;
    /** a search is running (started and not stopped) */
    private boolean mSearchRestart = false;
    /**
     * True from a successful storage init until an error or going offline; while it is true, newly
     * found devices are ignored.
     */
    private boolean mIsOnline = false;
    private DeviceInfoBean mDeviceInfoBean;
    private UserInfo mUserInfo;
    private RegistUserDeviceInfo mRegistUserDeviceInfo;
    /**
     * Created for the first device and reused for later ones through resetRegist.
     */
    private StorageRegistInitHandler mStorageRegistInitHandler;

    public static synchronized SearchAndRegistHandlerInstance getInstance() {
        if (instance == null) {
            instance = new SearchAndRegistHandlerInstance();
        }
        return instance;
    }

    public synchronized void startSearhDeviceList(Context context) {
        mContext = context.getApplicationContext();
        // The USB receiver is registered only on the first start after a stop; the search itself
        // starts on every call.
        if (!mSearchRestart) {
            mSearchRestart = true;
            DeviceListHandleInstance.getInstance().registerReceiver(mContext);
        }
        DeviceListHandleInstance.getInstance().sartDeviceSearch(this, mContext);
    }

    public synchronized void startSearhDeviceListAgin(Context context) {
        if (!mSearchRestart) {
            startSearhDeviceList(context);
            return;
        }
        // Clearing the known list first lets devices already found reach searchDevice2Add again;
        // the stored context is used, not the argument.
        DeviceListHandleInstance.getInstance().reflashDeviceList();
        DeviceListHandleInstance.getInstance().sartDeviceSearchAgin(this, mContext);
    }

    public synchronized void stopSearhDeviceList(Context context) {
        // Guarded by the flag because unregistering a receiver that is not registered throws; the
        // stored context is the one it was registered with.
        if (mSearchRestart) {
            mSearchRestart = false;
            DeviceListHandleInstance.getInstance().unRegisterReceiver(mContext);
        }
    }

    public boolean ismSearchRestart() {
        return mSearchRestart;
    }

    public boolean ismIsOnline() {
        return mIsOnline;
    }

    /** The device being registered, or the one registered. */
    public DeviceInfoBean getmDeviceInfoBean() {
        return mDeviceInfoBean;
    }

    public RegistUserDeviceInfo getmRegistUserDeviceInfo() {
        return mRegistUserDeviceInfo;
    }

    /** The user confirmed the OTG prompt: the OTG disk is looked for again. */
    public void deviceRegistSuccfulIsOtg() {
        if (mContext != null) {
            startSearhDeviceListAgin(mContext);
        }
    }

    /** The storage permission asked for an HID disk was answered: its registration goes on. */
    public void requestStoragePermissionEnd() {
        // Read into a local for the new thread; the call runs on its own thread so the permission
        // result's caller is not held up.
        final StorageRegistInitHandler handler = mStorageRegistInitHandler;
        if (handler != null) {
            new Thread() {
                @Override
                public void run() {
                    handler.requestStoragePermissionEnd();
                }
            }.start();
        }
    }

    /** Registers a device known from an earlier registration, with its user. */
    public void startRgistLogin(DeviceInfoBean deviceInfoBean, UserInfo userInfo) {
        // The user is stored before the device is added so succfulStorageInitCallBack can pair
        // them in RegistUserDeviceInfo.
        mUserInfo = userInfo;
        searchDevice2Add(deviceInfoBean);
    }

    @Override
    public void searchDevice2Add(final DeviceInfoBean deviceInfoBean) {
        synchronized (this) {
            // While a device is online, other found devices are only logged.
            if (mIsOnline) {
                LogWD.writeMsg(this, 4, "已有设备在线 忽略: " + deviceInfoBean.getmDeviceName());
                return;
            }
            mDeviceInfoBean = deviceInfoBean;
            if (mStorageRegistInitHandler == null) {
                mStorageRegistInitHandler = new StorageRegistInitHandler(this, deviceInfoBean);
            } else {
                mStorageRegistInitHandler.resetRegist(this, deviceInfoBean);
            }
        }
        LogWD.writeMsg(this, 4, "发现设备: " + deviceInfoBean.getmDeviceName());
        MainFrameHandleInstance.getInstance().sendDeviceFindBoradcastNotify();
        // Read after the lock is released; it is not null here because the block above set it or
        // reused it.
        final StorageRegistInitHandler handler = mStorageRegistInitHandler;
        new Thread() {
            @Override
            public void run() {
                // Storage init runs on its own thread and reports back through this class's
                // IRegistDeviceDelegate callbacks.
                handler.initStorageFileSystem(mContext);
            }
        }.start();
    }

    @Override
    public void searchDevice2Remove(List<DeviceInfoBean> arrayList) {
        // Only the device being registered, or already registered, matters; the match uses
        // DeviceInfoBean's equals, and other removed devices are ignored.
        if (mDeviceInfoBean != null && arrayList.contains(mDeviceInfoBean)) {
            deviceOnlineStatusChange(mDeviceInfoBean, 2);
        }
    }

    @Override
    public void succfulStorageInitCallBack() {
        DeviceInfoBean bean = mDeviceInfoBean;
        // Null when the device went offline before init finished; nothing is recorded then.
        if (bean == null) {
            return;
        }
        // 4 for an OTG HID disk, 2 for every other storage type.
        FunctionSwitch.CURRENT_DEVICE_TYPE = bean.getmStorageType() == DeviceInfoBean.STORAGE_TYPE_OTG_HID ? 4 : 2;
        mRegistUserDeviceInfo = new RegistUserDeviceInfo(bean, mUserInfo);
        DataBaseManager.getInstance().getmRegistUserDataBaseManager().saveRegisterInfo(mRegistUserDeviceInfo);
        // The flag is set and the broadcast sent only after saving, so screens that react find the
        // registration stored and ismIsOnline true.
        mIsOnline = true;
        LogWD.writeMsg(this, 4, "注册成功 type: " + FunctionSwitch.CURRENT_DEVICE_TYPE);
        MainFrameHandleInstance.getInstance().sendRegistSuccfulBoradcastNotify();
    }

    @Override
    public void errorCallBack(ErrorInfo errorInfo) {
        // The device bean is kept, so a later removal of that device still sends the offline
        // broadcast.
        mIsOnline = false;
        LogWD.writeMsg(this, 4, "注册失败 code: " + errorInfo.getERRCODE());
        MainFrameHandleInstance.getInstance().sendRegistErrorBoradcastNotify(errorInfo);
    }

    /** Offline (status 2) is told once per device. */
    @Override
    public void deviceOnlineStatusChange(DeviceInfoBean deviceInfoBean, int status) {
        synchronized (this) {
            // Clearing mDeviceInfoBean below makes a repeat call return here; statuses other than
            // 2 change nothing.
            if (status != 2 || mDeviceInfoBean == null) {
                return;
            }
            mDeviceInfoBean = null;
            mUserInfo = null;
            mRegistUserDeviceInfo = null;
            mIsOnline = false;
        }
        LogWD.writeMsg(this, 4, "设备离线");
        MainFrameHandleInstance.getInstance().sendDeviceOfflineBoradcastNotify();
    }
}
