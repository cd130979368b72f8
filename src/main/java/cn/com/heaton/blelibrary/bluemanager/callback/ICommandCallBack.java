/*
 * Single callback through which a command's parsed result and command number reach the caller.
 */
package cn.com.heaton.blelibrary.bluemanager.callback;

/**
 * 命令结果：result 为解析后的值（DeviceInfoBean、Boolean、Integer 或 ArrayList&lt;NewWifiBean&gt;），command 为命令号
 */
public interface ICommandCallBack {
    void callBack(Object result, int command);
}
