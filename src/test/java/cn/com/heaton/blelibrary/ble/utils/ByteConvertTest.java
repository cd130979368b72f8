/*
 * Checks ByteConvert: little-endian packing of int and short with round trips (negatives
 * included), hex printing with and without reordering, combineInt2Long, and reading a byte as
 * unsigned.
 */
package cn.com.heaton.blelibrary.ble.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteConvertTest {

    @Test
    public void littleEndianNumbersBothWays() {
        byte[] intBytes = ByteConvert.intToByte(0x12345678);
        // Least significant byte first: 0x12345678 becomes 78 56 34 12.
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, intBytes);
        assertEquals(0x12345678, ByteConvert.bytes2Int(intBytes));
        assertEquals(-2, ByteConvert.bytes2Int(ByteConvert.intToByte(-2)));

        byte[] shortBytes = ByteConvert.shortToByte((short) 0x1234);
        assertArrayEquals(new byte[]{0x34, 0x12}, shortBytes);
        assertEquals(0x1234, ByteConvert.bytes2Short(shortBytes));
        assertEquals((short) -300, ByteConvert.bytes2Short(ByteConvert.shortToByte((short) -300)));
    }

    @Test
    public void hexCombineAndUnsignedByte() {
        byte[] bytes = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};
        // With true, each group of four bytes is printed reversed; with false, the bytes print in
        // array order.
        assertEquals("78563412F0DEBC9A", ByteConvert.printHexString(bytes, true));
        assertEquals("123456789ABCDEF0", ByteConvert.printHexString(bytes, false));

        // The expected values match the second number written after the first and padded to at
        // least three digits: 12 and 5 give 12005, and 1 and 1234 give 11234.
        assertEquals(12005L, ByteConvert.combineInt2Long(12, 5));
        assertEquals(11234L, ByteConvert.combineInt2Long(1, 1234));
        // 0xFF read as unsigned is 255, not -1.
        assertEquals(255, ByteConvert.oneByte((byte) 0xFF));
    }
}
