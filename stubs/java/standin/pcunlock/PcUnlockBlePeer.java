// Stand-in for the PC-side unlock program's Bluetooth LE peer: it takes the phone's JSON command
// ({"cmd":1,...}) and answers {"cmd":<the same>,"result":<result>}; result 0 means the PC unlocked.
package standin.pcunlock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PcUnlockBlePeer {
    public static final String NAME = "PC-Unlock";
    public static final String ADDRESS = "00:11:22:DD:EE:FF";

    /** the result it answers with */
    public int result = 0;
    /** the last command written to it */
    public JsonObject lastCommand;

    public List<byte[]> answer(byte[] command) {
        lastCommand = JsonParser.parseString(new String(command, StandardCharsets.UTF_8)).getAsJsonObject();
        List<byte[]> answer = new ArrayList<>();
        answer.add(("{\"cmd\":" + lastCommand.get("cmd").getAsInt() + ",\"result\":" + result + "}").getBytes(StandardCharsets.UTF_8));
        return answer;
    }
}
