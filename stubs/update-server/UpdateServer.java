// Stand-in for the update server (an outside server that can't be had here). It serves
// /qualevio/get_link?app_id=... from a folder of APK files named <app_id>-<version>.apk: the highest
// version for that app id as {"download_link": ..., "version": ...}, or {} when there is none; the
// link serves the file. It speaks HTTPS as updates.example with the key in target/update-server.p12
// (the build makes it; the device trusts it). The app reaches it as an HTTPS proxy
// (https.proxyHost/https.proxyPort): each CONNECT is tunnelled to the HTTPS server.
// Start from the project folder after a build: java stubs/update-server/UpdateServer.java DIR PORT
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        ServerSocket proxy = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("update server on 127.0.0.1:" + proxy.getLocalPort() + " serving " + args[0]);
    }

    /** Starts the HTTPS server and the proxy on port; closing the returned proxy stops both. */
    public static ServerSocket start(File dir, int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try (InputStream keys = new FileInputStream("target/update-server.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(keys, "device".toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, "device".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext("/", exchange -> {
            try {
                handle(dir, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    // Skips the CONNECT request's head, up to the empty line.
                    InputStream in = client.getInputStream();
                    for (int ends = 0, c; ends < 4 && (c = in.read()) >= 0; ) {
                        ends = c == '\r' || c == '\n' ? ends + 1 : 0;
                    }
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                    pump(client, target);
                    pump(target, client);
                }
            } catch (IOException closed) {
                server.stop(0);
            }
        }, "update-server-proxy");
        accept.setDaemon(true);
        accept.start();
        return proxy;
    }

    static void pump(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException ended) {
                // the other side has closed
            }
        }, "update-server-pump");
        thread.setDaemon(true);
        thread.start();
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
                    : "{\"download_link\": \"https://" + host + "/qualevio/apk/" + appId + "-" + best + ".apk\", \"version\": \"" + best + "\"}";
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
