// Part of the back-end replacement: hands a requested trip to the nearest free driver of its vehicle type.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The drivers are the rows of the "drivers" table (stubs/data/drivers.json); their phones are a
 * plain stand-in that accepts every request it is offered, at once. Used by the ride requests
 * (sendRequestToDrivers) and the delivery requests (requestToDrivers).
 */
public final class Dispatcher {
    private Dispatcher() {
    }

    /** offer(server, trip, "") : any driver of the trip's type may take it. */
    public static Map<String, Object> offer(BackendServer server, Map<String, Object> trip) {
        return offer(server, trip, "");
    }

    /**
     * Offers a "trips" row (iUserId, iVehicleTypeId, eType, tStartLat, tStartLong) to the free driver
     * of its vehicle type nearest to the pickup, among the comma-separated candidateIds when given.
     * That driver accepts: the trip becomes "Active" with its iDriverId, the driver busy, and the
     * user's device gets the "CabRequestAccepted" push. Returns the driver's row, or null when no
     * such driver is free; when candidates were named and all of them are busy, the device gets the
     * "CabRequestedDriversBusy" push instead.
     */
    public static Map<String, Object> offer(BackendServer server, Map<String, Object> trip, String candidateIds) {
        String ids = candidateIds == null ? "" : "," + candidateIds.replace(" ", "") + ",";
        double lat = number(trip.get("tStartLat"));
        double lng = number(trip.get("tStartLong"));
        Map<String, Object> nearest = null;
        boolean someBusy = false;
        for (Map<String, Object> driver : server.store().table("drivers")) {
            boolean named = ids.length() <= 2 || ids.contains("," + driver.get("iDriverId") + ",");
            if (!named || !String.valueOf(driver.get("iVehicleTypeId")).equals(String.valueOf(trip.get("iVehicleTypeId")))) {
                continue;
            }
            if (isBusy(driver)) {
                someBusy = true;
            } else if (nearest == null || distanceKm(driver, lat, lng) < distanceKm(nearest, lat, lng)) {
                nearest = driver;
            }
        }
        User user = server.store().user(String.valueOf(trip.get("iUserId")));
        String deviceToken = user == null ? "" : user.deviceToken;
        if (nearest == null) {
            if (someBusy && ids.length() > 2) {
                push(server, deviceToken, Json.obj("Message", "CabRequestedDriversBusy", "iTripId", trip.get("iTripId")));
            }
            return null;
        }
        nearest.put("busy", true);
        trip.put("iDriverId", String.valueOf(nearest.get("iDriverId")));
        trip.put("vTripStatus", "Active");
        push(server, deviceToken, Json.obj("Message", "CabRequestAccepted", "iDriverId", trip.get("iDriverId"),
                "iTripId", trip.get("iTripId"), "eType", trip.get("eType"), "iUserId", trip.get("iUserId")));
        return nearest;
    }

    /** Makes the driver free again (a trip ended or was cancelled). */
    public static void release(BackendServer server, String driverId) {
        Map<String, Object> driver = server.store().row("drivers", "iDriverId", String.valueOf(driverId));
        if (driver != null) {
            driver.put("busy", false);
        }
    }

    public static boolean isBusy(Map<String, Object> driver) {
        return Boolean.TRUE.equals(driver.get("busy")) || "true".equals(String.valueOf(driver.get("busy")));
    }

    /** Straight-line distance from a driver to a point. */
    public static double distanceKm(Map<String, Object> driver, double lat, double lng) {
        return PlaceApi.distanceKm(number(driver.get("vLatitude")), number(driver.get("vLongitude")), lat, lng);
    }

    /** A trip's or driver's coordinate or amount, stored as a number or as text; 0 when absent. */
    public static double number(Object value) {
        try {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A push in the shape MyFirebaseMessagingService reads: the payload as JSON text under "message". */
    static void push(BackendServer server, String deviceToken, Map<String, Object> payload) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("message", Json.write(payload));
        server.relay().send(deviceToken, data);
    }
}
