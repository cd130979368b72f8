/*
 * Talks to a device over HTTP at its access-point address. Each public method builds a URL from
 * AP_ADDRESS and sends a NoHttp string request on its own new request queue. The outcome is
 * reported asynchronously to the delegate passed in. Request bodies are JSON made with Gson, and
 * replies are parsed back into bean classes the same way. init must run first because
 * NoHttp.initialize prepares the library the other methods use. Every result follows one
 * convention: 0 means HTTP 200, and any other value is the response code passed on as-is.
 */
package cn.com.heaton.blelibrary.apnet;

import android.content.Context;

import cn.com.heaton.blelibrary.apnet.bean.ApAcceptDeviceInfo;
import cn.com.heaton.blelibrary.apnet.bean.ApConnectWifi;
import cn.com.heaton.blelibrary.apnet.bean.ApScanWifiInfo;
import cn.com.heaton.blelibrary.apnet.callback.ApConnectWifiDelegate;
import cn.com.heaton.blelibrary.apnet.callback.ApReceiveDeviceDelegate;
import cn.com.heaton.blelibrary.apnet.callback.ApScanWifiInfoDelegate;
import cn.com.heaton.blelibrary.bluemanager.bean.ApiInfo;
import cn.com.heaton.blelibrary.bluemanager.callback.SendWriteInfoDelegate;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;

import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * 设备通过ap方式通信
 */
public class ApNetworkManager {

    /** 设备 ap 的地址（host 或 host:port） */
    public static String AP_ADDRESS = "192.168.0.1";

    /**
     * The instance is created when the holder class is first loaded, on the first call here; JVM
     * class initialization makes this lazy creation thread-safe without locking.
     */
    public static ApNetworkManager getInstance(){
        return ApNetworkManagerWDHolder.apNetworkManager;
    }


    public static class ApNetworkManagerWDHolder{
        public static ApNetworkManager apNetworkManager = new ApNetworkManager();
    }

    /**
     * 初始化
     */
    public void init(Context context){
        // Must be called before any request method, because NoHttp needs a Context before requests
        // can be created and queued.
        NoHttp.initialize(context);
        LogWD.writeMsg(this,2,"ap方式 初始化: ");
    }

    /**
     * 设置userid和服务器
     */
    public void sendUserIdAndApiInfo2Ap(String userId, ApiInfo apiInfo, final SendWriteInfoDelegate sendWriteInfoDelegate){
        LogWD.writeMsg(this,2,"ap方式 设置信息: ");
        // AP_ADDRESS is public and mutable and is read on every call, so setting it to "host:port"
        // redirects all later requests.
        String url = "http://" + AP_ADDRESS + "/appinfoset";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);

        // Writes userID into the caller's ApiInfo object before serializing, so the caller sees
        // the changed field afterwards.
        apiInfo.userID = userId;
        Gson gson = new Gson();
        String value = gson.toJson(apiInfo);
        request.setDefineRequestBodyForJson(value);

