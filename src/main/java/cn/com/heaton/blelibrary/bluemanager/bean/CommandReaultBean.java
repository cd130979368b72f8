/*
 * Holds one parsed packet's header fields, payload and checksum, plus the pacekageError flag.
 */
package cn.com.heaton.blelibrary.bluemanager.bean;

/**
 * 解析后的数据包
 */
public class CommandReaultBean {
    public boolean pacekageError;
    public int version;
    public int msgId;
    public int cmd;
    public int ret;
    public int dataLength;
    public String data;
    public int checkSum;
}
