package versionserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's update server (an outside service), on 127.0.0.1:8000; stubs/hosts maps its host
 * name update-server.example to this machine for the test JVM. GET /app/version compares the version asked
 * ("ver") with the newest version of the app ("apid") in stubs/versions.txt (or the file named by the system
 * property version.data) and answers {"code":0, "needUpdate", "desc", "newestVersion", "updatePath"}; an
 * unknown app gives {"code":1, "ErrCode":404}. The tests and LaunchApp start it with VersionServer.start().
 */
public final class VersionServer {

    private static HttpServer server;

    /** Starts the server once; a server already listening on the port (another test sandbox) is kept. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/app/version", VersionServer::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject json = new JSONObject();
        String[] app = find(query.get("apid"));
        String ver = query.get("ver");
        if (app == null) {
            json.put("code", 1);
            json.put("ErrCode", 404);
        } else {
            json.put("code", 0);
            json.put("needUpdate", compare(app[1], ver) > 0);
            json.put("newestVersion", app[1]);
            json.put("updatePath", app[2]);
            json.put("desc", app[3]);
        }
        byte[] body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The data line of the app: id, newest version, download address, notes (the rest of the line). */
    private static String[] find(String appId) throws IOException {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("version.data", "stubs/versions.txt")))) {
            String[] f = line.trim().split("\\s+", 4);
            if (f.length == 4 && !f[0].startsWith("#") && f[0].equals(appId)) return f;
        }
        return null;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
