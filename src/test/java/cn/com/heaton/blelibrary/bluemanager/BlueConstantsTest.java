/*
 * Checks the frame layout written by convertCommand2Data: header 0x55 0xAA, version 1, message id,
 * command, two reserved or length bytes, body and a one-byte checksum. It also checks that
 * parseResultValue reads back every field of a packed frame and flags a frame whose checksum no
 * longer matches.
 */
package cn.com.heaton.blelibrary.bluemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.heaton.blelibrary.bluemanager.bean.CommandReaultBean;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class BlueConstantsTest {

    @Test
    public void packsHeaderVersionIdsLengthBodyAndChecksum() {
        byte[] frame = BlueConstants.convertCommand2Data(0x02, 5, "ab".getBytes());
        // 0x55 + 0xAA(-86) + 1 + 5 + 2 + 0 + 0 + 2 + 'a' + 'b' = 204
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 0x01, 0x05, 0x02, 0x00, 0x00, 0x02, 'a', 'b', (byte) 204}, frame);
        // An empty body leaves eight header bytes plus the checksum, 9 in all.
        assertEquals(9, BlueConstants.convertCommand2Data(0x01, 0, new byte[0]).length);
        // 300 is 0x012C, so the length is written high byte first: 0x01 at index 6 and 0x2C at
        // index 7.
        byte[] longBody = new byte[300];
        byte[] big = BlueConstants.convertCommand2Data(0x04, 1, longBody);
        assertEquals(0x01, big[6]);
        assertEquals(0x2C, big[7]);
    }

    @Test
    public void parsesWhatItPacksEvenWhenTheByteSumIsNegative() {
        // Non-ASCII characters encode to UTF-8 bytes that are negative as Java bytes, driving the
        // byte sum below zero; parsing must still agree with the checksum that was packed.
        String body = "{\"ssid\":\"Café 中文\"}";
        byte[] frame = BlueConstants.convertCommand2Data(0x06, 9, body.getBytes(StandardCharsets.UTF_8));
        CommandReaultBean bean = BlueConstants.parseResultValue(frame);
        assertFalse(bean.pacekageError);
        assertEquals(1, bean.version);
        assertEquals(9, bean.msgId);
        assertEquals(0x06, bean.cmd);
        assertEquals(0, bean.ret);
        assertEquals(body.getBytes(StandardCharsets.UTF_8).length, bean.dataLength);
        assertEquals(body, bean.data);
        // Cast to byte so that only the low eight bits of the parsed checksum are compared with
        // the frame's last byte.
        assertEquals(frame[frame.length - 1], (byte) bean.checkSum);
    }

    @Test
    public void aWrongChecksumMarksThePacketBad() {
        byte[] frame = BlueConstants.convertCommand2Data(0x01, 1, "x".getBytes());
        // Index 8 is the single body byte after the eight header bytes; changing it leaves the
        // stored checksum stale.
        frame[8] = 'y';
        assertTrue(BlueConstants.parseResultValue(frame).pacekageError);
    }
}
