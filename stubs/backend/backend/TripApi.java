// Part of the back-end replacement: a trip after its driver accepted it (arrival, start, positions, end or cancel), its chat, fare, rating, tip and receipt, and booking cancels.
package backend;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Rows of "trips" as this class reads and writes them (the app's JSON key names): iTripId,
 * iUserId, iDriverId, iVehicleTypeId, eType, vTripStatus (Active, Arrived, On Going Trip,
 * Finished, Cancelled), vRideNo, tTripRequestDate, tStartDate, tEndDate, tSaddress, tStartLat,
 * tStartLong, tDaddress, tEndLat, tEndLong, fDistance (metres), fDuration (seconds), fFare (the
 * price agreed at the request, when there was one), vTripPaymentMode, vDeliveryConfirmCode,
 * delivery_info; then iFare, eCancelled/vCancelReason/vCancelledBy, vRating/vRatingComment,
 * fTipAmount and the chat ("Messages", oldest first). The driver of a trip
 * is the "drivers" row of its iDriverId, busy (see Dispatcher) until the trip ends or is cancelled.
 * <p>
 * The driver's phone is a stand-in: the static methods below (driverArrived, startTrip,
 * sendLocation, cancelByDriver, endTrip, driverMessage) are what the driver does; each changes the
 * trip and pushes to the passenger's device what the app's push code reads. Pushes to the driver
 * go to the device {@link #driverDevice}.
 */
public final class TripApi {
    static final List<String> LIVE = Arrays.asList("Active", "Arrived", "On Going Trip");
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private TripApi() {
    }

    static void register(BackendServer s) {
        s.register("/getRideDetail", r -> getRideDetail(s, r));
        s.register("/displayFare", r -> displayFare(s, r));
        s.register("/submitRating", r -> submitRating(s, r));
        s.register("/collectTip", r -> collectTip(s, r));
        s.register("/getReceipt", r -> getReceipt(s, r));
        s.register("/cancelTrip", r -> cancelTrip(s, r));
        s.register("/cancelBooking", r -> cancelBooking(s, r));
        s.register("/SendTripMessageNotification", r -> sendTripMessage(s, r));
        s.store().addProfilePart((u, p) -> activeTrip(s.store(), u, p));
    }

    // ---- the driver's phone ----

    /**
     * One step of the driver of the newest live trip, as the start command writes it: "arrived",
     * "start", "location LAT LNG", "end", "cancel REASON" or "say TEXT".
     */
    public static void driverStep(BackendServer s, String step) {
        String[] words = step.trim().split("\\s+", 2);
        String tripId = null;
        synchronized (s.store()) {
            for (Map<String, Object> trip : s.store().table("trips")) {
                if (LIVE.contains(str(trip.get("vTripStatus")))) tripId = str(trip.get("iTripId"));
            }
        }
        if (tripId == null) throw new IllegalStateException("no trip in progress");
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "arrived": driverArrived(s, tripId); break;
            case "start": startTrip(s, tripId); break;
            case "location": sendLocation(s, tripId, Double.parseDouble(rest.split("\\s+")[0]), Double.parseDouble(rest.split("\\s+")[1])); break;
            case "end": endTrip(s, tripId); break;
            case "cancel": cancelByDriver(s, tripId, rest); break;
            case "say": driverMessage(s, tripId, rest); break;
            default: throw new IllegalArgumentException("Unknown driver step: " + step);
        }
    }

    /** The push token of a driver's phone. */
    public static String driverDevice(Object driverId) {
        return "driver-" + driverId;
    }

    public static void driverArrived(BackendServer s, String tripId) {
        synchronized (s.store()) {
            Map<String, Object> trip = change(s, tripId, "Active", "Arrived");
            push(s, trip, Json.obj("MsgType", "DriverArrived", "iDriverId", trip.get("iDriverId"), "iTripId", tripId));
        }
    }

    public static void startTrip(BackendServer s, String tripId) {
        synchronized (s.store()) {
            Map<String, Object> trip = change(s, tripId, "Arrived", "On Going Trip");
            trip.put("tStartDate", now());
            push(s, trip, Json.obj("Message", "TripStarted", "iDriverId", trip.get("iDriverId"), "iTripId", tripId,
                    "VerificationCode", str(trip.get("vDeliveryConfirmCode"))));
        }
    }

    /** The driver's position: kept on the driver's row and pushed as a location message. */
    public static void sendLocation(BackendServer s, String tripId, double lat, double lng) {
        synchronized (s.store()) {
            Map<String, Object> trip = trip(s, tripId);
            Map<String, Object> driver = s.store().row("drivers", "iDriverId", str(trip.get("iDriverId")));
            if (driver != null) {
                driver.put("vLatitude", String.valueOf(lat));
                driver.put("vLongitude", String.valueOf(lng));
            }
            Map<String, String> data = new LinkedHashMap<>();
            data.put("MsgType", "LocationUpdateOnTrip");
            data.put("iDriverId", str(trip.get("iDriverId")));
            data.put("iTripId", tripId);
            data.put("vLatitude", String.valueOf(lat));
            data.put("vLongitude", String.valueOf(lng));
            User u = s.store().user(str(trip.get("iUserId")));
            if (u != null) s.relay().send(u.deviceToken, data);
        }
    }

    public static void cancelByDriver(BackendServer s, String tripId, String reason) {
        synchronized (s.store()) {
            Map<String, Object> trip = trip(s, tripId);
            boolean started = "On Going Trip".equals(trip.get("vTripStatus"));
            change(s, tripId, null, "Cancelled");
            trip.put("eCancelled", "Yes");
            trip.put("vCancelledBy", "Driver");
            trip.put("vCancelReason", reason);
            trip.put("tEndDate", now());
            Dispatcher.release(s, str(trip.get("iDriverId")));
            push(s, trip, Json.obj("Message", "TripCancelledByDriver", "iTripId", tripId, "Reason", reason,
                    "isTripStarted", String.valueOf(started)));
        }
    }

    /** Ends a started trip: the fare is worked out from its vehicle type, distance and time. */
    public static void endTrip(BackendServer s, String tripId) {
        synchronized (s.store()) {
            Map<String, Object> trip = change(s, tripId, "On Going Trip", "Finished");
            trip.put("tEndDate", now());
            trip.put("iFare", fare(s.store(), trip)[4]);
            Dispatcher.release(s, str(trip.get("iDriverId")));
            push(s, trip, Json.obj("Message", "TripEnd", "iTripId", tripId, "iDriverId", trip.get("iDriverId"),
                    "sMessage", s.store().label("LBL_TRIP_FINISHED_RIDER_TXT")));
        }
    }

    /** A chat message the driver writes: added to the trip's conversation and pushed to the passenger. */
    public static void driverMessage(BackendServer s, String tripId, String text) {
        synchronized (s.store()) {
            Map<String, Object> trip = trip(s, tripId);
            addMessage(trip, "driver_" + trip.get("iDriverId"), "passenger_" + trip.get("iUserId"), text);
            push(s, trip, Json.obj("Message", "Chated", "Content", tripId, "Text", text, "iTripId", tripId));
        }
    }

    /** A paid booking (e.g. limousine seats): the passenger is told by a payment-success push. */
    public static void paymentSuccess(BackendServer s, String bookingId) {
        synchronized (s.store()) {
            Map<String, Object> booking = s.store().row("bookings", "iCabBookingId", bookingId);
            booking.put("ePaid", "Yes");
            String number = str(booking.get("vBookingNo")).isEmpty() ? bookingId : str(booking.get("vBookingNo"));
            push(s, booking, Json.obj("Message", "PaymentTicketSuccess", "orderCode", number,
                    "Content", s.store().label("LBL_PAYMENT_SUCCESS_TITLE"),
                    "Text", s.store().label("LBL_PAYMENT_SUCCESS_TXT") + " #" + number));
        }
    }

    // ---- endpoints ----

    /** The trip record with its driver, car, fare rows and chat; only the trip's own passenger reads it. */
    private static String getRideDetail(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> trip = s.store().row("trips", "iTripId", r.field("iTripId"));
        if (trip == null || !u.id.equals(str(trip.get("iUserId")))) return BackendServer.fail("LBL_NO_DATA_AVAIL");
        return BackendServer.ok(record(s.store(), trip));
    }

    /** The passenger's last ended trip that is not rated yet, with its fare. */
    private static String displayFare(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iMemberId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> trip = toRate(s.store(), u);
        if (trip == null) return BackendServer.fail("LBL_NO_DATA_AVAIL");
        Map<String, Object> rec = record(s.store(), trip);
        long[] fare = fare(s.store(), trip);
        rec.put("TotalFare", money(fare[4]));
        rec.put("fDiscount", money(fare[3]));
        rec.put("CurrencySymbol", currency(s.store()));
        return BackendServer.ok(rec);
    }

    private static String submitRating(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iGeneralUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> trip = s.store().row("trips", "iTripId", r.field("tripID"));
        if (trip == null || !u.id.equals(str(trip.get("iUserId"))) || !ended(trip)) return BackendServer.fail("LBL_NO_DATA_AVAIL");
        int stars = r.field("rating").matches("[1-5]") ? Integer.parseInt(r.field("rating")) : 0;
        if (stars == 0) return BackendServer.fail("LBL_ERROR_RATING_DIALOG_TXT");
        if (!str(trip.get("vRating")).isEmpty()) return BackendServer.fail("LBL_TRIP_ALREADY_RATED");
        trip.put("vRating", String.valueOf(stars));
        trip.put("vRatingComment", r.field("message"));
        Map<String, Object> driver = s.store().row("drivers", "iDriverId", str(trip.get("iDriverId")));
        if (driver != null) driver.put("vAvgRating", averageRating(s.store(), str(trip.get("iDriverId"))));
        return BackendServer.ok("LBL_TRIP_RATING_FINISHED_TXT", "ENABLE_TIP_MODULE", setting(s.store(), "ENABLE_TIP_MODULE"));
    }

    /** A tip for the driver of a finished trip; at least config.json's minTipAmount. */
    private static String collectTip(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iMemberId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> trip = s.store().row("trips", "iTripId", r.field("iTripId"));
        if (trip == null || !u.id.equals(str(trip.get("iUserId"))) || !ended(trip)) return BackendServer.fail("LBL_NO_DATA_AVAIL");
        double amount;
        try {
            amount = Double.parseDouble(r.field("fAmount").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        long min = Math.max(1, Math.round(num(s.store().setting("minTipAmount"))));
        if (amount < min) {
            return BackendServer.fail("LBL_MIN_TIP_AMOUNT_TXT", "minValue", " " + money(min) + " " + currency(s.store()));
        }
        trip.put("fTipAmount", String.valueOf(Math.round(amount)));
        return BackendServer.ok("LBL_TIP_SENT_TXT");
    }

    /** Sends the receipt of an ended trip to the passenger's invoice email (else the account email). */
    private static String getReceipt(BackendServer s, Request r) {
        User u = s.sessionUser(r, null);
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> trip = s.store().row("trips", "iTripId", r.field("iTripId"));
        if (trip == null || !u.id.equals(str(trip.get("iUserId")))) return BackendServer.fail("LBL_NO_DATA_AVAIL");
        if (!ended(trip)) return BackendServer.fail("LBL_RECEIPT_NOT_READY_TXT");
        String email = u.extra("invoice_email").isEmpty() ? u.email : u.extra("invoice_email");
        if (email.isEmpty()) return BackendServer.fail("LBL_RECEIPT_NO_EMAIL_TXT");
        s.store().table("receipts").add(Json.obj("iTripId", trip.get("iTripId"), "vEmail", email, "dSent", now()));
        System.out.println("[backend] receipt of trip " + trip.get("iTripId") + " mailed to " + email);
        return BackendServer.ok("LBL_RECEIPT_SENT_TXT");
    }

    /** The passenger cancels a trip the driver has not started, giving a reason. */
    private static String cancelTrip(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> trip = s.store().row("trips", "iTripId", r.field("iTripId"));
        if (trip == null || !u.id.equals(str(trip.get("iUserId")))) return BackendServer.fail("LBL_NO_DATA_AVAIL");
        if (!"Active".equals(trip.get("vTripStatus")) && !"Arrived".equals(trip.get("vTripStatus"))) {
            return BackendServer.fail("LBL_TRIP_CANCEL_NOT_ALLOWED");
        }
        if (r.field("cancel_reason").trim().isEmpty()) return BackendServer.fail("LBL_ENTER_REASON");
        trip.put("vTripStatus", "Cancelled");
        trip.put("vCancelledBy", "Passenger");
        trip.put("vCancelReason", r.field("cancel_reason").trim());
        trip.put("tEndDate", now());
        Dispatcher.release(s, str(trip.get("iDriverId")));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("message", Json.write(Json.obj("Message", "TripCancelled", "iTripId", trip.get("iTripId"), "Reason", trip.get("vCancelReason"))));
        s.relay().send(driverDevice(trip.get("iDriverId")), data);
        return BackendServer.ok("LBL_CANCELLED");
    }

    /** The passenger cancels a booked ride that is still to come, giving a reason. */
    private static String cancelBooking(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> booking = s.store().row("bookings", "iCabBookingId", r.field("iCabBookingId"));
        if (booking == null || !u.id.equals(str(booking.get("iUserId")))) return BackendServer.fail("LBL_NO_DATA_AVAIL");
        String status = str(booking.get("eStatus"));
        if (status.equals("Cancel") || status.equals("Completed") || status.equals("Failed")) return BackendServer.fail("LBL_BOOKING_CANCEL_NOT_ALLOWED");
        if (r.field("Reason").trim().isEmpty()) return BackendServer.fail("LBL_ENTER_REASON");
        booking.put("eStatus", "Cancel");
        booking.put("eCancelBy", "Passenger");
        booking.put("eCancelled", "Yes");
        booking.put("vCancelReason", r.field("Reason").trim());
        return BackendServer.ok("LBL_BOOKING_CANCELED_TXT");
    }

    /** The passenger's chat message: added to the trip's conversation and pushed to the driver's phone. */
    private static String sendTripMessage(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iFromMemberId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> trip = s.store().row("trips", "iTripId", r.field("iTripId"));
        if (trip == null || !u.id.equals(str(trip.get("iUserId"))) || !r.field("iToMemberId").equals(str(trip.get("iDriverId")))) {
            return BackendServer.fail("LBL_NO_DATA_AVAIL");
        }
        if (!LIVE.contains(str(trip.get("vTripStatus")))) return BackendServer.fail("LBL_CHAT_TRIP_ENDED_TXT");
        String text = r.field("tMessage").trim();
        if (text.isEmpty()) return BackendServer.fail("LBL_FEILD_REQUIRD_ERROR_TXT");
        addMessage(trip, "passenger_" + u.id, "driver_" + trip.get("iDriverId"), text);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("message", Json.write(Json.obj("Message", "Chated", "Content", trip.get("iTripId"), "Text", text)));
        s.relay().send(driverDevice(trip.get("iDriverId")), data);
        return BackendServer.ok("");
    }

    // ---- the profile part ----

    /**
     * A trip in progress: vTripStatus "Active" (driver coming or arrived) or "On Going Trip", with
     * TripDetails, DriverDetails and DriverCarDetails. An ended trip still to be rated stays in
     * TripDetails (vTripStatus "Not Rated"), where the trip-end screen reads its id and type.
     */
    private static void activeTrip(Store store, User u, Map<String, Object> profile) {
        Map<String, Object> live = null;
        for (Map<String, Object> trip : store.table("trips")) {
            if (u.id.equals(str(trip.get("iUserId"))) && LIVE.contains(str(trip.get("vTripStatus")))) live = trip;
        }
        Map<String, Object> trip = live != null ? live : toRate(store, u);
        if (trip == null) return;
        String status = str(trip.get("vTripStatus"));
        profile.put("vTripStatus", live == null ? "Not Rated" : "On Going Trip".equals(status) ? status : "Active");
        profile.put("TripDetails", record(store, trip));
        if (live != null) {
            profile.put("DriverDetails", driverDetails(store, trip));
            profile.put("DriverCarDetails", carDetails(store, trip));
        }
    }

    // ---- helpers ----

    /** A trip as the app's trip screens read it (detail, history, rating, contract, chat). */
    public static Map<String, Object> record(Store store, Map<String, Object> trip) {
        Map<String, Object> rec = new LinkedHashMap<>(trip);
        Map<String, Object> type = store.row("vehicle_types", "iVehicleTypeId", str(trip.get("iVehicleTypeId")));
        String status = str(trip.get("vTripStatus"));
        rec.put("iActive", "Cancelled".equals(status) ? "Canceled" : "Arrived".equals(status) ? "Active" : status);
        rec.put("vRideNo", str(trip.get("vRideNo")).isEmpty() ? String.format("%06d", Long.parseLong(str(trip.get("iTripId")))) : trip.get("vRideNo"));
        rec.put("tTripRequestDateOrig", trip.get("tTripRequestDate"));
        rec.put("carTypeName", type == null ? "" : type.get("vVehicleType"));
        rec.put("vVehicleType", type == null ? "" : type.get("vVehicleType"));
        rec.put("eIconType", type == null ? "" : type.get("eIconType"));
        rec.put("eFareType", "Regular");
        rec.put("fDistance", String.format(Locale.US, "%.1f", num(trip.get("fDistance")) / 1000));
        rec.put("eCancelled", "Yes".equals(trip.get("eCancelled")) ? "Yes" : "No");
        rec.put("is_rating", str(trip.get("vRating")).isEmpty() ? "No" : "Yes");
        rec.put("DriverDetails", driverDetails(store, trip));
        rec.put("DriverCarDetails", carDetails(store, trip));
        long[] fare = fare(store, trip);
        List<Object> rows = new ArrayList<>();
        String cur = " " + currency(store);
        rows.add(Json.obj(store.label("LBL_BASE_FARE_SMALL_TXT"), money(fare[0]) + cur));
        rows.add(Json.obj(store.label("LBL_DISTANCE_TXT") + " (" + rec.get("fDistance") + " km)", money(fare[1]) + cur));
        rows.add(Json.obj(store.label("LBL_TIME_TXT") + " (" + minutes(trip) + " " + store.label("LBL_MIN_SMALL_TXT") + ")", money(fare[2]) + cur));
        if (fare[3] > 0) rows.add(Json.obj(store.label("LBL_DISCOUNT"), "-" + money(fare[3]) + cur));
        rows.add(Json.obj(store.label("LBL_SUBTOTAL_TXT"), money(fare[4]) + cur));
        rec.put("HistoryFareDetailsNewArr", rows);
        rec.putIfAbsent("Messages", new ArrayList<>());
        return rec;
    }

    private static Map<String, Object> driverDetails(Store store, Map<String, Object> trip) {
        Map<String, Object> driver = store.row("drivers", "iDriverId", str(trip.get("iDriverId")));
        Map<String, Object> d = driver == null ? new LinkedHashMap<>() : new LinkedHashMap<>(driver);
        d.put("vTripStatus", trip.get("vTripStatus"));
        return d;
    }

    private static Map<String, Object> carDetails(Store store, Map<String, Object> trip) {
        Map<String, Object> driver = store.row("drivers", "iDriverId", str(trip.get("iDriverId")));
        Map<String, Object> type = store.row("vehicle_types", "iVehicleTypeId", str(trip.get("iVehicleTypeId")));
        Map<String, Object> d = driver == null ? new LinkedHashMap<>() : driver;
        return Json.obj("vLicencePlate", str(d.get("vLicencePlate")), "make_title", str(d.get("vMake")),
                "model_title", str(d.get("vModel")), "vColour", str(d.get("vColour")),
                "iPersonSize", type == null ? "" : str(type.get("iPersonSize")));
    }

    /**
     * {base, distance part, time part, discount, total}. A trip priced at its request (fFare) costs
     * that price, its time part from the estimated duration, and the rest is the promo's discount;
     * otherwise the time part comes from the trip's own minutes. Totals are whole thousands.
     */
    private static long[] fare(Store store, Map<String, Object> trip) {
        Map<String, Object> type = store.row("vehicle_types", "iVehicleTypeId", str(trip.get("iVehicleTypeId")));
        if (type == null) return new long[5];
        long base = Math.round(num(type.get("iBaseFare")));
        long byKm = Math.round(num(type.get("fPricePerKM")) * num(trip.get("fDistance")) / 1000);
        long byMin = Math.round(num(type.get("fPricePerMin")) * minutes(trip));
        long gross = Math.round(Math.max(base + byKm + byMin, num(type.get("iMinFare"))) / 1000) * 1000;
        long total = trip.get("fFare") == null ? gross : Math.min(gross, Math.round(num(trip.get("fFare"))));
        return new long[]{base, byKm, byMin, gross - total, total};
    }

    /** The estimated minutes of a trip priced at its request; else its own, start to end (or now); 0 before the start. */
    private static long minutes(Map<String, Object> trip) {
        if (trip.get("fFare") != null) return Math.round(num(trip.get("fDuration")) / 60);
        try {
            SimpleDateFormat f = new SimpleDateFormat(DATE, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone(RideApi.SERVER_ZONE));
            if (str(trip.get("tStartDate")).isEmpty()) return 0;
            Date start = f.parse(str(trip.get("tStartDate")));
            Date end = str(trip.get("tEndDate")).isEmpty() ? new Date() : f.parse(str(trip.get("tEndDate")));
            return Math.max(0, (end.getTime() - start.getTime()) / 60000);
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** The user's last finished trip, when it is not rated yet. */
    private static Map<String, Object> toRate(Store store, User u) {
        Map<String, Object> found = null;
        for (Map<String, Object> trip : store.table("trips")) {
            if (u.id.equals(str(trip.get("iUserId"))) && ended(trip)) {
                found = str(trip.get("vRating")).isEmpty() ? trip : null;
            }
        }
        return found;
    }

    private static boolean ended(Map<String, Object> trip) {
        return "Finished".equals(trip.get("vTripStatus"));
    }

    private static String averageRating(Store store, String driverId) {
        double sum = 0;
        int n = 0;
        for (Map<String, Object> trip : store.table("trips")) {
            if (driverId.equals(str(trip.get("iDriverId"))) && !str(trip.get("vRating")).isEmpty()) {
                sum += num(trip.get("vRating"));
                n++;
            }
        }
        return String.format(Locale.US, "%.1f", sum / n);
    }

    private static void addMessage(Map<String, Object> trip, String from, String to, String text) {
        @SuppressWarnings("unchecked")
        List<Object> messages = (List<Object>) trip.computeIfAbsent("Messages", k -> new ArrayList<>());
        messages.add(Json.obj("fromID", from, "toID", to, "timestamp", System.currentTimeMillis(),
                "content", text, "tripId", str(trip.get("iTripId")), "type", "text"));
    }

    private static Map<String, Object> trip(BackendServer s, String tripId) {
        Map<String, Object> trip = s.store().row("trips", "iTripId", tripId);
        if (trip == null) throw new IllegalArgumentException("no trip " + tripId);
        return trip;
    }

    /** Moves the trip from the status `from` (any live one when null) to `to`. */
    private static Map<String, Object> change(BackendServer s, String tripId, String from, String to) {
        synchronized (s.store()) {
            Map<String, Object> trip = trip(s, tripId);
            String status = str(trip.get("vTripStatus"));
            if (from == null ? !LIVE.contains(status) : !from.equals(status)) {
                throw new IllegalStateException("trip " + tripId + " is " + status + ", not " + (from == null ? "live" : from));
            }
            trip.put("vTripStatus", to);
            return trip;
        }
    }

    /** Pushes a trip message (the JSON the app reads from "message") to the passenger of the row. */
    private static void push(BackendServer s, Map<String, Object> row, Map<String, Object> message) {
        User u = s.store().user(str(row.get("iUserId")));
        if (u == null) return;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("message", Json.write(message));
        s.relay().send(u.deviceToken, data);
    }

    private static String setting(Store store, String key) {
        Object profile = store.config().get("profile");
        Object v = profile == null ? null : Store.map(profile).get(key);
        return v == null ? "" : v.toString();
    }

    private static String currency(Store store) {
        for (Object c : (List<?>) store.config().get("currencies")) {
            if ("Yes".equals(Store.map(c).get("eDefault"))) return str(Store.map(c).get("vSymbol"));
        }
        return "";
    }

    static String money(long amount) {
        return String.format(Locale.US, "%,d", amount).replace(',', '.');
    }

    private static String now() {
        return LocalDateTime.now(RideApi.SERVER_ZONE).format(RideApi.DATE_TIME);
    }

    private static double num(Object o) {
        try {
            return o == null ? 0 : Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
