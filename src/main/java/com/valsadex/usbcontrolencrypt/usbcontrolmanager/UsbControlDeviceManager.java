/*
 * Manages one USB device connection for the native encrypt library through a single shared
 * instance that holds the UsbManager, the chosen UsbDevice and its open UsbDeviceConnection. The
 * usual path is checkOtgExist, which picks a device and stores the Context, followed by otg_open,
 * which either requests permission or opens the connection. When permission is granted, the
 * broadcast reaches mUsbReceiver, which calls otg_open again. Once the device is open,
 * otg_sendCommand runs a synchronous control transfer and reports the byte count through
 * resultLength. otg_close releases the connection, and a detach broadcast calls vsExitFP on the
 * shared native manager.
 */
package com.valsadex.usbcontrolencrypt.usbcontrolmanager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.util.Log;

import com.valsadex.usbcontrolencrypt.UsbControlEncryptManager;
import com.valsadex.usbcontrolencrypt.vsDiskDeviceInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UsbControlDeviceManager {

	/**
	 * Action of the permission-result broadcast; otg_open sends it through a PendingIntent bound
	 * to this app's package, and the receiver filters on it.
	 */
	public static final String ACTION_USB_PERMISSION = "wfd.action.USB_PERMISSION";

	/**
	 * writeReadOtgNew returns ERROR_NOT_OPEN when no connection is held and ERROR_SEND_COMMAD when
	 * controlTransfer returns a negative value.
	 */
	public static final int ERROR_SEND_COMMAD = -4819002;
	public static final int ERROR_NOT_OPEN = -4819004;

	public static final int ERROR_OPEN_SESSION = -4819001;
	public static final int ERROR_SEND_TIMEOUT = -4819003;

	/**
	 * A single native binding exposed through getManager, so the detach handling and other callers
	 * act on the same object.
	 */
	private final UsbControlEncryptManager manager = new UsbControlEncryptManager();

	public UsbControlEncryptManager getManager() {
		return manager;
	}

	private IResponseDelegate iResponseDelegate;

	private UsbManager mUsbManager;
	/**
	 * mCrDevice and mCrConnect are set together in otg_open and cleared together in otg_close;
	 * otg_isopen and the transfer paths require both.
	 */
	private UsbDevice mCrDevice;
	private UsbDeviceConnection mCrConnect;

	/**
	 * Created lazily the first time the holder class is initialized, which the JVM does only once.
	 */
	public static UsbControlDeviceManager getInstance() {
		return UsbControlDeviceManagerWDHolder.usbControlDeviceManager;
	}

	public static class UsbControlDeviceManagerWDHolder {
		public static UsbControlDeviceManager usbControlDeviceManager = new UsbControlDeviceManager();
	}

	/**
	 * Set by checkOtgExist or otg_open(Context, UsbDevice); otg_open(UsbDevice) needs it to build
	 * the permission PendingIntent.
	 */
	private Context mContext;

	private static Lock reentrantLock = new ReentrantLock();

	/**
	 * Listens for permission results, device and accessory attach and detach, and USB_STATE; on
	 * API 26 and above it registers with RECEIVER_NOT_EXPORTED. Pair it with unRegisterOTGReceiver
	 * on the same Context, because unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	public void registerOTGReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_USB_PERMISSION);
		intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
		intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
		intentFilter.addAction("android.hardware.usb.action.USB_STATE");
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
			context.registerReceiver(mUsbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			context.registerReceiver(mUsbReceiver, intentFilter);
		}
	}

	 public void unRegisterOTGReceiver(Context context) {
	 context.unregisterReceiver(mUsbReceiver);
	 }

	/**
	 * Chooses its action from the broadcast: a detach ends the native session, a granted
	 * permission opens the device, and every other action is only logged.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
				Log.i("phz", "检测到usb device 拔出");

				// Only the native side is exited here; mCrConnect and mCrDevice stay set until
				// otg_close is called.
				manager.vsExitFP();
			}else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				Log.i("phz", "检测到usb device 插入");
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				Log.i("phz", usbDevice.toString());
			} else if (ACTION_USB_PERMISSION.equals(action)) {
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// Continues only when the device extra is present and the granted flag is true; a
				// denied request is ignored without any callback.
				if (usbDevice != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					Log.i("phz", "usb授权成功");
					// 直接调用了打开接口 .
					otg_open(usbDevice);
				}
			}else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
				UsbAccessory usbAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
				Log.i("phz", "检测到usb accessory 插入");
				Log.i("phz", usbAccessory.toString());
			}else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
				UsbAccessory usbAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
				Log.i("phz", "检测到usb accessory 拔出");
			}else if("android.hardware.usb.action.USB_STATE".equals(action)){
				Log.i("phz", "检测到USB 状态改变");
			}
		}
	};

	/**
	 * Stores the Context and UsbManager for later otg_open calls, then returns the last device the
	 * map iterator yields, or null if no device is attached. When several devices are attached,
	 * which one is returned depends on HashMap iteration order, not on the order they were
	 * attached.
	 */
	public UsbDevice checkOtgExist(Context mContext) {
		this.mContext = mContext;
		mUsbManager = (UsbManager) this.mContext.getSystemService(Context.USB_SERVICE);
		UsbDevice mUsbDevice = null;
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		if (deviceList == null || deviceList.isEmpty()) {
			Log.i("phz", "未检测到设备");
			return null;
		}

		Iterator<UsbDevice> iterator = deviceList.values().iterator();
		while (iterator.hasNext()) {
			mUsbDevice = iterator.next();
		}
		Log.i("phz", "检测到设备");
		return mUsbDevice;

	}

	public boolean otg_isopen() {
		return mCrDevice != null && mCrConnect != null;
	}

	/**
	 * Copies the manufacturer, product name, serial number, product id and vendor id of the
	 * already opened device into deviceInfo. Returns -1 if deviceInfo is null or no device is
	 * open, and 0 otherwise.
	 */
	public int otg_open(vsDiskDeviceInfo deviceInfo) {
		if (deviceInfo == null || mCrDevice == null)
			return -1;
		deviceInfo.manufacture = mCrDevice.getManufacturerName();
		deviceInfo.modelName = mCrDevice.getProductName();
		deviceInfo.sn = mCrDevice.getSerialNumber();
		deviceInfo.pid = mCrDevice.getProductId();
		deviceInfo.vid = mCrDevice.getVendorId();
		return 0;
	}

	/**
	 * Without permission, it sends a permission request and returns 0 at once; the device is
	 * opened later by mUsbReceiver when the grant arrives, so 0 does not mean the device is open.
	 * With permission, it opens a connection only if none is held, so a second device is ignored
	 * while one is open. Returns -1 if openDevice fails.
	 */
	public int otg_open(UsbDevice mUsb) {

		boolean hasPermission = mUsbManager.hasPermission(mUsb);
		if (!hasPermission) {
			Intent intent = new Intent(ACTION_USB_PERMISSION);
			intent.setPackage(mContext.getPackageName());
			// FLAG_MUTABLE lets the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the
			// broadcast, which the receiver then reads.
			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_MUTABLE);

			mUsbManager.requestPermission(mUsb, mPermissionIntent);
		} else {

			if (this.mCrConnect == null) {

				UsbDeviceConnection connection = mUsbManager.openDevice(mUsb);
				if (connection != null) {
					this.mCrDevice = mUsb;
					mCrConnect = connection;
				} else {
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * Replaces the Context on every call but fetches the UsbManager only when none is stored yet,
	 * so this entry point works without checkOtgExist.
	 */
	public int otg_open(Context mContext, UsbDevice mUsb) {
		this.mContext = mContext;
		if (mUsbManager == null)
			mUsbManager = (UsbManager) this.mContext.getSystemService(Context.USB_SERVICE);

		return otg_open(mUsb);
	}

	/**
	 * Closes the connection and forgets the device but does not call vsExitFP; later calls simply
	 * return 0.
	 */
	public int otg_close() {
		if (null != mCrConnect) {
			mCrConnect.close();
			mCrConnect = null;
		}
		mCrDevice = null;
		return 0;
	}

	/**
	 * writeBuffer must not be null, and resultLength needs at least one element.
	 */
	public int otg_sendCommand(I4UsbControlCommand command, byte[] writeBuffer, int[] resultLength) {
		// Returns the writeReadOtgNew code, which is 0, ERROR_NOT_OPEN or ERROR_SEND_COMMAD; the
		// byte count is in resultLength[0].
		Log.i("phz", "otg_sendCommand:" + command.toString());

		int result = writeReadOtgNew(command, writeBuffer, resultLength);

		Log.i("phz", "otg_sendCommand result: " + result);

		// Printed after the transfer, so for an IN transfer it shows the bytes received into
		// writeBuffer.
		System.out.println("otgbugsend:" + Arrays.toString(writeBuffer));

		return result;
	}

	/**
	 * Only prints the received bytes; readOtg's worker thread calls it.
	 */
	private void parseData2JNI(byte[] buffer) {

		System.out.println("otgbugrecv:" + Arrays.toString(buffer));

	}

	private void readOtg() {
		if (mCrConnect == null || mCrDevice == null)
			return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] readBuf = new byte[526];
				// Standard GET_DESCRIPTOR request: requestType 0x80 is device-to-host, request 6,
				// and value (2 << 8) | 0 = 0x0200 selects configuration descriptor index 0. It
				// reads up to 526 bytes and waits at most 1000 ms.
				int result = mCrConnect.controlTransfer(0x80, 6, (2 << 8) | 0, 0, readBuf, readBuf.length, 1000);
				if (result >= 0) {
					parseData2JNI(readBuf);
				}
			}
		}).start();

	}

	/**
	 * Queues buffer without waiting on endpoint 0 of interface 1, and only when that endpoint's
	 * address is 3 (direction bit clear, so host-to-device).
	 */
	private void writeOtg(byte[] buffer) {
		if (mCrConnect == null)
			return;
		if (mCrDevice == null)
			return;

		UsbInterface usbInterface = mCrDevice.getInterface(1);
		UsbEndpoint usbEndpointIn = usbInterface.getEndpoint(0);
		if (usbEndpointIn.getAddress() == 3) {
			final int maxLen = usbEndpointIn.getMaxPacketSize();
			ByteBuffer bb = ByteBuffer.allocate(maxLen);// 长度与接收设备中endpoint in
			bb.clear();
			// buffer must fit within the endpoint's max packet size, or put throws
			// BufferOverflowException.
			bb.put(buffer);

			UsbRequest usbRequest = new UsbRequest();
			usbRequest.initialize(mCrConnect, usbEndpointIn);

			usbRequest.queue(bb, maxLen);
		}

	}

	/**
	 * Turns the command into one synchronous controlTransfer whose data stage is writeBuffer at
	 * its full length. For example, timeOut = 0 becomes 5000, so the call waits up to 5 s. A
	 * negative result sets resultLength[0] to 0 and returns ERROR_SEND_COMMAD; otherwise
	 * resultLength[0] holds the number of bytes transferred and 0 is returned.
	 */
	private int writeReadOtgNew(I4UsbControlCommand command, byte[] writeBuffer, int[] resultLength) {
		if (mCrConnect == null || mCrDevice == null) {
			return ERROR_NOT_OPEN;
		}
		int requestType = command.direction;
		int request = command.request;
		int value = command.value;
		int operate = command.operate;
		int timeout = command.timeOut;
		if (timeout <= 0) {
			timeout = 5000;
		}
		Log.d("phz", "controlTransfer===requestType:" + requestType + "  request" + request + "  value" + value + "  operate" + operate + "  timeout" + timeout);
		int result = mCrConnect.controlTransfer(requestType, request, value, operate, writeBuffer, writeBuffer.length, timeout);
		Log.d("phz", "result:" + result);
		if (result < 0) {
			resultLength[0] = 0;
			return ERROR_SEND_COMMAD;
		} else {
			resultLength[0] = result;
			return 0;
		}

	}
}