        // The what value (0 here, 1 to 3 in the other methods) is handed back to the listener;
        // each call builds a fresh queue, so requests do not wait on one another.
        NoHttp.newRequestQueue().add(0, request, new OnResponseListener<String>(){
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                // The delegate's first argument is 3 in every outcome; the second is 0 on HTTP 200
                // and the status code otherwise.
                int responseCode = response.responseCode();
                if (response.responseCode() == 200){
                    sendWriteInfoDelegate.sendWriteInfoResult(3,0);
                    LogWD.writeMsg(this,2,"ap方式 设置信息 成功: ");
                }else {
                    sendWriteInfoDelegate.sendWriteInfoResult(3,responseCode);
                    LogWD.writeMsg(this,2,"ap方式 设置信息 失败: "+response.toString());
                }


            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Reached when the request itself fails; whatever responseCode returns is
                // forwarded unchanged, with the same first argument 3 as in onSucceed.
                int responseCode = response.responseCode();
                sendWriteInfoDelegate.sendWriteInfoResult(3,responseCode);
                LogWD.writeMsg(this,2,"ap方式 设置信息 失败: "+response.toString());

            }

            @Override
            public void onFinish(int what) {

            }
        });

    }

    /**
     * 接收设备的消息
     */
    public void acceptDeviceInfo2Ap(final ApReceiveDeviceDelegate apReceiveDeviceDelegate){
        LogWD.writeMsg(this,2,"ap方式 获取设备信息: ");
        // GET with no body; the device's JSON reply is mapped onto ApAcceptDeviceInfo.
        String url = "http://" + AP_ADDRESS + "/devinfoget";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        NoHttp.newRequestQueue().add(1, request, new OnResponseListener<String>(){
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int responseCode = response.responseCode();
                if (responseCode == 200){
                    String result = response.get();
                    Gson gson = new Gson();

                    // Gson fills fields whose names match the JSON keys, ignores unknown keys and
                    // leaves missing ones at their defaults.
                    ApAcceptDeviceInfo apDeviceInfo = gson.fromJson(result, ApAcceptDeviceInfo.class);

                    apReceiveDeviceDelegate.receiveDeviceInfo(0,apDeviceInfo);
                    LogWD.writeMsg(this,2,"ap方式 获取设备信息 成功: ");

                }else {
                    // Whenever the code is non-zero the info is null, so callers must check the
                    // code before using it.
                    apReceiveDeviceDelegate.receiveDeviceInfo(responseCode,null);
                    LogWD.writeMsg(this,2,"ap方式 获取设备信息 失败: "+response.toString());
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                int responseCode = response.responseCode();
                apReceiveDeviceDelegate.receiveDeviceInfo(responseCode,null);
                LogWD.writeMsg(this,2,"ap方式 获取设备信息 失败: "+response.toString());

            }

            @Override
            public void onFinish(int what) {

            }

        });
    }

    /**
     * 扫描wifi
     */
    public void scanWifi2Ap(final ApScanWifiInfoDelegate apScanWifiInfoDelegate){
        LogWD.writeMsg(this,2,"ap方式 扫描wifi: ");
        // The device answers with the networks it can see, parsed into ApScanWifiInfo.
        String url = "http://" + AP_ADDRESS + "/wifilist";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        NoHttp.newRequestQueue().add(2, request, new OnResponseListener<String>(){
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.responseCode() == 200){
                    String result = response.get();
                    Gson gson = new Gson();
                    ApScanWifiInfo apScanWifiInfo = gson.fromJson(result, ApScanWifiInfo.class);

                    // The delegate gets (0, parsed result) here and (status, null) in the other
                    // two paths.
                    apScanWifiInfoDelegate.scanWifiInfoNotice(0,apScanWifiInfo);
                    LogWD.writeMsg(this,2,"ap方式 扫描wifi 成功: "+apScanWifiInfo.list.size());

                }else {
                    apScanWifiInfoDelegate.scanWifiInfoNotice(response.responseCode(),null);
                    LogWD.writeMsg(this,2,"ap方式 扫描wifi 失败: ");
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                apScanWifiInfoDelegate.scanWifiInfoNotice(response.responseCode(),null);
                LogWD.writeMsg(this,2,"ap方式 扫描wifi 失败: ");

            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * 连接wifi
     */
    public void connectWifi2Ap(final ApScanWifiInfo.ApWifiInfo wifiInfo, final ApConnectWifiDelegate apConnectWifiDelegate){
        // wifiInfo must be non-null; its SSID is read here and again inside the callbacks, which
        // is why the parameter is final.
        LogWD.writeMsg(this,2,"ap方式 连接wifi: "+wifiInfo.SSID);
        String url = "http://" + AP_ADDRESS + "/wifiinfoset";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);

        // Only SSID and password go into the request body.
        ApConnectWifi apConnectWifi = new ApConnectWifi(wifiInfo.SSID,wifiInfo.password);

        Gson gson = new Gson();
        String value = gson.toJson(apConnectWifi);


        request.setDefineRequestBodyForJson(value);

        NoHttp.newRequestQueue().add(3, request, new OnResponseListener<String>(){
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                if (response.responseCode() == 200){
                    // The SSID is passed back in every outcome so the caller can match each answer
                    // to the network it asked for, even when attempts overlap.
                    apConnectWifiDelegate.apConnectResult(0,wifiInfo.SSID);
                    LogWD.writeMsg(this,2,"ap方式 连接wifi 成功: ");
                }else {
                    apConnectWifiDelegate.apConnectResult(response.responseCode(),wifiInfo.SSID);
                    LogWD.writeMsg(this,2, "ap方式 连接wifi 失败: " + response.responseCode());
                }


            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Failures use the same (code, SSID) shape as a non-200 reply.
                apConnectWifiDelegate.apConnectResult(response.responseCode(),wifiInfo.SSID);
                LogWD.writeMsg(this,2, "ap方式 连接wifi 失败: " + response.responseCode());

            }

            @Override
            public void onFinish(int what) {

            }
        });
    }


}
