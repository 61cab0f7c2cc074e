// Stand-in for the town server (play.townapp.example), which can't be had here: an HTTPS server on
// this machine, port 443, that registers devices and serves the town's messages from comunicats.xml.
// Its certificate comes from the javax.net.ssl.keyStore that the build writes.
package townserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class TownServer {

    public static HttpsServer start() throws Exception {
        Map<String, String> devices = new ConcurrentHashMap<>();  // token -> gcm_PK
        AtomicInteger lastKey = new AtomicInteger(100);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));

        // GET regId: the device's gcm_PK, a new one for a token not seen before;
        // POST oldregId, regId, gcm_PK, usu_pk: the device moves to its new token and keeps its gcm_PK
        server.createContext("/app_town/register_gcm.php", exchange -> {
            Map<String, String> params = params(exchange.getRequestMethod().equals("POST")
                    ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery());
            String regId = params.get("regId");
            if (regId == null || regId.isEmpty()) {
                send(exchange, 400, "error");
                return;
            }
            String key = params.containsKey("oldregId") ? devices.remove(params.get("oldregId")) : null;
            if (key != null) devices.put(regId, key);
            else key = devices.computeIfAbsent(regId, token -> String.valueOf(lastKey.incrementAndGet()));
            send(exchange, 200, key);
        });

        // The town's messages for a device that the server registered, none for any other
        server.createContext("/app_town/comunicats_xml.php", exchange -> {
            String gcm_PK = params(exchange.getRequestURI().getRawQuery()).get("gcm_PK");
            send(exchange, 200, devices.containsValue(gcm_PK)
                    ? Files.readString(Paths.get("stubs/server/comunicats.xml"))
                    : "<comunicats></comunicats>");
        });
        server.start();
        return server;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
