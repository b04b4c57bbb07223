/*
 * Stand-in for the app's config server and its stream panel, which can't be had here: a small HTTP
 * server on this machine, run in-process by the tests and the start, serving the data of
 * stubs/data (config.json, panel.json) or what a test puts in its place.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    private static final String[] ACCOUNT_FIELDS = {"username", "password", "status", "exp_date", "is_trial",
            "active_cons", "created_at", "max_connections", "allowed_output_formats"};

    /** The Authorization header the config address asks for. */
    public String authorization;
    /** The config handed out as DATA[0]. */
    public JSONObject config;
    /** The panel's accounts and its channels and movies, in the order they are listed. */
    public JSONArray accounts, channels;
    private final HttpServer server;
    private final int port;

    /** Listens on this machine at the port of apiPath, the app's config address, with the data of dataDir. */
    public static StubServer start(String apiPath, File dataDir) throws IOException, JSONException {
        return new StubServer(URI.create(apiPath), dataDir);
    }

    private StubServer(URI apiPath, File dataDir) throws IOException, JSONException {
        JSONObject configData = new JSONObject(read(new File(dataDir, "config.json")));
        JSONObject panelData = new JSONObject(read(new File(dataDir, "panel.json")));
        authorization = configData.getString("authorization");
        config = configData.getJSONObject("config");
        accounts = panelData.getJSONArray("accounts");
        channels = panelData.getJSONArray("channels");
        port = apiPath.getPort();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(apiPath.getPath(), exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "");
                return;
            }
            try {
                String json = new JSONObject().put("DATA", new JSONArray().put(config)).toString();
                StringBuilder payload = new StringBuilder(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
                // One filler character at index 2, which the app takes out before decoding.
                payload.insert(2, 'x');
                send(exchange, 200, payload.toString());
            } catch (JSONException e) {
                send(exchange, 500, e.toString());
            }
        });
        server.createContext("/panel_api.php", exchange -> {
            try {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                if (!"live".equals(query.get("mode"))) {
                    send(exchange, 404, "");
                } else {
                    send(exchange, 200, panel(query.get("username"), query.get("password")).toString());
                }
            } catch (JSONException e) {
                send(exchange, 500, e.toString());
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The panel's answer: auth 0 for credentials of no account, else the account, this server and the channels. */
    private JSONObject panel(String username, String password) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("username").equals(username) && account.getString("password").equals(password)) {
                JSONObject userInfo = new JSONObject().put("auth", 1);
                for (String field : ACCOUNT_FIELDS) {
                    userInfo.put(field, account.opt(field));
                }
                JSONObject available = new JSONObject();
                for (int c = 0; c < channels.length(); c++) {
                    available.put(String.valueOf(c), channels.get(c));
                }
                return new JSONObject().put("user_info", userInfo)
                        .put("server_info", new JSONObject().put("url", "localhost").put("port", String.valueOf(port)))
                        .put("available_channels", available);
            }
        }
        return new JSONObject().put("user_info", new JSONObject().put("auth", 0));
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
