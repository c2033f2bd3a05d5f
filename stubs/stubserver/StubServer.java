// Stand-in for the app's server (login, bookshelf, books, sync, uploads), which can't be had here:
// a small HTTP server on this machine's loopback address (the JDK's com.sun.net.httpserver does the
// HTTP). Each area of the app's API is a Routes class that registers its paths; the data they keep
// (users, tokens, books, annotations) lives in Store. Written from the app's callers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The port the app's default base URL (ApiUrls) points at. */
    public static final int PORT = 8765;

    /** One request as the routes see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String accessToken;
        public final String contentType;
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery();
            this.accessToken = exchange.getRequestHeaders().getFirst("accessToken");
            this.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The value of one query parameter, URL-decoded, or null. */
        public String param(String name) {
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (key.equals(name)) {
                    return eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /** A reply: status, content type and bytes. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the requests whose path matches. */
    public interface Route {
        /** Null when the path isn't this route's. */
        Reply handle(Request request) throws Exception;
    }

    private static StubServer running;

    public final Store store = new Store();
    /** Requests served so far, so a caller can tell whether the app sent anything. */
    public final java.util.concurrent.atomic.AtomicInteger requestCount = new java.util.concurrent.atomic.AtomicInteger();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        addRoute(new LoginRoutes(store));
        addRoute(new ReaderRoutes(store));
        addRoute(new PageRoutes(store));
        addRoute(new BookshelfRoutes(store));
        addRoute(new SyncRoutes(store));
        addRoute(new BookRoutes(store));
        http.start();
    }

    /** Starts the server on PORT once and returns it; later calls return the same one. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            try {
                running = new StubServer(PORT);
            } catch (java.net.BindException e) {
                // Another run on this machine holds the port: take a free one (tests point ApiUrls at it).
                running = new StubServer(0);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + (running == null ? PORT : running.http.getAddress().getPort()) + "/";
    }

    public synchronized void addRoute(Route route) {
        routes.add(route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        requestCount.incrementAndGet();
        try {
            Request request = new Request(exchange, readAll(exchange.getRequestBody()));
            reply = null;
            List<Route> current;
            synchronized (this) {
                current = new ArrayList<>(routes);
            }
            for (Route route : current) {
                reply = route.handle(request);
                if (reply != null) {
                    break;
                }
            }
            if (reply == null) {
                reply = Reply.notFound();
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
