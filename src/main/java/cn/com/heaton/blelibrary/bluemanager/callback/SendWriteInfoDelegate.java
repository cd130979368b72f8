/*
 * Single callback that reports the outcome of sending write info, along with the transport type
 * used.
 */
package cn.com.heaton.blelibrary.bluemanager.callback;

/**
 * 写入信息结果：type 为通信方式（3 为 ap），code 0 成功，否则为错误码
 */
public interface SendWriteInfoDelegate {
    void sendWriteInfoResult(int type, int code);
}
