// Stand-in for the update server (an outside server that can't be had here). It serves
// /qualevio/get_link?app_id=... from a folder of APK files named <app_id>-<version>.apk: the highest
// version for that app id as {"download_link": ..., "version": ...}, or {} when there is none; the
// link serves the file. The app reaches it as an HTTP proxy (http.proxyHost/http.proxyPort), so the
// request URIs are absolute. Start: java stubs/update-server/UpdateServer.java DIR PORT
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("update server on 127.0.0.1:" + server.getAddress().getPort() + " serving " + args[0]);
    }

    public static HttpServer start(File dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(dir, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static void handle(File dir, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/get_link")) {
            String appId = query(exchange.getRequestURI().getRawQuery(), "app_id");
            String best = null;
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                if (appId != null && name.startsWith(appId + "-") && name.endsWith(".apk")) {
                    String version = name.substring(appId.length() + 1, name.length() - 4);
                    if (best == null || compare(version, best) > 0) {
                        best = version;
                    }
                }
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String body = best == null ? "{}"
                    : "{\"download_link\": \"http://" + host + "/qualevio/apk/" + appId + "-" + best + ".apk\", \"version\": \"" + best + "\"}";
            send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/qualevio/apk/") && file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String query(String rawQuery, String name) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Compares dotted versions part by part as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
