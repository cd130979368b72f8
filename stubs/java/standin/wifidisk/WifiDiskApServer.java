// Stand-in for a Wi-Fi disk's access-point web server: /appinfoset (POST the app's user id and
// server), /devinfoget, /wifilist and /wifiinfoset (POST an SSID and password; 401 when the disk
// cannot join it). It listens on this machine at a free port.
package standin.wifidisk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class WifiDiskApServer {
    /** networks the disk sees: SSID to password */
    public final Map<String, String> networks = new LinkedHashMap<>();
    public String userID;
    public String api;
    public String joinedSsid;
    private HttpServer mServer;

    public WifiDiskApServer() {
        networks.put("Home", "12345678");
        networks.put("Office", "abcdefgh");
    }

    /** Starts listening and returns its address as host:port. */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonObject in = post ? new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class) : null;
        int code = 200;
        String out = "{}";
        if (post && path.equals("/appinfoset")) {
            userID = in.has("userID") ? in.get("userID").getAsString() : null;
            api = in.has("api") ? in.get("api").getAsString() : null;
            code = userID == null ? 400 : 200;
        } else if (!post && path.equals("/devinfoget")) {
            JsonObject info = new JsonObject();
            info.addProperty("name", "WiFiDisk");
            info.addProperty("sn", "WD0001");
            info.addProperty("version", "1.0.2");
            info.addProperty("userID", userID);
            out = info.toString();
        } else if (!post && path.equals("/wifilist")) {
            StringBuilder list = new StringBuilder("{\"list\":[");
            int rssi = -40;
            for (String ssid : networks.keySet()) {
                list.append(rssi < -40 ? "," : "").append("{\"SSID\":\"").append(ssid).append("\",\"rssi\":").append(rssi).append('}');
                rssi -= 15;
            }
            out = list.append("]}").toString();
        } else if (post && path.equals("/wifiinfoset")) {
            String ssid = in.has("SSID") ? in.get("SSID").getAsString() : null;
            String password = in.has("password") ? in.get("password").getAsString() : null;
            if (ssid != null && password != null && password.equals(networks.get(ssid))) {
                joinedSsid = ssid;
            } else {
                code = 401;
            }
        } else {
            code = 404;
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
