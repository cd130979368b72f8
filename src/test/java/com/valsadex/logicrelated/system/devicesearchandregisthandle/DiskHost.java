/*
 * Static helpers that the disk tests import. reset() puts EmulatedDisk, Robolectric's USB and
 * external-storage shadows, the Constants card flags, FunctionSwitch and three singletons back to
 * a starting state. attach, grant and detach update the shadow UsbManager and then send the
 * broadcast the app would receive. waitFor runs the main looper until a condition holds, and sent
 * and lastError read the broadcasts the app has sent. Tests call reset first, then start the
 * search, then plug devices in, and poll with waitFor because registration work runs both on other
 * threads and on the looper.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.filemanagersdk.utils.Constants;
import com.jni.EmulatedDisk;
import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler.DeviceListHandleInstance;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.devicelisthandler.StorageDeviceList;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registdevicehandle.StorageRegistInitHandler;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.ErrorInfo;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The host's part in the disk tests: a fresh disk and app state, USB plug events, waiting, broadcasts sent. */
public class DiskHost {
    /** The device type the app starts with, read before any test changes it. */
    private static final int START_DEVICE_TYPE = FunctionSwitch.CURRENT_DEVICE_TYPE;

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ShadowUsbManager usb() {
        return shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE));
    }

    /** A new disk of the given kind, and the app's disk state as after a fresh start. */
    public static void reset(int kind, int vendor, int disks) {
        // The disk fields are assigned after EmulatedDisk.reset, so the values passed in are the
        // ones in force.
        EmulatedDisk.reset();
        // Gives the shadow environment an external directory under the app's files directory.
        ShadowEnvironment.addExternalDir(app().getFilesDir().getAbsolutePath() + "/sdcard");
        EmulatedDisk.kind = kind;
        EmulatedDisk.vendorType = vendor;
        EmulatedDisk.diskCount = disks;
        // Disk contents live in a "disk" folder under the app's files directory; DlnaFileListTest
        // replaces this with a temporary folder after calling reset.
        EmulatedDisk.storageRoot = app().getFilesDir().getAbsolutePath() + "/disk";
        StorageDeviceList.VIRTUAL_DISK = false;
        // Iterates over a copy of the device map, because removeUsbDevice changes the map being
        // walked.
        for (UsbDevice device : new ArrayList<>(((UsbManager) app().getSystemService(Context.USB_SERVICE)).getDeviceList().values())) {
            usb().removeUsbDevice(device);
        }
        usb().setAttachedUsbAccessory(null);
        Constants.CARD = 0;
        Constants.CARD0_IS_ONLINE = false;
        Constants.CARD1_IS_ONLINE = false;
        // Restores the value captured when the class was loaded, so a test that changed the device
        // type does not affect the next one.
        FunctionSwitch.CURRENT_DEVICE_TYPE = START_DEVICE_TYPE;
        FingerprintIdentify.getInstance().cleanCacheInfo();
        // Clearing these private static fields by reflection makes the next getInstance build a
        // fresh object. The field names must match the ones declared in those classes.
        ReflectionHelpers.setStaticField(SearchAndRegistHandlerInstance.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceListHandleInstance.class, "instance", null);
        ReflectionHelpers.setStaticField(DataBaseManager.class, "sInstance", null);
    }

    /** The user allows (or not) all-files access on the system's settings screen. */
    public static void allowStorage(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Refusal is modelled as MODE_ERRORED for the app's own uid and package.
        shadowOf(appOps).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, app().getApplicationInfo().uid, app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public static void attach(UsbDevice device, boolean permitted) {
        // The shadow is updated before the broadcast, so a receiver that queries UsbManager
        // already finds the device with the given permission.
        usb().addOrUpdateUsbDevice(device, permitted);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** The user grants the system's USB permission dialog. */
    public static void grant(UsbDevice device) {
        usb().addOrUpdateUsbDevice(device, true);
        // The answer goes to the app's own permission action, restricted to its package, with the
        // device and EXTRA_PERMISSION_GRANTED set to true. This is the reply a receiver waiting on
        // that action expects.
        app().sendBroadcast(new Intent(StorageRegistInitHandler.ACTION_AOA_PERMISSION).setPackage(app().getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
    }

    public static void detach(UsbDevice device) {
        // The device is removed from the shadow first, so receivers already see it gone.
        usb().removeUsbDevice(device);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static boolean waitFor(BooleanSupplier condition) {
        // Each round idles the main looper, checks the condition, then sleeps 20 ms so worker
        // threads can progress. An interrupt ends the wait with false.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The threads now running the method of that name. */
    public static Set<Thread> running(String method) {
        Set<Thread> threads = new HashSet<>();
        // Matches by method name alone, in any class, across every live thread's stack. A thread
        // is counted once even if the name appears in several of its frames.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getMethodName().equals(method)) threads.add(thread.getKey());
            }
        }
        return threads;
    }

    /** The broadcasts sent so far (a copy: worker threads may send while it is read). */
    public static List<String> sent() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : new ArrayList<>(shadowOf((android.app.Application) app()).getBroadcastIntents())) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    public static int lastError() {
        Intent last = null;
        // Keeps the last DEVICE_REGIST_ERROR_NOTIFY broadcast. Callers wait for such a broadcast
        // first, because with none sent last stays null.
        for (Intent intent : shadowOf((android.app.Application) app()).getBroadcastIntents()) {
            if ("DEVICE_REGIST_ERROR_NOTIFY".equals(intent.getAction())) last = intent;
        }
        // The error code travels as the serializable ErrorInfo extra.
        return ((ErrorInfo) last.getSerializableExtra("DEVICE_REGIST_ERROR_INFO")).getERRCODE();
    }
}
