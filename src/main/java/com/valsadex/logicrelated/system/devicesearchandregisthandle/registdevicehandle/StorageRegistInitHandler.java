/*
 * Brings up storage for an attached USB device, choosing the path from the storage type held in
 * the DeviceInfoBean: an accessory-mode (AOA) link, a plain OTG device, an OTG HID device that
 * needs fingerprint-chip init and a license check, or a virtual disk. initStorageFileSystem must
 * run first, because it stores the context, the UsbManager and the permission PendingIntent that
 * every later step reads. When USB permission is missing, UsbManager is asked for it, and the
 * matching receiver continues init on a new thread once the answer arrives. Native init reports
 * progress through iFileSystemInitSucc as numeric event types, which update the shared static card
 * counters in Constants and notify the main frame or the IRegistDeviceDelegate;
 * destroyStorageFileSystem unregisters receivers and tears down the native module.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.registdevicehandle;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;

import com.filemanagersdk.utils.Constants;
import com.valsadex.logicrelated.function.biometric_bluetooth.biometric.BiometricPromptManager;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler.DeviceListHandleInstance;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.ErrorInfo;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.vendormatch.StorageVendorMatch;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.PermissionInstans;
import com.valsadex.uirelated.WDApplication;
import com.valsadex.uirelated.filenodeopen.audioplay.handler.MusicPlayerInstance;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.valsadex.usbcontrolencrypt.ChipInfoUc;
import com.valsadex.usbcontrolencrypt.usbcontrolmanager.UsbControlDeviceManager;
import com.valsadex.usbcontrolencrypt.vsDeviceInitParam;
import com.valsadex.usbcontrolencrypt.vsDiskDeviceInfo;
import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.UStorageDeviceModule;
import com.jnibean.DevTypeInfo;

public class StorageRegistInitHandler {

    /**
     * Serves both as the action of the permission PendingIntent and as the filter action of both
     * receivers, so the UsbManager permission answer comes back to whichever receiver is
     * registered for the current storage type.
     */
    public static final String ACTION_AOA_PERMISSION = "com.application.action.USB_PERMISSION";

    /**
     * Null until initStorageFileSystem runs; requestStoragePermissionEnd, checkLic and the
     * device-out teardown all read it.
     */
    private Context mContext;
    /**
     * Both this and deviceInfoBean are read when broadcasts and native events arrive, so
     * resetRegist changes where later events are reported and which device object the receivers
     * fall back to.
     */
    private IRegistDeviceDelegate iRegistDeviceDelegate;
    private DeviceInfoBean deviceInfoBean;

    /**
     * Built with FLAG_MUTABLE so the system can add the device or accessory and the
     * EXTRA_PERMISSION_GRANTED flag to the broadcast it sends back.
     */
    private PendingIntent mPermissionIntent;

    //记录初始化
    private boolean isInit = false;
    /**
     * Allows exactly one extra OTG init attempt after a -1 result; set back to true after a
     * success so the next plug gets its own retry.
     */
    private boolean isFirst = true;

    //usb管理
    private UsbManager mUsbManager;

    //当前卡号
    private int mCardId;
    //设备插拔的EventType
    private static final int USBDEVICE_DEVICE_INPUT = 0;
    /**
     * Each plug phase has a start value and an _END value; native code passes these as the type
     * argument of fileSystemInitType, and the switch in iFileSystemInitSucc dispatches on them.
     */
    private static final int USBDEVICE_DEVICE_INPUT_END = 1;
    private static final int USBDEVICE_DEVICE_OUTPUT = 2;
    private static final int USBDEVICE_DEVICE_OUTPUT_END = 3;
    //卡插拔的EventType
    private static final int USBDEVICE_CARD_INPUT = 4;
    private static final int USBDEVICE_CARD_INPUT_END = 5;
    private static final int USBDEVICE_CARD_OUTPUT = 6;
    private static final int USBDEVICE_CARD_OUTPUT_END = 7;

    /**
     * Also used directly as the error code handed to setErrorCallBack when permission is denied or
     * the device or accessory is missing.
     */
    private static final int USBDEVICE_DISK_ERROR = 10;
    /**
     * On this event the AOA encryption check runs and the main frame gets the encrypted-disk
     * notification.
     */
    private static final int USBDEVICE_ENCRYPT_DISK = 12;

    /**
     * Only stores the delegate and bean; nothing is registered or initialised until
     * initStorageFileSystem is called.
     */
    public StorageRegistInitHandler(IRegistDeviceDelegate iRegistDeviceDelegate, DeviceInfoBean deviceInfoBean) {
        this.iRegistDeviceDelegate = iRegistDeviceDelegate;
        this.deviceInfoBean = deviceInfoBean;
    }

    /**
     * 重设注册
     */
    public void resetRegist(IRegistDeviceDelegate iRegistDeviceDelegate, DeviceInfoBean deviceInfoBean) {
        // Swaps the delegate and bean only; receivers stay registered and no init is run again.
        this.iRegistDeviceDelegate = iRegistDeviceDelegate;
        this.deviceInfoBean = deviceInfoBean;
    }

    public void initStorageFileSystem(Context mContext) {
        this.mContext = mContext;

        // Later permission checks and both receivers dereference this, so it must be set before
        // any other method here is used.
        this.mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        Intent intentMain = new Intent(ACTION_AOA_PERMISSION);
        intentMain.setPackage(mContext.getPackageName());
        // Created from the application context; intentMain is restricted to this app's package so
        // the answer is delivered only to this app.
        mPermissionIntent = PendingIntent.getBroadcast(WDApplication.getInstance().getApplicationContext(), 0, intentMain, PendingIntent.FLAG_MUTABLE);

        // Only the branch matching the bean's storage type runs; any other type leaves the handler
        // with no receiver and no init.
        if (deviceInfoBean.getmStorageType() == DeviceInfoBean.STORAGE_TYPE_AOA) {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "AOA设备初始化");
            // The receiver is registered before initAoaStorage so that a permission request made
            // there already has a receiver for its answer.
            registerAOAReceiver(mContext);
            initAoaStorage(mContext);
        } else if (deviceInfoBean.getmStorageType() == DeviceInfoBean.STORAGE_TYPE_OTG) {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "OTG设备初始化");
            registerOTGReceiver(mContext);
            initOtgStorage(mContext);
        } else if (deviceInfoBean.getmStorageType() == DeviceInfoBean.STORAGE_TYPE_VIRTUAL) {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "虚拟盘设备初始化");
            // The virtual disk registers no receiver and asks for no permission; it runs on the
            // calling thread and blocks it for about 2 s in total.
            initVirtualDiskDeviceModule(mContext);
        } else if (deviceInfoBean.getmStorageType() == DeviceInfoBean.STORAGE_TYPE_OTG_HID) {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "otg hid设备初始化");
            registerOTGReceiver(mContext);
            // The same mUsbReceiver is registered a second time with a media filter, so an unmount
            // of file-scheme storage reaches it and is handled like a detach.
            registerOTGStatusReceiver(mContext);

            // Storage permission comes first; without it the main frame is notified and no USB
            // request is made here, and requestStoragePermissionEnd continues the flow when it is
            // called.
            if (PermissionInstans.getInstance().hasStoragePermission(mContext)) {
                requestStoragePermissionEnd();
            } else {
                MainFrameHandleInstance.getInstance().sendRequestStoragePermissionNotify();
            }
        }
    }

    /**
     * Needs initStorageFileSystem to have run with the OTG HID type so that mUsbManager, mContext
     * and the bean's UsbDevice are set. With USB permission already held, initHidOtg runs on the
     * caller's thread and blocks it for at least 2 s, more on success; otherwise the answer goes
     * to mUsbReceiver, which starts initHidOtg on a new thread.
     */
    public void requestStoragePermissionEnd() {
        UsbDevice devService = (UsbDevice) deviceInfoBean.getObject();
        if (mUsbManager.hasPermission(devService)) {
            initHidOtg(mContext, devService);
        } else {
            mUsbManager.requestPermission(devService, mPermissionIntent);
        }
    }

    private void initHidOtg(Context context, UsbDevice devService) {
        // Blocks the current thread for 2 s before the device channel is opened.
        SystemClock.sleep(2000);

        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "开启设备通道");
        UsbControlDeviceManager.getInstance().otg_open(context, devService);
        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "开启设备通道 结束");

        // The accessory that StorageVendorMatch pairs with this device goes in with the UsbDevice;
        // info and chipInfoUc are filled by vsInitFP and read afterwards for the serial, model and
        // chip flags.
        vsDeviceInitParam tpm = new vsDeviceInitParam();
        tpm.accessory = StorageVendorMatch.getHidAccessory(devService);
        tpm.way = 2;
        tpm.devService = devService;
        vsDiskDeviceInfo info = new vsDiskDeviceInfo();
        ChipInfoUc chipInfoUc = new ChipInfoUc();

        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "开启初始化设备 vsInitFP");
        if (UsbControlDeviceManager.getInstance().getManager().vsInitFP(tpm, info, chipInfoUc)) {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "otg hid设备初始化成功");
            // The chip data reaches FingerprintIdentify before the license check, so it is set
            // even when the check then fails.
            FingerprintIdentify.getInstance().initHidEncryption(info, chipInfoUc);

            // The HID success path sets card 0 online and the card count to 1 directly, without
            // the card-insert events used by the other storage types, after a further 2 s pause.
            if (checkLic(devService, info.sn, info.modelName, chipInfoUc)) {
                SystemClock.sleep(2000);
                iRegistDeviceDelegate.succfulStorageInitCallBack();
                Constants.CARD0_IS_ONLINE = true;
                Constants.CARD = 1;
            } else {
                LogWD.writeMsg(StorageRegistInitHandler.this, 4, "otg hid设备 lic校验失败");
                // Failures here are reported with the local codes -3 and -99; both reach the
                // delegate through setErrorCallBack with mode type 1.
                setErrorCallBack(-3);
            }

        } else {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "otg hid设备初始化失败");
            setErrorCallBack(-99);
        }

    }

    /**
     * Returns true without reading any license when the chip reports supportPrivateFlash equal to
     * 1. Otherwise it reads a 256-byte buffer from the chip and returns false on a nonzero read
     * code; the buffer is then checked natively against the serial and model, and only a result of
     * 0 yields true.
     */
    private boolean checkLic(UsbDevice devService, String sn, String modelName, ChipInfoUc chipInfoUc) {
        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "是否为加密flash: " + chipInfoUc.supportPrivateFlash);
        if (chipInfoUc.supportPrivateFlash == 1) return true;

        byte[] licBytes = new byte[256];
        int code = UsbControlDeviceManager.getInstance().getManager().vsReadLicenseBuf(licBytes, 256);
        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "hid 读lic code: " + code);
        if (code != 0) return false;
        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "hid lic : " + new String(licBytes));

        // The native license module must be initialised with the context before either check call
        // below.
        UStorageDeviceModule.getInstance().licCheckInit(mContext);
        // StorageVendorMatch decides per device which of the two native check functions applies;
        // both take the same serial, buffer, length and model.
        if (StorageVendorMatch.checkLic14(devService)) {
            code = UStorageDeviceModule.getInstance().gStorageCommandHandle.checkLic14(sn, licBytes, 256, modelName);
        } else {
            code = UStorageDeviceModule.getInstance().gStorageCommandHandle.checkLic(sn, licBytes, 256, modelName);
        }
        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "hid lic校验 code: " + code);
        return code == 0;
    }

    /**
     * Picks the receiver to unregister from the storage type; the virtual disk registered none, so
     * only the native module is destroyed. Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not currently registered, so each call here
     * must pair with one registration.
     */
    public void destroyStorageFileSystem(Context mContext) {
        if (deviceInfoBean.getmStorageType() == DeviceInfoBean.STORAGE_TYPE_AOA) {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "AOA设备销毁");
            unRegisterAOAReceiver(mContext);
        } else if (deviceInfoBean.getmStorageType() == DeviceInfoBean.STORAGE_TYPE_OTG
                || deviceInfoBean.getmStorageType() == DeviceInfoBean.STORAGE_TYPE_OTG_HID) {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "OTG设备销毁");
            unRegisterOTGReceiver(mContext);
        }
        // Runs for every storage type, after any receiver has been removed.
        UStorageDeviceModule.getInstance().destoryUStorageDeviceModule();
    }

    /**
     * 初始化OTG设备
     *
     * @param context 上下文
     */
    private void initOtgStorage(Context context) {
        // For the OTG type the bean must hold a UsbDevice, or this cast throws ClassCastException.
        UsbDevice devService = (UsbDevice) deviceInfoBean.getObject();

        if (mUsbManager.hasPermission(devService)) {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "OTG设备有权限");
            // With permission held, native init runs on the caller's thread.
            initOTGDeviceHandle(context, devService);
        } else {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "OTG设备无权限");
            // Without permission it waits 3 s before prompting; the grant arrives at mUsbReceiver,
            // which then runs initOTGDeviceHandle on a new thread.
            SystemClock.sleep(3000);
            mUsbManager.requestPermission(devService, mPermissionIntent);
        }
    }

    /**
     * isInit is set before the native call, so a second caller (the direct path and the permission
     * broadcast) returns at once. It is cleared by the retry below, by a failed init (which also
     * releases the OTG receiver, so the administrator-password retry starts the same plug afresh)
     * and by USBDEVICE_DEVICE_OUTPUT_END, so a later plug can initialise again.
     */
    private void initOTGDeviceHandle(Context context, UsbDevice devService) {
        if (isInit) {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "isInit return");
            return;
        }
        isInit = true;
        // Passing iFileSystemInitSucc routes the module's plug events into the switch below; a
        // return of 0 means the module came up.
        int initResult = UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithOTG(context, devService, iFileSystemInitSucc);
        if (initResult == 0) {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "OTG设备插入,系统初始化成功");
            // The device type info is cached in FingerprintIdentify before the delegate hears of
            // success.
            getDeviceInfo();
            iRegistDeviceDelegate.succfulStorageInitCallBack();
            isFirst = true;
        } else {
            // Example: the first call returns -1 with isFirst true, so the thread sleeps 3 s,
            // isFirst becomes false, isInit is cleared and initOtgStorage runs again; if that also
            // returns -1, isFirst is false, so the failure branch reports -1. At most one retry
            // happens per plug.
            if (initResult == -1 && isFirst) {
                //im005兼容  初始化失败允许重试一次
                LogWD.writeMsg(StorageRegistInitHandler.this, 4, "针对im005兼容  初始化失败允许重试一次");
                SystemClock.sleep(3000);
                isFirst = false;
                isInit = false;
                initOtgStorage(context);
            } else {
                LogWD.writeMsg(StorageRegistInitHandler.this, 4, "OTG设备插入,系统初始化失败");
                isInit = false;
                unRegisterOTGReceiver(mContext);
                setErrorCallBack(initResult);
            }
        }
    }

    /**
     *  注册OTG广播消息
     */
    private void registerOTGReceiver(Context context){
        // Listens for the permission answer and for USB detach; RECEIVER_NOT_EXPORTED exists only
        // from API 33, hence the version check, and system broadcasts such as detach are still
        // delivered with it.
        IntentFilter filter = new IntentFilter(ACTION_AOA_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            context.registerReceiver(mUsbReceiver, filter);
        }
    }

    /**
     * 注册OTG设备挂载广播
     */
    private void registerOTGStatusReceiver(Context context) {
        // Media broadcasts carry a file: data URI, and an IntentFilter with actions but no data
        // scheme does not match intents that have data, so addDataScheme is required here.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);//挂载
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);//卸载
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);//拔出
        filter.addDataScheme(ContentResolver.SCHEME_FILE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            context.registerReceiver(mUsbReceiver, filter);
        }
    }

    private void unRegisterOTGReceiver(Context context) {
        if (mUsbReceiver != null) context.unregisterReceiver(mUsbReceiver);
    }

    /**
     * 初始化AOA设备
     *
     * @param context 上下文
     */
    private void initAoaStorage(Context context) {
        // For the AOA type the bean must hold a UsbAccessory; unlike OTG, the permission request
        // is made without a delay.
        UsbAccessory accessory = (UsbAccessory) deviceInfoBean.getObject();

        if (mUsbManager.hasPermission(accessory)) {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "AOA设备有权限");
            initAOADeviceHandle(context, accessory);
        } else {
            LogWD.writeMsg(StorageRegistInitHandler.this, 4, "AOA设备无权限");
            mUsbManager.requestPermission(accessory, mPermissionIntent);
        }
    }

    /**
     * The file system choice is read from preferences into the static fstype_switch before the
     * module starts. No return code is checked: the outcome arrives only as iFileSystemInitSucc
     * events.
     */
    private void initAOADeviceHandle(Context context, UsbAccessory accessory) {
        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "AOA设备插入,系统初始化---");
        UStorageDeviceModule.fstype_switch = new SpUtils(context).getInt(Constant.SAVW_FILE_SYSTEM, FunctionSwitch.DEFAYLT_FILESYSTEM);
        UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithAOA(context, accessory, iFileSystemInitSucc);
    }

    /**
     * Hides card status for 2 s, then shows it again from a background thread. Each call starts
     * its own thread, so with calls at 0 s and 1 s the flag turns true at 2 s, driven by the first
     * call.
     */
    private void setCardShowStatus() {
        Constant.SHOW_CARD_STATUS = false;
        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "卡显示状态 false");

        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(2000);
                Constant.SHOW_CARD_STATUS = true;
                LogWD.writeMsg(this, 4, "卡显示状态 true");
            }
        }.start();
    }

    /**
     * Only the permission action is filtered; AOA registers no detach action here.
     */
    private void registerAOAReceiver(Context context) {
        //注册接收广播
        IntentFilter filter = new IntentFilter(ACTION_AOA_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            context.registerReceiver(mAOAReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            context.registerReceiver(mAOAReceiver, filter);
        }
        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "unRegisterAOAReceiver： " + StorageRegistInitHandler.this);
    }

    private void unRegisterAOAReceiver(Context context) {
        if (mAOAReceiver != null) context.unregisterReceiver(mAOAReceiver);
    }

    /**
     * 初始化虚拟磁盘
     */
    public void initVirtualDiskDeviceModule(Context context) {
        //延迟1.5s
        SystemClock.sleep(1500);
        // After a 1.5 s pause it reads the file system choice and drives the same callback a real
        // device would: DEVICE_INPUT for card 0, native virtual-disk init, then CARD_INPUT_END and
        // DEVICE_INPUT_END.
        UStorageDeviceModule.fstype_switch = new SpUtils(context).getInt(Constant.SAVW_FILE_SYSTEM, FunctionSwitch.DEFAYLT_FILESYSTEM);

        //模拟插入卡
        iFileSystemInitSucc.fileSystemInitType(USBDEVICE_DEVICE_INPUT, 0, 2);

        // The native result is not checked; the events that follow are sent in every case.
        UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithVirtualDisk();

        // Trace: CARD_INPUT_END with rec 0 and deviceType 2 skips the deviceType 0 branch, runs
        // the AOA check, marks card 0 online, increments CARD and logs in unless card 1 is online;
        // DEVICE_INPUT_END with rec 2 hides card status for 2 s and takes the more-than-zero-cards
        // branch.
        SystemClock.sleep(500);
        //模拟注册成功
        iFileSystemInitSucc.fileSystemInitType(USBDEVICE_CARD_INPUT_END, 0, 2);
        //模拟卡显示状态
        iFileSystemInitSucc.fileSystemInitType(USBDEVICE_DEVICE_INPUT_END, 2, 2);
        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "OTG设备插入,系统初始化成功");

    }

    /**
     * Every error raised here uses mode type 1; the code is either a native result or one of the
     * local codes such as 10, -3 or -99.
     */
    private void setErrorCallBack(int resultCode){
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setMODE_TYPE(1);
        errorInfo.setERRCODE(resultCode);
        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "storage初始化失败 " + errorInfo.toString());
        iRegistDeviceDelegate.errorCallBack(errorInfo);
    }

    /**
     * On a nonzero result the cached info is left untouched; the cache is cleared only by the
     * device-out teardown.
     */
    private void getDeviceInfo() {
        DevTypeInfo info = new DevTypeInfo();
        int ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.vsGetDevTypeInfo(info);
        LogWD.writeMsg(StorageRegistInitHandler.this, 4, "获取otg厂商信息code:" + ret);
        if (ret == 0) {
            FingerprintIdentify.getInstance().setCacheInfo(info);
        }
    }

    /**
     * Called only for card-insert events with a nonzero device type and for the encrypted-disk
     * event.
     */
    private void checkAoaFingerDevice() {
        FingerprintIdentify.getInstance().initAoaEncryption();
    }

    /**
     * otg设备插拔广播
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        // onReceive runs on the main thread, so each blocking init step below is moved to a new
        // thread.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 4, "BroadcastReceiver：监听到的广播action： " + action);
            // For OTG HID, initHidOtg and its sleeps run on a new thread, as other OTG types hand
            // off to one.
            if (ACTION_AOA_PERMISSION.equals(action)) {
                // 当用户进行USB权限设置后，执行广播接收器的方法
                UsbDevice mDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A missing extra defaults to false and is handled the same as a denial.
                boolean hasUsbPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

                //hid设备
                if (deviceInfoBean.getmStorageType() == DeviceInfoBean.STORAGE_TYPE_OTG_HID) {
                    // The HID branch uses the device from the broadcast rather than the bean's
                    // object.
                    if (hasUsbPermission) {
                        new Thread() {
                            @Override
                            public void run() {
                                initHidOtg(context, mDevice);
                            }
                        }.start();
                    } else {
                        // Denial ends the HID flow with code 10; no further request is made.
                        setErrorCallBack(USBDEVICE_DISK_ERROR);
                    }
                } else {
                    // Only the OTG and OTG HID types register this receiver, so this branch
                    // handles plain OTG.
                    requestPermissionHandler(context, mDevice, hasUsbPermission);
                }

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // A detach is replayed as three events in this order: CARD_OUTPUT_END resets the
                // card counters, DEVICE_OUTPUT hides card status, and DEVICE_OUTPUT_END performs
                // the full teardown, including clearing isInit.
                iFileSystemInitSucc.fileSystemInitType(USBDEVICE_CARD_OUTPUT_END, 0, 0);
                iFileSystemInitSucc.fileSystemInitType(USBDEVICE_DEVICE_OUTPUT, 0, 0);
                iFileSystemInitSucc.fileSystemInitType(USBDEVICE_DEVICE_OUTPUT_END, 0, 0);
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                // 挂载无需处理
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                // An unmount follows the same three-event sequence as a detach.
                iFileSystemInitSucc.fileSystemInitType(USBDEVICE_CARD_OUTPUT_END, 0, 0);
                iFileSystemInitSucc.fileSystemInitType(USBDEVICE_DEVICE_OUTPUT, 0, 0);
                iFileSystemInitSucc.fileSystemInitType(USBDEVICE_DEVICE_OUTPUT_END, 0, 0);
            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                // 拔出无需处理
            }
        }

        /**
         * 处理usb权限请求结果
         */
        private void requestPermissionHandler(final Context context, final UsbDevice mDevice, boolean hasUsbPermission) {
            // A missing manager or device is reported as code 10 before any thread starts.
            if (hasUsbPermission) {
                if (mUsbManager == null || mDevice == null) {
                    setErrorCallBack(USBDEVICE_DISK_ERROR);
                    return;
                }
                LogWD.writeMsg(this, 4, "requestPremissionHandler：OTG授权成功！打开通道，device" + mDevice + ",是否有权限 :" + mUsbManager.hasPermission(mDevice));
                // initOTGDeviceHandle blocks in native init and may sleep 3 s for its retry, so it
                // runs off the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        initOTGDeviceHandle(context, mDevice);
                    }
                }.start();
            } else {
                LogWD.writeMsg(this, 4, "requestPremissionHandler：OTG授权失败！，device" + mDevice);
                LogWD.writeMsg(this, 4, "OTG设备插入,系统初始化失败");
                setErrorCallBack(USBDEVICE_DISK_ERROR);
            }
        }
    };

    private AOADevicePlugHandle.IFileSystemInitSucc iFileSystemInitSucc = new AOADevicePlugHandle.IFileSystemInitSucc() {
        // rec carries the card index for input and card-output events, the card count or an error
        // for DEVICE_INPUT_END, and the mount result for CARD_INPUT_END. A deviceType of 0 selects
        // the branches whose logs mention otg; the virtual disk passes 2.
        @Override
        public void fileSystemInitType(int type, int rec, int deviceType) {
            LogWD.writeMsg(this, 4,
                    "iFileSystemInitSucc fileSystemInitType() 设备插入,系统初始化 type = " + type + " rec = " + rec + " deviceType: " + deviceType);
            switch (type) {
                // This event only raises the disk-error notification; no callback reaches the
                // delegate.
                case USBDEVICE_DISK_ERROR:
                    MainFrameHandleInstance.getInstance().sendDiskErrorBoradcastNotify();
                    break;
                case USBDEVICE_DEVICE_INPUT:
                case USBDEVICE_CARD_INPUT:
                    // 记录当前卡号
                    mCardId = rec;
                    LogWD.writeMsg(this, 4, "mCardId: " + mCardId);
                    if (type == USBDEVICE_CARD_INPUT && deviceType == 0) {
                        //获取厂商设备信息
                        getDeviceInfo();
                    }
                    break;
                case USBDEVICE_DEVICE_INPUT_END:
                    // rec 0 raises the no-disk notification, positive values and -1 only log, and
                    // other negatives go to the delegate; for example, rec -5 becomes
                    // setErrorCallBack(-5).
                    setCardShowStatus();
                    if (rec >= 0 || rec == -1) {
                        if (rec == 0) {
                            LogWD.writeMsg(this, 4, "AOA系统初始化成功,卡数量0");
                            MainFrameHandleInstance.getInstance().sendDiskNoneBoradcastNotify();
                        } else {
                            LogWD.writeMsg(this, 4, "AOA系统初始化成功,卡数量大于0");
                        }
                    } else {
                        setErrorCallBack(rec);
                    }
                    break;
                case USBDEVICE_CARD_INPUT_END:
                    // In the deviceType 0 path a negative rec is reported and stops here. An
                    // encrypted single-disk device always counts as card 0, whatever mCardId
                    // holds; otherwise the slot comes from mCardId and needs rec 0. This path
                    // never calls succfulStorageInitCallBack, since OTG success is reported from
                    // initOTGDeviceHandle.
                    if (deviceType == 0) {
                        if (rec < 0) {
                            LogWD.writeMsg(this, 4, "otg 上盘失败  错误码 rec:" + rec);
                            setErrorCallBack(rec);
                            return;
                        }

                        if (FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1
                                || FingerprintIdentify.getInstance().isIsEncryptionDisk()) {
                            LogWD.writeMsg(this, 4, "加密单盘设备");
                            Constants.CARD0_IS_ONLINE = true;
                            Constants.CARD++;
                            MainFrameHandleInstance.getInstance().sendCardInseatBoradcastNotify();
                            return;
                        }

                        // Example: with mCardId 1 and rec 0, CARD goes from 0 to 1,
                        // CARD1_IS_ONLINE becomes true and an insert notification is sent.
                        if (mCardId == 0 && rec == 0) {
                            Constants.CARD0_IS_ONLINE = true;
                            Constants.CARD++;
                            LogWD.writeMsg(this, 4, "卡一插入");
                            MainFrameHandleInstance.getInstance().sendCardInseatBoradcastNotify();
                        } else if (mCardId == 1 && rec == 0) {
                            Constants.CARD++;
                            Constants.CARD1_IS_ONLINE = true;
                            LogWD.writeMsg(this, 4, "卡二插入");
                            MainFrameHandleInstance.getInstance().sendCardInseatBoradcastNotify();
                        }
                        return;
                    }

                    checkAoaFingerDevice();

                    // For deviceType 2 the first branch is taken for any rec. The first card to
                    // arrive logs in through the delegate, and the second only notifies; for
                    // example, card 1 first with card 0 offline logs in, then card 0 finds card 1
                    // online and notifies.
                    if ((mCardId == 0 && rec == 0) || deviceType == 0 || deviceType == 2) {
                        Constants.CARD0_IS_ONLINE = true;
                        Constants.CARD++;
                        if (Constants.CARD1_IS_ONLINE) {
                            LogWD.writeMsg(this, 4, "卡一插入 已存在另一卡 通知");
                            MainFrameHandleInstance.getInstance().sendCardInseatBoradcastNotify();
                        } else {
                            LogWD.writeMsg(this, 4, "卡一插入 暂不存在另一卡 登录");
                            iRegistDeviceDelegate.succfulStorageInitCallBack();
                        }
                    } else if (mCardId == 1 && rec == 0) {
                        Constants.CARD++;
                        Constants.CARD1_IS_ONLINE = true;
                        LogWD.writeMsg(this, 4, "卡二插入");
                        if (Constants.CARD0_IS_ONLINE) {
                            LogWD.writeMsg(this, 4, "卡二插入 已存在另一卡 通知");
                            MainFrameHandleInstance.getInstance().sendCardInseatBoradcastNotify();
                        } else {
                            LogWD.writeMsg(this, 4, "卡二插入 暂不存在另一卡 登录");
                            iRegistDeviceDelegate.succfulStorageInitCallBack();
                        }
                    }
                    break;
                case USBDEVICE_ENCRYPT_DISK:
                    checkAoaFingerDevice();
                    MainFrameHandleInstance.getInstance().sendDiskEncryptBoradcastNotify();
                    break;
                case USBDEVICE_DEVICE_OUTPUT:
                    setCardShowStatus();
                    LogWD.writeMsg(this, 4, "线拔出 设备拔盘");
                    // Keep-SCSI is disabled only when FingerprintIdentify reports vendor value 10.
                    if (FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10) {
                        UStorageDeviceModule.getInstance().disablekeepScsi();
                    }
                    break;
                case USBDEVICE_CARD_OUTPUT:
                    // rec is the slot index. CARD is decremented only when that slot was online
                    // and the count is positive, so a repeated pull-out of the same slot cannot
                    // drive it down twice. Example: both online with CARD 2; pulling slot 0 gives
                    // CARD 1 and a pull-out notice, then pulling slot 1 gives CARD 0, the offline
                    // notice, a cleared list and status 2.
                    if (rec == 0) {
                        if (Constants.CARD0_IS_ONLINE && Constants.CARD > 0) {
                            Constants.CARD--;
                        }
                        Constants.CARD0_IS_ONLINE = false;
                        LogWD.writeMsg(this, 4, "卡一拔出");
                    } else if (rec == 1) {
                        if (Constants.CARD1_IS_ONLINE && Constants.CARD > 0) {
                            Constants.CARD--;
                        }
                        LogWD.writeMsg(this, 4, "卡二拔出");
                        Constants.CARD1_IS_ONLINE = false;
                    }
                    if (!Constants.CARD0_IS_ONLINE && !Constants.CARD1_IS_ONLINE) {
                        LogWD.writeMsg(this, 4, "无卡掉线");
                        MainFrameHandleInstance.getInstance().sendDiskOfflineBoradcastNotify();
                        DeviceListHandleInstance.getInstance().getmStorageDeviceList().clear();
                        iRegistDeviceDelegate.deviceOnlineStatusChange(deviceInfoBean, 2);
                    } else {
                        LogWD.writeMsg(this, 4, "拔卡还存在其他卡");
                        MainFrameHandleInstance.getInstance().sendCardPulloutBoradcastNotify();
                    }
                    break;
                case USBDEVICE_DEVICE_OUTPUT_END:
                    // Full teardown of the session. The check of CURRENT_DEVICE_TYPE below uses
                    // its value from before this event, which is then overwritten with 2. Clearing
                    // isInit lets the next OTG plug run init again.
                    iRegistDeviceDelegate.deviceOnlineStatusChange(deviceInfoBean, 2);
                    DeviceListHandleInstance.getInstance().getmStorageDeviceList().clear();
                    Constants.CARD = 0;
                    FingerprintIdentify.getInstance().cleanCacheInfo();
                    if(FunctionSwitch.CURRENT_DEVICE_TYPE == 2){
                        // This also unregisters this type's receiver and destroys the native
                        // module, so a later plug needs initStorageFileSystem again.
                        destroyStorageFileSystem(mContext);
                    }
                    FunctionSwitch.Is_First_AotoBackup = true;  //登录后备标志
                    isInit = false;
                    if(MusicPlayerInstance.getInstance().getMusicStatus()){
                        MusicPlayerInstance.getInstance().stopMusic();
                    }
                    BiometricPromptManager.getInstance().closeBiometric();
                    UsbControlDeviceManager.getInstance().getManager().vsExitFP();
                    FunctionSwitch.CURRENT_DEVICE_TYPE = 0x2;

                    break;
                case USBDEVICE_CARD_OUTPUT_END:
                    if (deviceType == 0) {
                        // Only deviceType 0 resets both slots and the count; other device types
                        // leave the counters as they are.
                        Constants.CARD = 0;
                        Constants.CARD0_IS_ONLINE = false;
                        Constants.CARD1_IS_ONLINE = false;
                        MainFrameHandleInstance.getInstance().sendCardPulloutBoradcastNotify();
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver mAOAReceiver = new BroadcastReceiver() {
        // Reacts only to the permission action and hands all work to a new thread, since onReceive
        // runs on the main thread.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 4, "BroadcastReceiver：监听到的广播action： " + action);
            LogWD.writeMsg(this, 4, "BroadcastReceiver：监听到的广播action： " + this);
            if (ACTION_AOA_PERMISSION.equals(action)) {
                LogWD.writeMsg(this, 4, "requestPremissionHandler ");
                new Thread() {
                    @Override
                    public void run() {
                        requestPermissionHandler(context, intent);
                    }
                }.start();
            }
        }

        private void requestPermissionHandler(Context context, Intent intent)
        {
            // The accessory comes from the broadcast; if that fails or yields null, the bean's
            // object is used instead, and any exception from either read is only printed.
            UsbAccessory mAccessory = null;
            try {
                mAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            if (mAccessory == null){
                try {
                    mAccessory = (UsbAccessory) (deviceInfoBean.getObject());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            LogWD.writeMsg(this, 4, "accessory: " + mAccessory);
            // A missing grant extra counts as a denial.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                if (mUsbManager == null || mAccessory == null) {
                    setErrorCallBack(USBDEVICE_DISK_ERROR);
                    return;
                }
                LogWD.writeMsg(this, 4, "requestPremissionHandler：AOA授权成功！打开通道，accessory" + mAccessory +  ",是否有权限 :" + mUsbManager.hasPermission(mAccessory));
                // Copied to a local that is not reassigned, because the anonymous Thread below can
                // only capture effectively final locals.
                UsbAccessory finalMAccessory = mAccessory;
                new Thread() {
                    @Override
                    public void run() {
                        // Init runs on a further new thread; its outcome arrives through
                        // iFileSystemInitSucc.
                        initAOADeviceHandle(context, finalMAccessory);
                    }
                }.start();
            } else {
                LogWD.writeMsg(this, 4, "requestPremissionHandler：AOA授权失败！，accessory" + mAccessory);
                // A denial ends the AOA flow with code 10 and no new request.
                setErrorCallBack(USBDEVICE_DISK_ERROR);
            }
        }
    };

}
