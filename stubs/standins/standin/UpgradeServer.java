/*
 * Stand-in for the app's online upgrade server (Net / RequestInterface; the code's own address
 * is never called). A small HTTP server on 127.0.0.1 that answers from a folder:
 *
 *   <folder>/<deviceType>/right.bin          right earbud image
 *   <folder>/<deviceType>/left.bin           left earbud image
 *   <folder>/<deviceType>/version.properties rightVersion=<int>, leftVersion=<int>
 *
 * GET /upgrade/info?deviceType=X&gray=Y -> {"code":0,"msg":"","data":{"rightUrl","leftUrl",
 *     "rightVersion","leftVersion"}}; data is null when the folder has no <deviceType>.
 * GET /file/<deviceType>/<name>          -> the file's bytes (404 when missing).
 *
 * In-process: UpgradeServer.start(port or 0, folder) returns the base URL; stop(baseUrl) ends it.
 * Standalone: java stubs/standins/standin/UpgradeServer.java <port> <folder>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class UpgradeServer {
    private static final Map<String, HttpServer> sServers = new ConcurrentHashMap<>();
    private final File mFolder;

    private UpgradeServer(File folder) {
        mFolder = folder;
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) and returns its base URL http://127.0.0.1:<port>/. */
    public static String start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final UpgradeServer upgradeServer = new UpgradeServer(folder);
        server.createContext("/upgrade/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                upgradeServer.answerInfo(exchange);
            }
        });
        server.createContext("/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                upgradeServer.answerFile(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        sServers.put(baseUrl, server);
        return baseUrl;
    }

    public static void stop(String baseUrl) {
        HttpServer server = sServers.remove(baseUrl);
        if (server != null) {
            server.stop(0);
        }
    }

    private void answerInfo(HttpExchange exchange) throws IOException {
        String deviceType = queryValue(exchange.getRequestURI().getRawQuery(), "deviceType");
        File dir = deviceType == null ? null : new File(mFolder, deviceType);
        String data = "null";
        if (dir != null && new File(dir, "version.properties").isFile()) {
            Properties versions = new Properties();
            try (InputStream in = new FileInputStream(new File(dir, "version.properties"))) {
                versions.load(in);
            }
            String fileBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/file/" + deviceType + "/";
            data = "{\"rightUrl\":\"" + fileBase + "right.bin\",\"leftUrl\":\"" + fileBase + "left.bin\""
                    + ",\"rightVersion\":" + Integer.parseInt(versions.getProperty("rightVersion").trim())
                    + ",\"leftVersion\":" + Integer.parseInt(versions.getProperty("leftVersion").trim()) + "}";
        }
        byte[] body = ("{\"code\":0,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body);
    }

    private void answerFile(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        File file = parts.length == 4 ? new File(new File(mFolder, parts[2]), parts[3]) : null;
        if (file == null || parts[2].startsWith(".") || !file.isFile()) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryValue(String rawQuery, String name) throws IOException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: UpgradeServer <port> <folder>");
            System.exit(2);
        }
        String baseUrl = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("upgrade server on " + baseUrl + " serving " + new File(args[1]).getAbsolutePath());
    }
}
