package themesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the online themes server (http://themes.host.example/Onlinethemes/production/
 * icslauncher/), which can't be had here: a small static file server, JDK only. It serves the
 * files of a data folder: {@code <category>/onlinetheme.json}, {@code images/<name>} (also asked
 * as {@code images//<name>}) and {@code apks/<name>}, each with an ETag made from its content; a
 * request whose If-None-Match names that ETag is answered 304. Clients reach it as their HTTP
 * proxy (the JVM's http.proxyHost and http.proxyPort), so the app's URLs stay as they are.
 *
 * <p>Start: {@code java stubs/themesserver/ThemesServer.java [dataFolder] [port]} (defaults
 * {@code stubs/themes} and 8080).
 */
public class ThemesServer {
    static final String PREFIX = "/Onlinethemes/production/icslauncher/";

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/themes");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = start(data, port);
        System.out.println("Themes server on port " + server.getAddress().getPort()
                + ", serving " + data.getAbsolutePath());
    }

    /**
     * Starts serving the data folder on the loopback port; 0 takes a free one.
     */
    public static HttpServer start(final File data, int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = null;
        if (path.startsWith(PREFIX)) {
            String name = path.substring(PREFIX.length()).replaceAll("/+", "/");
            if (!name.contains("..")) {
                file = new File(data, name);
            }
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String etag = "\"" + digest(content) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/vnd.android.package-archive";
    }

    private static String digest(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 32);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
