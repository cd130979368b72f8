// Stand-in for a Wi-Fi disk's Bluetooth LE side (its firmware): it takes each command frame
// written to it (55aa | version | msgId | cmd | ret | length(2) | body | checksum) and answers
// with a reply frame carrying the same msgId and cmd, split into notifications of at most 20
// bytes whose last one is the 1-byte checksum. After it joins a network it pushes a Wi-Fi
// status notice (cmd 0x07).
package standin.wifidisk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WifiDiskBlePeer {
    public static final String NAME = "WiFiDisk-BLE";
    public static final String ADDRESS = "00:11:22:AA:BB:CC";

    /** networks the disk sees: SSID to password */
    public final Map<String, String> networks = new LinkedHashMap<>();
    public String serverAddress;
    public String otaUrl;
    public String key;
    public String form;
    public int wifiStatus;

    public WifiDiskBlePeer() {
        networks.put("Home", "12345678");
        networks.put("Office", "abcdefgh");
    }

    /** The notifications answering one written frame; none for a frame it cannot read. */
    public List<byte[]> answer(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        if (frame.length < 9 || frame[0] != 0x55 || frame[1] != (byte) 0xAA || (byte) sum != frame[frame.length - 1]) {
            return new ArrayList<>();
        }
        int msgId = frame[3];
        int cmd = frame[4];
        int length = (frame[6] & 0xFF) << 8 | (frame[7] & 0xFF);
        String body = new String(frame, 8, length, StandardCharsets.UTF_8);
        List<byte[]> out = new ArrayList<>();
        switch (cmd) {
            case 0x01:
                out.addAll(split(frame(msgId, cmd, 0, "{\"name\":\"" + NAME + "\",\"sn\":\"WD0001\",\"version\":\"1.0.2\",\"mac\":\"" + ADDRESS + "\"}")));
                break;
            case 0x02:
                serverAddress = body;
                out.addAll(split(frame(msgId, cmd, body.isEmpty() ? 1 : 0, "")));
                break;
            case 0x03:
                otaUrl = body;
                out.addAll(split(frame(msgId, cmd, body.isEmpty() ? 1 : 0, "")));
                break;
            case 0x04:
                StringBuilder list = new StringBuilder("[");
                int rssi = -40;
                for (String ssid : networks.keySet()) {
                    list.append(list.length() > 1 ? "," : "").append("{\"ssid\":\"").append(ssid).append("\",\"rssi\":").append(rssi).append('}');
                    rssi -= 15;
                }
                out.addAll(split(frame(msgId, cmd, 0, list.append(']').toString())));
                break;
            case 0x05:
                // body: {"ssid":"...","password":"..."}
                String ssid = field(body, "ssid");
                boolean joined = ssid != null && field(body, "password") != null && field(body, "password").equals(networks.get(ssid));
                out.addAll(split(frame(msgId, cmd, joined ? 0 : 1, "")));
                if (joined) {
                    wifiStatus = 1;
                    out.addAll(split(frame(0, 0x07, 0, "{\"wifi_st\":1}")));
                }
                break;
            case 0x06:
                out.addAll(split(frame(msgId, cmd, 0, "{\"wifi_st\":" + wifiStatus + "}")));
                break;
            case 0x09:
                key = body;
                out.addAll(split(frame(msgId, cmd, 0, "")));
                break;
            case 0x0a:
                form = body;
                out.addAll(split(frame(msgId, cmd, 0, "")));
                break;
            default:
                break;
        }
        return out;
    }

    private static String field(String json, String name) {
        String start = "\"" + name + "\":\"";
        int at = json.indexOf(start);
        return at < 0 ? null : json.substring(at + start.length(), json.indexOf('"', at + start.length()));
    }

    private static byte[] frame(int msgId, int cmd, int ret, String body) {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[9 + data.length];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = 0x01;
        frame[3] = (byte) msgId;
        frame[4] = (byte) cmd;
        frame[5] = (byte) ret;
        frame[6] = (byte) (data.length >> 8);
        frame[7] = (byte) data.length;
        System.arraycopy(data, 0, frame, 8, data.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /** Pieces of up to 20 bytes (none of 1 byte) for all but the checksum, then the checksum alone. */
    private static List<byte[]> split(byte[] frame) {
        List<byte[]> pieces = new ArrayList<>();
        int end = frame.length - 1;
        for (int at = 0; at < end; ) {
            int size = Math.min(20, end - at);
            if (end - at - size == 1) {
                size--;
            }
            byte[] piece = new byte[size];
            System.arraycopy(frame, at, piece, 0, size);
            pieces.add(piece);
            at += size;
        }
        pieces.add(new byte[]{frame[end]});
        return pieces;
    }
}
