/*
 * Single-method callback that hands back the ap-mode connect outcome together with the SSID that
 * was tried.
 */
package cn.com.heaton.blelibrary.apnet.callback;

/**
 * ap方式连接 wifi 结果：code 0 成功，否则为 http 状态码（-1 设备不可达）
 */
public interface ApConnectWifiDelegate {
    void apConnectResult(int code, String ssid);
}
