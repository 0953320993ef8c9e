// Part of the back-end replacement: the HTTP server (JDK only) that answers the app's APIService requests.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes each request by its path (the APIService path, e.g. "/getDetail") to the handler an area
 * class registered. Each area adds itself with one line in the constructor.
 */
public final class BackendServer {
    /** Answers one request with the response body (JSON text as the app reads it). */
    public interface Handler {
        String handle(Request r) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final FcmRelay relay = new FcmRelay();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        AuthApi.register(this);
        PlaceApi.register(this);
        HomeApi.register(this);
        FcmRelay.register(this);
        RideApi.register(this);
        DeliveryApi.register(this);
        PromoApi.register(this);
        OtherApi.register(this);
        TripApi.register(this);
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the back end on port " + port, e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Back end listening at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public FcmRelay relay() {
        return relay;
    }

    public Store store() {
        return store;
    }

    /** Routes a path such as "/getDetail" (exact, case-sensitive) to a handler. */
    public void register(String path, Handler handler) {
        routes.put(path.startsWith("/") ? path : "/" + path, handler);
    }

    /** The labels given to the app: labels.json plus the address and key of the place server (this server, under "place/"). */
    public Map<String, Object> labels() {
        Map<String, Object> labels = new LinkedHashMap<>(store.labels());
        labels.put("LBL_PLACE_API", url() + "place/");
        labels.put("LBL_PLACE_API_KEY", store.setting("placeApiKey"));
        return labels;
    }

    /**
     * The user the request is signed in as: the user of idField (or of the X-Member-Id header when
     * that field is empty) whose session token equals X-Session-Token; null otherwise.
     */
    public User sessionUser(Request r, String idField) {
        String id = idField == null || r.field(idField).isEmpty() ? r.memberId() : r.field(idField);
        User u = store.user(id);
        if (u == null || u.token.isEmpty() || !u.token.equals(r.token())) return null;
        return u;
    }

    /** {"Action":"1","message":message, extra key/value pairs...} */
    public static String ok(Object message, Object... extra) {
        Map<String, Object> reply = Json.obj("Action", "1", "message", message);
        reply.putAll(Json.obj(extra));
        return Json.write(reply);
    }

    /** {"Action":"0","message":label, extra key/value pairs...} */
    public static String fail(String label, Object... extra) {
        Map<String, Object> reply = Json.obj("Action", "0", "message", label);
        reply.putAll(Json.obj(extra));
        return Json.write(reply);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Request request = Request.from(exchange);
            System.out.println("[backend] " + request.describe());
            Handler handler = routes.get(request.path);
            if (handler == null) {
                status = 404;
                body = fail("NOT_FOUND");
            } else {
                synchronized (store) {
                    body = handler.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = fail("LBL_TRY_AGAIN_TXT");
        }
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        boolean page = body != null && body.startsWith("<");
        exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
