// Part of the back-end replacement: one server per test JVM, its address handed to the app via "server.url".
package backend;

public final class TestServer {
    private static BackendServer server;

    private TestServer() {
    }

    /** Starts the server once per JVM on a free port and points api.ApiClient at it (system property server.url). */
    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("server.url", server.url());
        }
        return server;
    }
}
