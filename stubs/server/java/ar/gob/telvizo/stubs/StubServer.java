// Stand-in server (stubs/): the tax agency's web servers, answering from stubs/server/data.
package ar.gob.telvizo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the tax agency's web servers, on the JDK's own HTTPS server. It answers every host
 * name that the hosts file (build/stub-tls.sh) points at this machine: a request for
 * https://HOST/PATH is served from the data file stubs/server/data/HOST/PATH, unless a route that
 * needs the request (a session, a form) is registered for it. Data roots added with
 * {@link #overlay(Path)} are searched first.
 */
public final class StubServer {

    /** A route that answers from the request and the data files. */
    public interface Route {
        void handle(HttpExchange exchange, StubServer server) throws IOException;
    }

    private static StubServer instance;

    private final HttpsServer server;
    private final List<Path> roots = new ArrayList<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private StubServer(int port) throws Exception {
        roots.add(Paths.get(System.getProperty("stub.data", "stubs/server/data")));
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts the server once per JVM on the HTTPS port (system property stub.port, else 443) of the
     * loopback address that the hosts file names (stub.address, else 127.0.0.1).
     */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer(Integer.getInteger("stub.port", 443));
                DocumentsService.register(instance);
                SignInService.register(instance);
                AccountService.register(instance);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    /** Serves the files under dir before the default data, until {@link #clearOverlays()}. */
    public synchronized void overlay(Path dir) {
        roots.add(0, dir);
    }

    public synchronized void clearOverlays() {
        while (roots.size() > 1) {
            roots.remove(0);
        }
    }

    /**
     * Registers a route for "HOST/PATH" (the path without its query). A key ending in "/" also
     * answers the paths one level below it that have no route of their own.
     */
    public synchronized void route(String hostAndPath, Route route) {
        routes.put(hostAndPath, route);
    }

    /** The data file for host/path in the first root that has it, or null. */
    public synchronized Path data(String hostAndPath) {
        for (Path root : roots) {
            Path file = root.resolve(hostAndPath).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                return file;
            }
        }
        return null;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String key = host + exchange.getRequestURI().getPath();
            Route route;
            synchronized (this) {
                route = routes.get(key);
                route = route != null ? route : routes.get(key.substring(0, key.lastIndexOf('/') + 1));
            }
            if (route != null) {
                route.handle(exchange, this);
                return;
            }
            Path file = data(key);
            if (file == null) {
                send(exchange, 404, "text/plain", ("not found: " + key).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(file), Files.readAllBytes(file));
            }
        } finally {
            exchange.close();
        }
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html") || name.endsWith(".aspx")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }
}
