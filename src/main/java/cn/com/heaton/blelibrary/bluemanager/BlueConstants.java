/*
 * Frames commands for the device's Bluetooth protocol, parses its replies, and formats timestamps
 * and weekday codes. convertCommand2Data and parseResultValue share one layout: a two-byte header,
 * one byte each for version, message id, command id and a return field, then a body length, the
 * body, and a trailing one-byte checksum over every byte before it. The COMMAND_ values go into
 * the command id byte. The three UUID strings hold the same value and are non-final, so callers
 * can reassign them.
 */
package cn.com.heaton.blelibrary.bluemanager;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.bluemanager.bean.CommandReaultBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BlueConstants {

    /**
     * 服务UUID
     */
    public static String serviceDeviceUUID="F9168C5E-CEB2-4FAA-B6BF-329BF39FA1E2";
    /**
     * 通知特征值
     */
    public static String characteristicUUID = "F9168C5E-CEB2-4FAA-B6BF-329BF39FA1E2";
    /**
     * 写特征值
     */
    public static String characteristicWriteUUID = "F9168C5E-CEB2-4FAA-B6BF-329BF39FA1E2";

    /**
     * Written as the version byte of every outgoing frame.
     */
    public static final int VERSION = 0x01;

    public static int COMMAND_GET_DEV_INFO = 0x01;

    public static int COMMAND_SET_SERVER_ADRESS = 0x02;

    public static int COMMAND_DOWNLOAD_URL = 0x03;

    public static int COMMAND_SCAN_AP = 0x04;

    public static int COMMAND_CONNECT_AP = 0x05;

    public static int COMMAND_CONNECT_STATUS = 0x06;

    public static int COMMAND_NOTIFY_WIFI_STATUS = 0x07;

    public static int COMMAND_PRODUCT = 0x08;

    public static int COMMAND_SET_KEY = 0x09;

    public static int COMMAND_SET_FORM = 0x0a;


    /**
     * 打包: 55aa | version | msgId | commandId | 0x00 | bodyLength | body | checkSum
     */
    public static byte[] convertCommand2Data(int commandId, int msgId, byte[] body){
        byte[] header = ByteUtils.hexStr2Bytes("55aa");

        byte[] versionBytes = new byte[1];

        byte[] msgIdBytes = new byte[1];

        byte[] commandIdBytes = new byte[1];

        // Outgoing frames always carry 0 in the return field; parseResultValue reads the device's
        // value from the same position.
        byte[] retBytes = {0};

        byte[] bodyBytes = body;

        byte[] bodyLengthBytes = ByteUtils.getBytes2Int(body.length);

        byte[] checkBytes = new byte[1];

        versionBytes[0] = (byte) VERSION;

        msgIdBytes[0] = (byte) msgId;

        commandIdBytes[0] = (byte) commandId;



        // The checksum slot is counted in the total length now but is filled last, after summing
        // everything before it.
        int count = header.length+versionBytes.length+msgIdBytes.length+
                commandIdBytes.length+retBytes.length+bodyLengthBytes.length+bodyBytes.length+
                checkBytes.length;

        byte[] sendBytes = new byte[count];

        System.arraycopy(header,0,sendBytes,0,header.length);

        System.arraycopy(versionBytes,0,sendBytes,header.length,versionBytes.length);

        System.arraycopy(msgIdBytes,0,sendBytes,header.length+versionBytes.length,msgIdBytes.length);

        System.arraycopy(commandIdBytes,0,sendBytes,header.length+versionBytes.length+msgIdBytes.length,
                commandIdBytes.length);

        System.arraycopy(retBytes,0,sendBytes,header.length+versionBytes.length+msgIdBytes.length+
                commandIdBytes.length,retBytes.length);

        System.arraycopy(bodyLengthBytes,0,sendBytes,header.length+versionBytes.length+msgIdBytes.length+
                commandIdBytes.length+retBytes.length,bodyLengthBytes.length);

        System.arraycopy(bodyBytes,0,sendBytes,header.length+versionBytes.length+msgIdBytes.length+
                commandIdBytes.length+retBytes.length+bodyLengthBytes.length,bodyBytes.length);

        int checkSum = 0;

        // Sums signed bytes, so the total can be negative and checkSum%256 keeps that sign. The
        // cast to byte keeps only the low 8 bits, which match those of the unsigned sum: a total
        // of -10 is stored as 0xF6, the same byte as 246.
        for (int i = 0; i < sendBytes.length-1; i++) {
            checkSum += sendBytes[i];
        }

        checkBytes[0] = (byte) (checkSum%256);


        System.arraycopy(checkBytes,0,sendBytes,header.length+versionBytes.length+msgIdBytes.length+
                commandIdBytes.length+retBytes.length+bodyLengthBytes.length+bodyBytes.length,
                checkBytes.length);

        return sendBytes;
    }

    /**
     * Needs at least 9 bytes plus the declared body length; shorter input, including an empty
     * array, makes System.arraycopy throw.
     */
    public static CommandReaultBean parseResultValue(byte[] result){
        CommandReaultBean readerCommandResult = new CommandReaultBean();

        byte[] checkByte = new byte[1];

        System.arraycopy(result,result.length-1,checkByte,0,1);

        int countCheck = 0;

        // Both checksums are brought into 0..255 before comparing: a computed sum of -10 becomes
        // 246, and a received byte 0xF6, read as -10, also becomes 246.
        for (int i = 0; i < result.length-1; i++) {
            countCheck += result[i];
        }
        countCheck %=256;

        if (countCheck<0){
            countCheck = 256+countCheck;
        }

        int receivedCheck = checkByte[0];

        if (receivedCheck<0){
            receivedCheck = 256+receivedCheck;
        }

        // On a mismatch only pacekageError is set and every other field keeps its default, so
        // callers must check the flag first.
        if (receivedCheck != countCheck) {
            readerCommandResult.pacekageError = true;
            return readerCommandResult;
        }

        byte[] headerByte = new byte[2];

        byte[] versionByte = new byte[1];

        byte[] msgIdByte = new byte[1];

        byte[] commandIdByte = new byte[1];

        byte[] retTypeByte = new byte[1];

        byte[] bodyLengthByte = new byte[2];


        System.arraycopy(result,0,headerByte,0,2);

        System.arraycopy(result,2,versionByte,0,1);

        System.arraycopy(result,3,msgIdByte,0,1);

        System.arraycopy(result,4,commandIdByte,0,1);

        System.arraycopy(result,5,retTypeByte,0,1);

        // Offsets assumed here: header 0-1, version 2, msgId 3, command 4, return 5, body length
        // 6-7, body from 8.
        System.arraycopy(result,6,bodyLengthByte,0,2);

        // The body size comes from the length field, not from result.length, so bytes between the
        // body and the checksum are skipped but still counted in the checksum.
        int bodyLength = ByteUtils.byteToInt(bodyLengthByte);


        byte[] bodyByte = new byte[bodyLength];
        System.arraycopy(result,8,bodyByte,0,bodyByte.length);

        readerCommandResult.pacekageError = false;
        readerCommandResult.version = versionByte[0];
        readerCommandResult.msgId = msgIdByte[0];
        readerCommandResult.cmd = commandIdByte[0];
        readerCommandResult.ret = retTypeByte[0];
        readerCommandResult.dataLength = bodyLength;
        readerCommandResult.data = ByteUtils.toString(bodyByte);
        // version, msgId, cmd, ret and checkSum are taken from signed Java bytes, so values above
        // 127 appear negative.
        readerCommandResult.checkSum = checkByte[0];

        return readerCommandResult;
    }

    public static String stampToDate(Long timeStamp){
        String res;
        // Formats in the default time zone as 14 digits; a time of 09:05:03 makes the string end
        // in "090503".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(timeStamp);
        res = simpleDateFormat.format(date);
        return res;
    }

    public static String getWeekOfDate(Long dateMillis) {
        Date date = new Date(dateMillis);
        String[] weekDays = {"07", "01", "02", "03", "04", "05", "06"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so w is 0..6. Sunday maps to "07" and
        // Monday to Saturday map to "01" to "06".
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (w < 0)
            w = 0;

        return weekDays[w];
    }




}
