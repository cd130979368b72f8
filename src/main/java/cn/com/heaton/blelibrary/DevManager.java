/*
 * Sends configuration and query commands to a BLE device and turns the device's notified replies
 * back into typed results for the caller. Each request method stores the caller's listener in a
 * per-command field, encodes the command with the shared MSG_ID counter and writes it through
 * BlueManager. Replies arrive through onChanged, which joins notification packets into one frame.
 * resultInfoBack then reads the frame's command number and hands it to the matching ...Back
 * method, which converts the payload and calls the stored listener. notifyCommand must have
 * enabled notifications with this object as listener, or no reply comes back.
 */
package cn.com.heaton.blelibrary;

import android.bluetooth.BluetoothGattCharacteristic;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.bluemanager.BlueConstants;
import cn.com.heaton.blelibrary.bluemanager.BlueManager;
import cn.com.heaton.blelibrary.bluemanager.bean.CommandReaultBean;
import cn.com.heaton.blelibrary.bluemanager.bean.DeviceInfoBean;
import cn.com.heaton.blelibrary.bluemanager.bean.NewWifiBean;
import cn.com.heaton.blelibrary.bluemanager.bean.WifiModeBean;
import cn.com.heaton.blelibrary.bluemanager.callback.ICommandCallBack;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DevManager implements BleNotifyCallback<BleDevice>, BleWriteCallback<BleDevice> {

    private static List<BleDevice> mConnectDeviceList = new ArrayList<>();
    private static List<WifiInfo> mWifiInfos = new ArrayList<>();
    /**
     * Message id for the next command. Each write uses the current value and then increments it,
     * so the first command carries 0 and the second 1. Because the field is static, the count is
     * shared across all devices.
     */
    public static int MSG_ID = 0;
    /**
     * The holder class is initialised only on the first call to getInstance, and JVM class
     * initialisation runs it once, giving one shared instance.
     */
    public static class DevManagerWDHolder {
        public static DevManager devManager = new DevManager();
    }
    //管理设备对象
    public static DevManager getInstance() {
        return DevManagerWDHolder.devManager;
    }

    //通知属性特征
    public void notifyCommand(BleDevice bleDevice) {
        // Passing true enables notification with this object as the listener. This routes device
        // replies into onChanged; without it the stored callbacks are never invoked.
        BlueManager.getInstance().notifyCommand(bleDevice,true,this);
    }
    //获取设备信息
    public void acceptDevInfo(BleDevice bleDevice,ICommandCallBack iCommandCallBack) {
        int cmd = BlueConstants.COMMAND_GET_DEV_INFO;
        // The listener is stored before the write, so a fast reply already finds it. A later call
        // with the same command replaces it, so only the latest caller is answered.
        switchCommand2Callback(cmd,iCommandCallBack);
        // The request carries no payload, so an empty byte array is encoded.
        String data = "";
        byte[] commandData = BlueConstants.convertCommand2Data(cmd,MSG_ID,data.getBytes());
        MSG_ID++;
        BlueManager.getInstance().writeCommand(commandData,bleDevice,this);
    }


    //设置服务器地址
    public void setServerAdress(BleDevice bleDevice,String address,ICommandCallBack iCommandCallBack) {
        int cmd = BlueConstants.COMMAND_SET_SERVER_ADRESS;
        switchCommand2Callback(cmd,iCommandCallBack);
        String data = address;
        // address must be non-null because getBytes is called on it. Its bytes are taken in the
        // platform default charset and become the command payload.
        byte[] commandData = BlueConstants.convertCommand2Data(cmd,MSG_ID,data.getBytes());
        MSG_ID++;

        BlueManager.getInstance().writeCommand(commandData,bleDevice,this);
    }

    //设置 OTA 固件下载链接
    public void setUpDownloadUrlAdress(BleDevice bleDevice,String address,ICommandCallBack iCommandCallBack) {
        int cmd = BlueConstants.COMMAND_DOWNLOAD_URL;
        switchCommand2Callback(cmd,iCommandCallBack);
        String data = address;
        // Encoded the same way as the server address: the string's default-charset bytes are the
        // whole payload.
        byte[] commandData = BlueConstants.convertCommand2Data(cmd,MSG_ID,data.getBytes());
        MSG_ID++;
        BlueManager.getInstance().writeCommand(commandData,bleDevice,this);
    }

    //扫描 AP 列表
    public void scanApList(BleDevice bleDevice,ICommandCallBack iCommandCallBack) {
        int cmd = BlueConstants.COMMAND_SCAN_AP;
        switchCommand2Callback(cmd,iCommandCallBack);
        String data = "";
        byte[] commandData = BlueConstants.convertCommand2Data(cmd,MSG_ID,data.getBytes());
        MSG_ID++;
        BlueManager.getInstance().writeCommand(commandData,bleDevice,this);
    }

    //连接 AP
    public void connectApList(BleDevice bleDevice,String apInfo,ICommandCallBack iCommandCallBack) {
        int cmd = BlueConstants.COMMAND_CONNECT_AP;
        switchCommand2Callback(cmd,iCommandCallBack);

        String data = apInfo;
        // apInfo is sent unchanged, so whatever format the device expects must already be built by
        // the caller.
        byte[] commandData = BlueConstants.convertCommand2Data(cmd,MSG_ID,data.getBytes());
        MSG_ID++;
        BlueManager.getInstance().writeCommand(commandData,bleDevice,this);
    }

    //获取设备连接状态
    public void acceptConnectStatusList(BleDevice bleDevice,ICommandCallBack iCommandCallBack) {
        int cmd = BlueConstants.COMMAND_CONNECT_STATUS;
        switchCommand2Callback(cmd,iCommandCallBack);

        String data = "";
        byte[] commandData = BlueConstants.convertCommand2Data(cmd,MSG_ID,data.getBytes());
        MSG_ID++;
        BlueManager.getInstance().writeCommand(commandData,bleDevice,this);

    }

    //监听 WiFi 状态通知（只注册回调，不发送命令）
    public void notifyWifiStatusList(BleDevice bleDevice,ICommandCallBack iCommandCallBack) {
        int cmd = BlueConstants.COMMAND_NOTIFY_WIFI_STATUS;
        // The stored listener answers frames the device pushes on its own, and these arrive
        // through the same onChanged path as replies to written commands.
        switchCommand2Callback(cmd,iCommandCallBack);
    }

    //设置 key
    public void setKey(BleDevice bleDevice, String key,ICommandCallBack iCommandCallBack) {
        int cmd = BlueConstants.COMMAND_SET_KEY;
        switchCommand2Callback(cmd,iCommandCallBack);

        String data = key;
        // key must be non-null; its default-charset bytes are sent as the payload.
        byte[] commandData = BlueConstants.convertCommand2Data(cmd,MSG_ID,data.getBytes());
        MSG_ID++;
        BlueManager.getInstance().writeCommand(commandData,bleDevice,this);
    }
    //设置 Form
    public void setForm(BleDevice bleDevice,String form,ICommandCallBack iCommandCallBack) {
        int cmd = BlueConstants.COMMAND_SET_FORM;
        switchCommand2Callback(cmd,iCommandCallBack);

        String data = form;
        // form must be non-null; its default-charset bytes are sent as the payload.
        byte[] commandData = BlueConstants.convertCommand2Data(cmd,MSG_ID,data.getBytes());
        MSG_ID++;
        BlueManager.getInstance().writeCommand(commandData,bleDevice,this);
    }


    //对应不同的属性用不同的监听
    private ICommandCallBack mDevInfoICommandCallBack;//获取设备信息
    private ICommandCallBack mServerAdressICommandCallBack;//设置服务器地址
    private ICommandCallBack mDownloadUrlICommandCallBack;//设置OTA下载地址
    private ICommandCallBack mScanICommandCallBack;//扫网
    private ICommandCallBack mConnectApICommandCallBack;//连接网络
    private ICommandCallBack mConnectStatusICommandCallBack;//状态查询网络
    private ICommandCallBack mNotifyWifiICommandCallBack;
    private ICommandCallBack mKeyICommandCallBack;
    private ICommandCallBack mFormICommandCallBack;
    /**
     * Maps a command number to its listener field. A number not in this list is not stored, so a
     * reply with that number would find no listener.
     */
    private void switchCommand2Callback(int cmd,ICommandCallBack iCommandCallBack) {
        if (cmd == BlueConstants.COMMAND_GET_DEV_INFO) {
            mDevInfoICommandCallBack = iCommandCallBack;
        }else if (cmd == BlueConstants.COMMAND_SET_SERVER_ADRESS) {
            mServerAdressICommandCallBack = iCommandCallBack;
        }else if (cmd == BlueConstants.COMMAND_DOWNLOAD_URL) {
            mDownloadUrlICommandCallBack = iCommandCallBack;
        }else if (cmd == BlueConstants.COMMAND_SCAN_AP) {
            mScanICommandCallBack = iCommandCallBack;
        }else if (cmd == BlueConstants.COMMAND_CONNECT_AP) {
            mConnectApICommandCallBack = iCommandCallBack;
        }else if (cmd == BlueConstants.COMMAND_CONNECT_STATUS) {
            mConnectStatusICommandCallBack = iCommandCallBack;
        }else if (cmd == BlueConstants.COMMAND_NOTIFY_WIFI_STATUS) {
            mNotifyWifiICommandCallBack = iCommandCallBack;
        }else if (cmd == BlueConstants.COMMAND_SET_KEY) {
            mKeyICommandCallBack = iCommandCallBack;
        }else if (cmd == BlueConstants.COMMAND_SET_FORM) {
            mFormICommandCallBack = iCommandCallBack;
        }
    }

    /**
     * Bytes of the frame being assembled; null means no header packet has been seen yet. This is
     * one buffer for the whole instance, not one per device.
     */
    byte[] pakgeByte;
    /**
     * Write outcomes are ignored; callers hear back only through the reply path in onChanged.
     */
    @Override
    public void onWriteSuccess(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void onWriteFailed(BleDevice bleDevice, int errorCode) {

    }

    @Override
    public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // -86 is the signed Java byte value of 0xAA. A packet counts as a header only if it has at
        // least two bytes, and a new header discards any partly assembled frame.
        if (data.length > 1 && data[0] == 0x55 && data[1] == -86) {//0x55，0xaa开头，新数据包
            pakgeByte = data;
        }else {//不是0x55，0xaa开头
            if (pakgeByte == null) {//没有收到包头，丢弃
                return;
            }
            // A one-byte packet closes the frame. For example, a 20-byte header, a 20-byte
            // continuation and then a 1-byte packet give a 41-byte frame, which is passed to
            // parseResultValue.
            if (data.length == 1) {//是主数据包最后一个包
                byte[] allValue = new byte[data.length+pakgeByte.length];
                System.arraycopy(pakgeByte,0,allValue,0,pakgeByte.length);
                System.arraycopy(data,0,allValue,pakgeByte.length,data.length);
                // Cleared before parsing, so the next reply must start with a fresh header.
                pakgeByte = null;
                CommandReaultBean commandReaultBean = BlueConstants.parseResultValue(allValue);
                resultInfoBack(commandReaultBean);
            }else {
                byte[] allValue = new byte[data.length+pakgeByte.length];
                System.arraycopy(pakgeByte,0,allValue,0,pakgeByte.length);
                System.arraycopy(data,0,allValue,pakgeByte.length,data.length);
                // Middle packets are appended by copying into a new array each time, so the buffer
                // grows by each packet's length.
                pakgeByte = allValue;
            }
        }

    }

    /**
     * Changes in notify state are ignored here; only onChanged does any work.
     */
    @Override
    public void onNotifySuccess(BleDevice bleDevice) {

    }

    @Override
    public void onNotifyFailed(BleDevice bleDevice, int errorCode) {

    }

    @Override
    public void onNotifyCanceled(BleDevice bleDevice) {

    }


    /**
     * Routes a parsed frame by its command number. Frames flagged with a package error, and
     * commands not listed, reach no listener, so a waiting caller gets no reply at all.
     */
    public void resultInfoBack(CommandReaultBean commandReaultBean) {
        if (commandReaultBean.pacekageError) {
            //数据包异常，不回调
        }else {
            int commandResult = commandReaultBean.cmd;
            if (commandResult == BlueConstants.COMMAND_GET_DEV_INFO) {
                devInfoBack(commandReaultBean);
            }else if (commandResult == BlueConstants.COMMAND_SET_SERVER_ADRESS) {
                serverAdressBack(commandReaultBean);
            }else if (commandResult == BlueConstants.COMMAND_DOWNLOAD_URL) {
                downloadUrlBack(commandReaultBean);
            }else if (commandResult == BlueConstants.COMMAND_SCAN_AP) {
                scanApInfoBack(commandReaultBean);
            }else if (commandResult == BlueConstants.COMMAND_CONNECT_AP) {
                connectApInfoBack(commandReaultBean);
            }else if (commandResult == BlueConstants.COMMAND_CONNECT_STATUS) {
                connectStausBack(commandReaultBean);
            }else if (commandResult == BlueConstants.COMMAND_NOTIFY_WIFI_STATUS) {
                notifyWifiStausBack(commandReaultBean);
            }else if (commandResult == BlueConstants.COMMAND_SET_KEY) {
                setKeyBack(commandReaultBean);
            }else if (commandResult == BlueConstants.COMMAND_SET_FORM) {
                setFormBack(commandReaultBean);
            }
        }

    }
    private void devInfoBack(CommandReaultBean commandReaultBean) {
        if (mDevInfoICommandCallBack == null) {
            return;
        }
        // An empty payload is reported as null rather than as an empty object.
        if (TextUtils.isEmpty(commandReaultBean.data)) {
            mDevInfoICommandCallBack.callBack(null,BlueConstants.COMMAND_GET_DEV_INFO);
        }else {

            // The payload is JSON mapped onto DeviceInfoBean by Gson; malformed JSON makes Gson
            // throw a JsonSyntaxException here.
            DeviceInfoBean deviceInfoBean = new Gson().fromJson(commandReaultBean.data,DeviceInfoBean.class);


            mDevInfoICommandCallBack.callBack(deviceInfoBean,BlueConstants.COMMAND_GET_DEV_INFO);
        }
    }
    private void serverAdressBack(CommandReaultBean commandReaultBean) {
        if (mServerAdressICommandCallBack == null) {
            return;
        }
        // A ret of 0 means success. Any other code, for example 3, is passed on as false, and the
        // numeric code itself does not reach the caller.
        boolean ret = commandReaultBean.ret == 0 ? true:false;
        mServerAdressICommandCallBack.callBack(ret,BlueConstants.COMMAND_SET_SERVER_ADRESS);
    }
    private void downloadUrlBack(CommandReaultBean commandReaultBean) {
        if (mDownloadUrlICommandCallBack == null) {
            return;
        }
        // Same rule as for the server address: only a ret of 0 gives true.
        boolean ret = commandReaultBean.ret == 0 ? true:false;
        mDownloadUrlICommandCallBack.callBack(ret,BlueConstants.COMMAND_DOWNLOAD_URL);
    }
    private void scanApInfoBack(CommandReaultBean commandReaultBean) {
        if (mScanICommandCallBack == null) {
            return;
        }
        if (TextUtils.isEmpty(commandReaultBean.data)) {
            mScanICommandCallBack.callBack(null,BlueConstants.COMMAND_SCAN_AP);
        }else {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds NewWifiBean objects and
            // not maps; the payload must be a JSON array.
            Type type = new TypeToken<List<NewWifiBean>>() {}.getType();
            java.util.ArrayList<NewWifiBean> wifiList=gson.fromJson(commandReaultBean.data, type);
            mScanICommandCallBack.callBack(wifiList,BlueConstants.COMMAND_SCAN_AP);
        }
    }
    private void connectApInfoBack(CommandReaultBean commandReaultBean) {
        if (mConnectApICommandCallBack == null) {
            return;
        }
        // A ret of 0 gives true; any other value gives false.
        boolean ret = commandReaultBean.ret == 0 ? true:false;
        mConnectApICommandCallBack.callBack(ret,BlueConstants.COMMAND_CONNECT_AP);
    }
    private void connectStausBack(CommandReaultBean commandReaultBean) {
        if (mConnectStatusICommandCallBack == null) {
            return;
        }
        if (TextUtils.isEmpty(commandReaultBean.data)) {
            // An empty payload is reported as status 0, so the caller cannot tell it apart from a
            // device that reported 0.
            mConnectStatusICommandCallBack.callBack(0,BlueConstants.COMMAND_CONNECT_STATUS);
        }else {
            WifiModeBean wifiModeBean = new Gson().fromJson(commandReaultBean.data, WifiModeBean.class);
            // Only wifi_st is passed on; the other fields of WifiModeBean are dropped.
            mConnectStatusICommandCallBack.callBack(wifiModeBean.wifi_st,BlueConstants.COMMAND_CONNECT_STATUS);
        }

    }
    private void notifyWifiStausBack(CommandReaultBean commandReaultBean) {
        if (mNotifyWifiICommandCallBack == null) {
            return;
        }
        if (TextUtils.isEmpty(commandReaultBean.data)) {
            // Same conversion as for the status query: an empty payload becomes 0, otherwise
            // wifi_st is read from the JSON.
            mNotifyWifiICommandCallBack.callBack(0,BlueConstants.COMMAND_NOTIFY_WIFI_STATUS);
        }else {
            WifiModeBean wifiModeBean = new Gson().fromJson(commandReaultBean.data, WifiModeBean.class);
            mNotifyWifiICommandCallBack.callBack(wifiModeBean.wifi_st,BlueConstants.COMMAND_NOTIFY_WIFI_STATUS);
        }
    }
    private void setKeyBack(CommandReaultBean commandReaultBean) {
        if (mKeyICommandCallBack == null) {
            return;
        }
        // A ret of 0 gives true; any other value gives false.
        boolean ret = commandReaultBean.ret == 0 ? true:false;
        mKeyICommandCallBack.callBack(ret,BlueConstants.COMMAND_SET_KEY);
    }

    private void setFormBack(CommandReaultBean commandReaultBean) {
        if (mFormICommandCallBack == null) {
            return;
        }
        // A ret of 0 gives true; any other value gives false.
        boolean ret = commandReaultBean.ret == 0 ? true:false;
        mFormICommandCallBack.callBack(ret,BlueConstants.COMMAND_SET_FORM);
    }
}
