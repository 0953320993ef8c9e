// Part of the back-end replacement: emergency contacts, the notification inbox, limousine seats and
// scheduled bookings, the user's vehicles for the tow truck, countries, FAQ and contact queries.
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

public final class OtherApi {
    static final int MAX_EMERGENCY_CONTACTS = 5;
    static final int LIMO_SEATS = 9;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private OtherApi() {
    }

    public static void register(BackendServer server) {
        server.register("/loadEmergencyContacts", r -> loadEmergencyContacts(server, r));
        server.register("/addEmergencyContacts", r -> addEmergencyContact(server, r));
        server.register("/deleteEmergencyContacts", r -> deleteEmergencyContact(server, r));
        server.register("/getListPushNotification", r -> listNotifications(server, r));
        server.register("/getPushNotificationDetail", r -> notificationDetail(server, r));
        server.register("/checkAllPushnotification", r -> markAllNotificationsRead(server, r));
        server.register("/loadTimeLimo", r -> loadTimeLimo(server, r));
        server.register("/displayuservehicles", r -> userVehicles(server, r));
        server.register("/getUserVehicleDetails", r -> vehicleCatalog(server));
        server.register("/UpdateUserVehicleDetails", r -> addUserVehicle(server, r));
        server.register("/countryList", r -> countryList(server));
        server.register("/getFAQ", r -> BackendServer.ok(server.store().table("faq")));
        server.register("/sendContactQuery", r -> sendContactQuery(server, r));
    }

    // ---- emergency contacts (table emergency_contacts: iEmergencyId, iUserId, vName, vPhone) ----

    private static List<Map<String, Object>> contactsOf(Store store, User u) {
        return store.table("emergency_contacts").stream()
                .filter(c -> u.id.equals(c.get("iUserId"))).collect(Collectors.toList());
    }

    private static String loadEmergencyContacts(BackendServer server, Request r) {
        User u = server.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        List<Map<String, Object>> contacts = contactsOf(server.store(), u);
        return contacts.isEmpty() ? BackendServer.fail("LBL_NO_EME_CONTACT_FOUND") : BackendServer.ok(contacts);
    }

    /** At most five contacts per user, each phone once. */
    private static String addEmergencyContact(BackendServer server, Request r) {
        User u = server.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        String phone = Store.normalizePhone(r.field("Phone"));
        if (phone.isEmpty()) return BackendServer.fail("LBL_FEILD_REQUIRD_ERROR_TXT");
        List<Map<String, Object>> contacts = contactsOf(server.store(), u);
        if (contacts.size() >= MAX_EMERGENCY_CONTACTS) return BackendServer.fail("LBL_EME_CONTACT_LIMIT");
        for (Map<String, Object> c : contacts) {
            if (phone.equals(c.get("vPhone"))) return BackendServer.fail("LBL_EME_CONTACT_EXIST");
        }
        String name = r.field("vName").trim();
        server.store().table("emergency_contacts").add(new LinkedHashMap<>(Json.obj(
                "iEmergencyId", server.store().nextId("emergency_contacts"), "iUserId", u.id,
                "vName", name.isEmpty() ? phone : name, "vPhone", phone)));
        return BackendServer.ok("LBL_EME_CONTACT_ADDED");
    }

    private static String deleteEmergencyContact(BackendServer server, Request r) {
        User u = server.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        boolean removed = server.store().table("emergency_contacts").removeIf(c ->
                u.id.equals(c.get("iUserId")) && r.field("iEmergencyId").equals(c.get("iEmergencyId")));
        return removed ? BackendServer.ok("LBL_EME_CONTACT_DELETED") : BackendServer.fail("LBL_TRY_AGAIN_TXT");
    }

    // ---- notifications (iUserId "0" = every passenger; reads kept per user in notification_reads) ----

    private static List<Map<String, Object>> notificationsOf(Store store, User u) {
        Comparator<Map<String, Object>> newestFirst = Comparator
                .comparing((Map<String, Object> n) -> String.valueOf(n.get("dDateTime")))
                .thenComparingLong(n -> Long.parseLong(String.valueOf(n.get("iPushnotificationId"))))
                .reversed();
        return store.table("notifications").stream()
                .filter(n -> "0".equals(n.get("iUserId")) || u.id.equals(n.get("iUserId")))
                .sorted(newestFirst).collect(Collectors.toList());
    }

