// Part of the back-end replacement: one server per test JVM, its address handed to the app via "server.url".
package backend;

public final class TestServer {
    private static BackendServer server;

    private TestServer() {
    }

    /**
     * Starts the server once per JVM (once per Robolectric sandbox: a test in another graphics mode
     * loads this class again) on a free port, and points api.ApiClient at it (system property
     * server.url), again on each call, since the property is shared by the sandboxes.
     */
    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("server.url", server.url());
        return server;
    }
}
