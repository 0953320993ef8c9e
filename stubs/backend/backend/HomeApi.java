// Part of the back-end replacement: the home tabs' endpoints (banners, popup, ride history, bookings, profile).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Banners and the popup come from data files (banners.json, popups.json); history and bookings are
 * the "trips" and "bookings" rows of the signed-in user, newest first, in pages. (The notifications
 * tab and the support form use OtherApi's getListPushNotification, checkAllPushnotification and
 * sendContactQuery.)
 */
public final class HomeApi {
    static final int PAGE_SIZE = 10;

    private HomeApi() {
    }

    /** Public so a test can put the real handlers back after standing a failing one in. */
    public static void register(BackendServer server) {
        server.register("/getBanners", r -> getBanners(server, r));
        server.register("/checkPopup", r -> checkPopup(server, r));
        server.register("/getRideHistory", r -> getRideHistory(server, r));
        server.register("/checkBookings", r -> checkBookings(server, r));
        server.register("/updateUserProfileDetail", r -> updateUserProfileDetail(server, r));
    }

    /** The active banners for every region ("states" empty) and those for the region asked for. */
    private static String getBanners(BackendServer server, Request r) {
        String state = PlaceApi.fold(r.field("stateName").trim());
        List<Object> banners = server.store().table("banners").stream()
                .filter(b -> "Active".equals(b.get("eStatus")))
                .filter(b -> {
                    List<?> states = (List<?>) b.get("states");
                    return states == null || states.isEmpty()
                            || states.stream().anyMatch(s -> !state.isEmpty() && sameRegion(PlaceApi.fold(String.valueOf(s)), state));
                })
                .sorted(Comparator.comparingInt(b -> ((Number) b.get("iDisplayOrder")).intValue()))
                .collect(Collectors.toList());
        return banners.isEmpty() ? BackendServer.fail("LBL_NO_DATA_AVAIL") : BackendServer.ok(banners);
    }

    /** "Hồ Chí Minh" is the region the phone's geocoder may call "Thành phố Hồ Chí Minh". */
    private static boolean sameRegion(String a, String b) {
        return a.contains(b) || b.contains(a);
    }

    /** The active popup whose date window holds today; isActive "false" when there is none. */
    private static String checkPopup(BackendServer server, Request r) {
        if (server.sessionUser(r, "iUserId") == null) return BackendServer.fail("SESSION_OUT");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (Map<String, Object> popup : server.store().table("popups")) {
            if ("Active".equals(popup.get("eStatus"))
                    && String.valueOf(popup.get("dStartDate")).compareTo(today) <= 0
                    && String.valueOf(popup.get("dEndDate")).compareTo(today) >= 0) {
                return BackendServer.ok("", "isActive", "true", "popupMessage", popup.get("popupMessage"));
            }
        }
        return BackendServer.ok("", "isActive", "false", "popupMessage", "");
    }

    /**
     * The user's finished and cancelled trips of one type ("Ride" or "Deliver"), as the history rows
     * read them: the trip's record (TripApi.record: status, trip number, request date, rating, fare
     * rows) with the currency.
     */
    private static String getRideHistory(BackendServer server, Request r) {
        User u = server.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        String type = r.field("rideType").isEmpty() ? "Ride" : r.field("rideType");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> trip : server.store().table("trips")) {
            String status = String.valueOf(trip.get("vTripStatus"));
            if (!u.id.equals(String.valueOf(trip.get("iUserId"))) || !type.equalsIgnoreCase(String.valueOf(trip.get("eType")))
                    || !("Finished".equals(status) || "Cancelled".equals(status))) {
                continue;
            }
            Map<String, Object> row = TripApi.record(server.store(), trip);
            row.putIfAbsent("CurrencySymbol", Store.map(server.store().config().get("profile")).get("CurrencySymbol"));
            rows.add(row);
        }
        return page(rows, "tTripRequestDateOrig", r.field("page"));
    }

    /** The user's scheduled rides, newest booking date first, with the keys the booking rows read. */
    private static String checkBookings(BackendServer server, Request r) {
        User u = server.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> booking : server.store().table("bookings")) {
            if (!u.id.equals(String.valueOf(booking.get("iUserId")))) continue;
            Map<String, Object> row = new LinkedHashMap<>(booking);
            row.putIfAbsent("vBookingNo", booking.get("iCabBookingId"));
            row.putIfAbsent("eType", "Ride");
            rows.add(row);
        }
        return page(rows, "dBooking_dateOrig", r.field("page"));
    }

    /** One page (1-based; empty = 1) of the rows, newest first by the date key; NextPage "0" on the last. */
    private static String page(List<Map<String, Object>> rows, String dateKey, String pageText) {
        rows.sort(Comparator.comparing((Map<String, Object> row) -> String.valueOf(row.get(dateKey))).reversed());
        int page = pageText.isEmpty() ? 1 : Integer.parseInt(pageText);
        int from = (page - 1) * PAGE_SIZE;
        if (rows.isEmpty() || from >= rows.size()) return BackendServer.fail("LBL_NO_DATA_AVAIL");
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        return BackendServer.ok(new ArrayList<Object>(rows.subList(from, to)),
                "NextPage", to < rows.size() ? String.valueOf(page + 1) : "0");
    }

    /** Saves the names and email of the profile screen and answers with the whole profile. */
    private static String updateUserProfileDetail(BackendServer server, Request r) {
        User u = server.sessionUser(r, "iMemberId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        String email = r.field("vEmail").trim();
        if (r.field("vName").trim().isEmpty()) return BackendServer.fail("LBL_FEILD_REQUIRD_ERROR_TXT");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return BackendServer.fail("LBL_FEILD_EMAIL_ERROR_TXT");
        u.name = r.field("vName").trim();
        u.lastName = r.field("vLastName").trim();
        u.email = email;
        return BackendServer.ok(server.store().profile(u));
    }
}
