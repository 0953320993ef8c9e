// Part of the back-end replacement: the Firebase-messaging relay. It keeps the pushes sent to each
// device (POST /fcm/send with {"to": token, "data": {...}}, the shape of the app's FcmAPIService,
// or send() from the server's own code) until the host hands them to the app, as Firebase would.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FcmRelay {
    private final Map<String, List<Map<String, String>>> queued = new HashMap<>();

    static void register(BackendServer server) {
        server.register("/fcm/send", r -> {
            Map<String, Object> message = Json.parseObject(r.bodyText());
            Map<String, String> data = new LinkedHashMap<>();
            Store.map(message.get("data")).forEach((k, v) -> data.put(k, String.valueOf(v)));
            server.relay().send(String.valueOf(message.get("to")), data);
            return Json.write(Json.obj("success", 1, "failure", 0));
        });
    }

    public synchronized void send(String deviceToken, Map<String, String> data) {
        if (deviceToken == null || deviceToken.isEmpty()) {
            return;
        }
        System.out.println("[backend] push to device " + deviceToken.substring(0, Math.min(8, deviceToken.length())) + "…: " + data);
        queued.computeIfAbsent(deviceToken, k -> new ArrayList<>()).add(data);
    }

    /** The pushes waiting for the device, oldest first; they are handed over once. */
    public synchronized List<Map<String, String>> take(String deviceToken) {
        List<Map<String, String>> waiting = queued.remove(deviceToken);
        return waiting == null ? new ArrayList<>() : waiting;
    }
}
