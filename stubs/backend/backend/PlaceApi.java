// Part of the back-end replacement: the place server (geocode, route, search) the app reaches at
// LBL_PLACE_API = <server>/place/. Places come from the gazetteer data file; routes are straight
// lines between the points, timed at a set speed for each mode.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Registers three handlers under /place/ that read the gazetteer table. Geocode returns at most
 * one result: the place nearest the given latitude and longitude, or else the first place whose
 * place_id matches or whose name or address contains the accent-folded address text. Search lists
 * the places matching a non-empty keyword, nearest the user first. Route makes one leg for each
 * pair of consecutive points, with the distance multiplied by ROAD_FACTOR and a polyline of only
 * the two endpoints.
 */
public final class PlaceApi {
    /** Street distance is longer than the straight line by about this much. */
    static final double ROAD_FACTOR = 1.3;

    private PlaceApi() {
    }

    static void register(BackendServer server) {
        server.register("/place/geocode", r -> geocode(server, r));
        server.register("/place/route", r -> route(r));
        server.register("/place/search", r -> search(server, r));
    }

    private static String geocode(BackendServer server, Request r) {
        List<Map<String, Object>> places = server.store().table("gazetteer");
        Map<String, Object> found = null;
        if (!r.query.getOrDefault("latitude", "").isEmpty()) {
            double lat = Double.parseDouble(r.query.get("latitude"));
            double lng = Double.parseDouble(r.query.get("longitude"));
            found = places.stream().min(Comparator.comparingDouble(p -> distanceKm(lat, lng, p))).orElse(null);
        } else {
            String id = r.query.getOrDefault("place_id", "");
            String address = r.query.getOrDefault("address", "");
            for (Map<String, Object> place : places) {
                if (id.equals(place.get("place_id")) || (!address.isEmpty() && matches(place, address))) {
                    found = place;
                    break;
                }
            }
        }
        List<Object> results = new ArrayList<>();
        if (found != null) {
            results.add(Json.obj("formatted_address", found.get("name") + ", " + found.get("address"),
                    "state_name", found.get("state"), "location_lat", found.get("lat"), "location_lon", found.get("lng")));
        }
        return Json.write(Json.obj("results", results));
    }

    private static String search(BackendServer server, Request r) {
        String keyword = r.query.getOrDefault("keyword", "").trim();
        double lat = number(r.query.get("user_lat"));
        double lng = number(r.query.get("user_lon"));
        List<Object> hits = server.store().table("gazetteer").stream()
                .filter(p -> !keyword.isEmpty() && matches(p, keyword))
                .sorted(Comparator.comparingDouble(p -> distanceKm(lat, lng, p)))
                .map(p -> Json.obj("description", p.get("address"), "main_text", p.get("name"), "place_id", p.get("place_id"),
                        "saved", false, "loc_lat", p.get("lat"), "loc_lng", p.get("lng")))
                .collect(Collectors.toList());
        return Json.write(Json.obj("status", 200, "places", hits));
    }

    /** One leg for each pair of points: start, the "lat,lon|lat,lon" waypoints, end. */
    private static String route(Request r) {
        List<double[]> points = new ArrayList<>();
        points.add(new double[]{number(r.query.get("start_lat")), number(r.query.get("start_lon"))});
        for (String waypoint : r.query.getOrDefault("waypoints", "").split("\\|")) {
            String[] parts = waypoint.split(",");
            if (parts.length == 2) {
                points.add(new double[]{number(parts[0]), number(parts[1])});
            }
        }
        points.add(new double[]{number(r.query.get("end_lat")), number(r.query.get("end_lon"))});
        double speedKmh = "bike".equals(r.query.get("mode")) ? 30 : 25;
        List<Object> legs = new ArrayList<>();
        for (int i = 1; i < points.size(); i++) {
            double[] a = points.get(i - 1);
            double[] b = points.get(i);
            double meters = distanceKm(a[0], a[1], b[0], b[1]) * 1000 * ROAD_FACTOR;
            long seconds = Math.round(meters / (speedKmh / 3.6));
            legs.add(Json.obj("distance", String.valueOf(Math.round(meters)), "duration", String.valueOf(seconds),
                    "extras", Json.obj("points", encodePolyline(a, b))));
        }
        return Json.write(Json.obj("routes", legs));
    }

    private static boolean matches(Map<String, Object> place, String text) {
        String needle = fold(text);
        return fold(String.valueOf(place.get("name"))).contains(needle) || fold(String.valueOf(place.get("address"))).contains(needle);
    }

    /** Lower case without Vietnamese accents, so "ben thanh" finds "Bến Thành". */
    static String fold(String text) {
        String plain = java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.ROOT);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    static double distanceKm(double lat, double lng, Map<String, Object> place) {
        return distanceKm(lat, lng, ((Number) place.get("lat")).doubleValue(), ((Number) place.get("lng")).doubleValue());
    }

    /** Great-circle distance. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The standard encoded-polyline text of the straight line a→b. */
    static String encodePolyline(double[] a, double[] b) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : new double[][]{a, b}) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
