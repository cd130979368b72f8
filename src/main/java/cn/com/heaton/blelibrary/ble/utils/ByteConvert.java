/*
 * Converts between Java numbers and little-endian byte arrays and formats bytes as hex text. The
 * readers reverse a copy of the input and then read it most significant byte first, which reads
 * the tail of the input as little-endian.
 */
package cn.com.heaton.blelibrary.ble.utils;

import android.util.Log;

public class ByteConvert {

    /**
     * reverses the array and converts its first 4 bytes to an integer
     */
    public static int bytes2Int(  byte[] by){
        // Needs at least 4 bytes and uses only the last four: {01,02,03,04} gives 0x04030201.
        byte[] byteTemp = new byte[by.length];
        int p=0;
        for(int i = by.length-1;i>=0;--i){
            byteTemp[p]=by[i];
            p++;
        }

        int r = 0;

        for(int i=0;i<4;++i){
            r <<= 8;
            r |= (byteTemp[i] & 0x000000FF);
        }

        return r;

    }

    /**
     * reverses the array and converts its first 2 bytes to a short
     */
    public static short bytes2Short( byte[] by){
        // Needs at least 2 bytes and uses the last two: {0x34,0x12} gives 0x1234.
        byte[] byteTemp = new byte[by.length];
        int p=0;
        for(int i = by.length-1;i>=0;--i){
            byteTemp[p]=by[i];
            p++;
        }
        return (short) ((byteTemp[0] & 0x00FF) << 8 | (byteTemp[1] & 0x00FF));
    }

    /**
     * 打印字节
     */
    public static String printHexString( byte[] b,boolean reverse) {
        long start = System.currentTimeMillis();
        char[] data = "0123456789ABCDEF".toCharArray();
        String str = "";
        String hex = "";
        for (int i = 0; i < b.length; i++) {
            str+=data[(b[i] & 0xf0)>>4];
            str+=data[b[i] & 0x0f];
            if (reverse){
                str += '-';
                // In reverse mode each completed group of four bytes is appended in reversed
                // order, so 01020304 becomes "04030201"; bytes after the last full group are left
                // out of the result.
                if ((i+1)%4==0) {
                    String[] parts = str.trim().split("-");

                    for (int j = 0; j < parts.length; j++) {
                        str = parts[parts.length-j-1];
                        hex += str;
                    }
                    str = "";
                }
            }
        }
        if (!reverse) hex = str;

        Log.e("ddev", hex);
        return hex;
    }



    /**
     * 将int转为低字节在前，高字节在后的byte数组
     */
    public static byte[] intToByte(int n) {
        byte[] b = new byte[4];
        for(int i = 3,j=0; i >= 0; --i,++j){
            // For i=3 the shift is 0, so b[0] holds the lowest byte: 0x12345678 gives
            // {78,56,34,12}.
            b[j] = (byte) (n >> (24- i * 8));
        }

        return b;
    }

    /**
     * 将short转为低字节在前，高字节在后的byte数组
     */
    public static byte[] shortToByte(short n) {
        byte[] b = new byte[2];
        for(int i = 1,j=0; i >= 0; --i,++j){
            b[j] = (byte) (n >>> (1 - i) * 8 & 0xFF);
        }

        return b;
    }

    /**
     * 组合的整形转换为long型
     */
    public static long combineInt2Long(int high,int low){
        long value = 0L;
        try {

             // low is zero-padded to three digits, so (12, 5) gives 12005; a negative low cannot
             // be parsed, and 0 is returned instead.
             value = Long.parseLong(String.valueOf(high)+String.format("%03d",low));
        }catch (Exception e){

        }

        return value;
    }

    public static int oneByte(byte head){

        return head &0xff;
    }

}