    private static boolean isRead(Store store, User u, Object notificationId) {
        for (Map<String, Object> read : store.table("notification_reads")) {
            if (u.id.equals(read.get("iUserId")) && String.valueOf(notificationId).equals(read.get("iPushnotificationId"))) return true;
        }
        return false;
    }

    private static void markRead(Store store, User u, Object notificationId) {
        if (!isRead(store, u, notificationId)) {
            store.table("notification_reads").add(new LinkedHashMap<>(Json.obj(
                    "iUserId", u.id, "iPushnotificationId", String.valueOf(notificationId))));
        }
    }

    private static Map<String, Object> withReadState(Store store, User u, Map<String, Object> n) {
        Map<String, Object> row = new LinkedHashMap<>(n);
        row.put("isRead", isRead(store, u, n.get("iPushnotificationId")) ? "true" : "false");
        return row;
    }

    /** One page (page counts from 0) of the user's notifications, newest first; a page past the end answers Action 0. */
    private static String listNotifications(BackendServer server, Request r) {
        User u = server.sessionUser(r, null);
        if (u == null) return BackendServer.fail("SESSION_OUT");
        int page = Math.max(0, parseInt(r.field("page"), 0));
        int size = Math.max(1, parseInt(r.field("page_size"), 10));
        List<Map<String, Object>> all = notificationsOf(server.store(), u);
        List<Object> rows = new ArrayList<>();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            rows.add(withReadState(server.store(), u, all.get(i)));
        }
        if (rows.isEmpty()) return BackendServer.fail("LBL_NO_NOTIFICATION");
        return BackendServer.ok(rows, "NextPage", (page + 1) * size < all.size() ? String.valueOf(page + 1) : "0");
    }

    private static String notificationDetail(BackendServer server, Request r) {
        User u = server.sessionUser(r, null);
        if (u == null) return BackendServer.fail("SESSION_OUT");
        for (Map<String, Object> n : notificationsOf(server.store(), u)) {
            if (r.field("iPushnotificationId").equals(n.get("iPushnotificationId"))) {
                markRead(server.store(), u, n.get("iPushnotificationId"));
                return BackendServer.ok(withReadState(server.store(), u, n));
            }
        }
        return BackendServer.fail("LBL_NO_NOTIFICATION");
    }

    private static String markAllNotificationsRead(BackendServer server, Request r) {
        User u = server.sessionUser(r, null);
        if (u == null) return BackendServer.fail("SESSION_OUT");
        for (Map<String, Object> n : notificationsOf(server.store(), u)) markRead(server.store(), u, n.get("iPushnotificationId"));
        return BackendServer.ok("");
    }

    // ---- limousine slots and scheduled bookings (table bookings) ----

    /** "2025-5-7" or "2025-05-07" as "2025-05-07"; null when it is not a date. */
    private static String isoDate(String date) {
        String[] parts = date.trim().split("-");
        if (parts.length != 3) return null;
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Seat number (1-9) → id of the user who booked it, over the limousine bookings of one date and slot. */
    private static Map<Integer, String> bookedSeats(Store store, String date, String slotTitle) {
        Map<Integer, String> booked = new TreeMap<>();
        for (Map<String, Object> b : store.table("bookings")) {
            if (date.equals(b.get("dLimoDate")) && slotTitle.equals(b.get("vLimoTime")) && !"Cancel".equals(b.get("eStatus"))) {
                for (Object seat : (List<?>) b.get("seats")) booked.put(Integer.parseInt(String.valueOf(seat)), String.valueOf(b.get("iUserId")));
            }
        }
        return booked;
    }

    /** The day's slots: each seat holds 0 when free, else the booking user's id, and iRemainAmount counts the free ones. */
    private static String loadTimeLimo(BackendServer server, Request r) {
        String date = isoDate(r.field("date"));
        if (date == null) return BackendServer.fail("LBL_TRY_AGAIN_TXT");
        List<Object> slots = new ArrayList<>();
        for (Map<String, Object> slot : server.store().table("limo_times")) {
            String title = String.valueOf(slot.get("vTitle"));
            Map<Integer, String> booked = bookedSeats(server.store(), date, title);
            Map<String, Object> row = Json.obj("idTime", slot.get("idTime"), "vTitle", title,
                    "iRemainAmount", String.valueOf(LIMO_SEATS - booked.size()));
            for (int seat = 1; seat <= LIMO_SEATS; seat++) row.put("seat" + seat, booked.getOrDefault(seat, "0"));
            slots.add(row);
        }
        return Json.write(Json.obj("Action", "1", "timeLimoArrList", slots));
    }

    /**
     * A scheduled booking. With a slot (vTitle) and a date it is a limousine ticket for the seats
     * sent as iSeat1..iSeat9, and the answer's message is the text the seat screen shows; without,
     * it is a ride (or delivery) booked for scheduleDate, answered with a label key.
     */
    static String scheduleARide(BackendServer server, Request r) {
        Store store = server.store();
        User u = server.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> booking = Json.obj("iCabBookingId", store.nextId("bookings"), "iUserId", u.id,
                "eType", r.field("eType").isEmpty() ? "Ride" : r.field("eType"), "tripType", r.field("tripType"),
                "eStatus", "Pending", "vSourceAddresss", r.field("pickUpLocAdd"),
                "vSourceLatitude", r.field("pickUpLatitude"), "vSourceLongitude", r.field("pickUpLongitude"),
                "tDestAddress", r.field("destLocAdd"), "vDestLatitude", r.field("destLatitude"),
                "vDestLongitude", r.field("destLongitude"), "dBooking_dateOrig", r.field("scheduleDate"),
                "iVehicleTypeId", r.field("iVehicleTypeId"), "vTimeZone", r.field("TimeZone"),
                "vCouponCode", r.field("PromoCode"), "tNoteToDriver", r.field("noteToDriver"),
                "dAddedDate", LocalDateTime.now().format(DATE_TIME));
        booking.put("vBookingNo", String.valueOf(100000 + Long.parseLong(String.valueOf(booking.get("iCabBookingId")))));

        if (r.field("vTitle").isEmpty()) {
            if (r.field("pickUpLocAdd").isEmpty() || r.field("scheduleDate").isEmpty()) return BackendServer.fail("LBL_TRY_AGAIN_TXT");
            for (String key : new String[]{"iPackageTypeId", "vReceiverName", "vReceiverMobile", "tPickUpIns", "tDeliveryIns", "tPackageDetails"}) {
                if (!r.field(key).isEmpty()) booking.put(key, r.field(key));
            }
            store.table("bookings").add(booking);
            return BackendServer.ok("LBL_SCHEDULE_BOOKING_SUCCESS_TXT", "iCabBookingId", booking.get("iCabBookingId"));
        }

        String date = isoDate(r.field("date"));
        String title = r.field("vTitle");
        if (date == null || store.row("limo_times", "vTitle", title) == null) {
            return BackendServer.fail(store.label("LBL_LIMO_SLOT_NOT_FOUND"));
        }
        TreeSet<Integer> seats = new TreeSet<>();
        for (int seat = 1; seat <= LIMO_SEATS; seat++) {
            if (!r.field("iSeat" + seat).isEmpty()) seats.add(seat);
        }
        if (seats.isEmpty() || (!r.field("iAmount").isEmpty() && parseInt(r.field("iAmount"), -1) != seats.size())) {
            return BackendServer.fail(store.label("LBL_LIMO_NO_SEAT"));
        }
        Map<Integer, String> booked = bookedSeats(store, date, title);
        for (int seat : seats) {
            if (booked.containsKey(seat)) return BackendServer.fail(store.label("LBL_LIMO_SEAT_TAKEN"));
        }
        booking.put("dLimoDate", date);
        booking.put("vLimoTime", title);
        booking.put("seats", new ArrayList<>(seats));
        if (booking.get("dBooking_dateOrig").toString().isEmpty()) booking.put("dBooking_dateOrig", date + " " + title + ":00");
        store.table("bookings").add(booking);
        return BackendServer.ok(store.label("LBL_LIMO_BOOKING_SUCCESS"), "iCabBookingId", booking.get("iCabBookingId"));
    }

    // ---- the user's vehicles (table user_vehicles) and the catalogue they are chosen from ----

    private static Map<String, Object> catalog() {
        return Json.parseObject(Store.resource("vehicle_catalog.json"));
    }

    private static List<Object> years(Map<String, Object> catalog) {
        List<Object> years = new ArrayList<>();
        for (int y = LocalDate.now().getYear(); y >= ((Number) catalog.get("firstYear")).intValue(); y--) years.add(String.valueOf(y));
        return years;
    }

    private static String userVehicles(BackendServer server, Request r) {
        User u = server.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        List<Map<String, Object>> mine = server.store().table("user_vehicles").stream()
                .filter(v -> u.id.equals(v.get("iUserId"))).collect(Collectors.toList());
        return mine.isEmpty() ? BackendServer.fail("LBL_NO_USER_VEHICLE") : BackendServer.ok(mine);
    }

    private static String vehicleCatalog(BackendServer server) {
        Map<String, Object> catalog = catalog();
        return BackendServer.ok(Json.obj("carlist", catalog.get("makes"), "year", years(catalog), "colour", catalog.get("colours")));
    }

    /** Adds a vehicle: every field is needed, and the model must be one of the make's in a listed year. */
    private static String addUserVehicle(BackendServer server, Request r) {
        User u = server.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        for (String key : new String[]{"iMakeId", "iModelId", "iYear", "vColour"}) {
            if (r.field(key).trim().isEmpty()) return BackendServer.fail("LBL_FEILD_REQUIRD_ERROR_TXT");
        }
        Map<String, Object> catalog = catalog();
        Map<String, Object> make = null;
        Map<String, Object> model = null;
        for (Object m : (List<?>) catalog.get("makes")) {
            if (r.field("iMakeId").equals(Store.map(m).get("iMakeId"))) make = Store.map(m);
        }
        if (make != null) {
            for (Object m : (List<?>) make.get("vModellist")) {
                if (r.field("iModelId").equals(Store.map(m).get("iModelId"))) model = Store.map(m);
            }
        }
        if (model == null || !years(catalog).contains(r.field("iYear").trim())) return BackendServer.fail("LBL_TRY_AGAIN_TXT");
        server.store().table("user_vehicles").add(new LinkedHashMap<>(Json.obj(
                "iUserVehicleId", server.store().nextId("user_vehicles"), "iUserId", u.id,
                "iMakeId", make.get("iMakeId"), "vMake", make.get("vMake"),
                "iModelId", model.get("iModelId"), "vModel", model.get("vTitle"),
                "vTitle", make.get("vMake") + " " + model.get("vTitle"),
                "iYear", r.field("iYear").trim(), "vColour", r.field("vColour").trim())));
        return BackendServer.ok("LBL_VEHICLE_ADDED");
    }

    // ---- countries, help ----

    /** The countries grouped in sections by the first letter of their name. */
    private static String countryList(BackendServer server) {
        Map<String, List<Object>> sections = new TreeMap<>();
        server.store().table("countries").stream()
                .sorted(Comparator.comparing(c -> String.valueOf(c.get("vCountry"))))
                .forEach(c -> sections.computeIfAbsent(String.valueOf(c.get("vCountry")).substring(0, 1).toUpperCase(),
                        k -> new ArrayList<>()).add(c));
        List<Object> list = new ArrayList<>();
        sections.forEach((key, rows) -> list.add(Json.obj("key", key, "TotalCount", String.valueOf(rows.size()), "List", rows)));
        return Json.write(Json.obj("Action", "1", "CountryList", list));
    }

    private static String sendContactQuery(BackendServer server, Request r) {
        if (r.field("message").trim().isEmpty()) return BackendServer.fail("LBL_FEILD_REQUIRD_ERROR_TXT");
        server.store().table("contact_queries").add(new LinkedHashMap<>(Json.obj(
                "iContactQueryId", server.store().nextId("contact_queries"), "eUserType", r.field("UserType"),
                "vUserId", r.field("UserId"), "vSubject", r.field("subject").trim(), "tMessage", r.field("message").trim(),
                "dAddedDate", LocalDateTime.now().format(DATE_TIME))));
        return BackendServer.ok("LBL_SENT_CONTACT_QUERY_SUCCESS_TXT");
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
