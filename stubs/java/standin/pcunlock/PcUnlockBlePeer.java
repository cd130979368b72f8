// Stand-in for the PC-side unlock program's Bluetooth LE peer: a locked PC. It works out its answer
// from the JSON command the phone writes: only the unlock command ({"cmd":1,...}) that names this PC
// by its BLE name ("blename") unlocks it; anything else leaves it locked and is refused. It answers
// {"cmd":<the command's>,"result":<0 unlocked, 1 refused>}.
package standin.pcunlock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PcUnlockBlePeer {
    public static final String NAME = "PC-Unlock";
    public static final String ADDRESS = "00:11:22:DD:EE:FF";
    private static final int CMD_UNLOCK = 1;

    private boolean unlocked;

    public boolean isUnlocked() {
        return unlocked;
    }

    public List<byte[]> answer(byte[] command) {
        int cmd = -1;
        int result = 1;
        try {
            JsonObject json = JsonParser.parseString(new String(command, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement name = json.get("blename");
            cmd = json.has("cmd") ? json.get("cmd").getAsInt() : -1;
            if (cmd == CMD_UNLOCK && name != null && !name.isJsonNull() && NAME.equals(name.getAsString())) {
                unlocked = true;
                result = 0;
            }
        } catch (RuntimeException e) {
            // not a command it knows: refused
        }
        List<byte[]> answer = new ArrayList<>();
        answer.add(("{\"cmd\":" + cmd + ",\"result\":" + result + "}").getBytes(StandardCharsets.UTF_8));
        return answer;
    }
}
