// Part of the back-end replacement: ride booking (cabs near the pickup, fares, surge, requests to drivers, scheduled rides).
package backend;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Vehicle types and fares come from vehicle_types.json, drivers from drivers.json (see Dispatcher),
 * surge hours from surge.json, the static pages from static_pages.json, the kinds of parcel of a
 * single-drop delivery from package_types.json. A place is served when
 * it lies within SERVED_KM of a place of the gazetteer; its region is that place's state, and a
 * ride stays within one region.
 */
final class RideApi {
    /** How far from a known place the service reaches. */
    static final double SERVED_KM = 50;
    /** How far from the pickup free drivers are shown and asked. */
    static final double NEARBY_KM = 5;
    /** How long before the pickup a ride must be booked. */
    static final long MIN_SCHEDULE_MINUTES = 30;
    static final ZoneId SERVER_ZONE = ZoneId.of("Asia/Ho_Chi_Minh");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private RideApi() {
    }

    static void register(BackendServer server) {
        server.register("/loadAvailableCab", r -> loadAvailableCab(server, r));
        server.register("/estimateFareNew", r -> estimateFare(server, r));
        server.register("/checkSurgePrice", r -> checkSurgePrice(server, r));
        server.register("/sendRequestToDrivers", r -> sendRequestToDrivers(server, r));
        server.register("/ScheduleARide", r -> scheduleARide(server, r));
        server.register("/cancelCabRequest", r -> cancelCabRequest(server, r));
        server.register("/CheckCard", r -> checkCard(server, r));
        server.register("/staticPage", r -> staticPage(server, r));
        server.register("/getDriverLocations", r -> driverLocations(server, r));
        server.register("/loadPackageTypes", r -> BackendServer.ok(server.store().table("package_types")));
    }

    /** The vehicle types offered at the pickup and the free drivers of the chosen type (or service) near it. */
    private static String loadAvailableCab(BackendServer server, Request r) {
        if (server.sessionUser(r, "iUserId") == null) return BackendServer.fail("SESSION_OUT");
        double lat = Dispatcher.number(r.field("PassengerLat"));
        double lng = Dispatcher.number(r.field("PassengerLon"));
        String region = region(server, lat, lng);
        List<Object> types = new ArrayList<>();
        List<Object> cabs = new ArrayList<>();
        if (region != null) {
            String eType = r.field("eType").isEmpty() ? "Ride" : r.field("eType");
            List<String> typeIds = new ArrayList<>();
            for (Map<String, Object> type : server.store().table("vehicle_types")) {
                // A service button's car type narrows the rides; deliveries are always offered.
                if ("Deliver".equals(type.get("eType")) || r.field("cartype").isEmpty() || r.field("cartype").equals(type.get("vCarType"))) {
                    types.add(type);
                    if (eType.equals(type.get("eType"))) typeIds.add(String.valueOf(type.get("iVehicleTypeId")));
                }
            }
            if ("1".equals(r.field("byVehicleType"))) {
                typeIds = List.of(r.field("iVehicleTypeId"));
            }
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> driver : server.store().table("drivers")) {
                if (!Dispatcher.isBusy(driver) && typeIds.contains(String.valueOf(driver.get("iVehicleTypeId")))
                        && Dispatcher.distanceKm(driver, lat, lng) <= NEARBY_KM) {
                    near.add(driver);
                }
            }
            near.sort(Comparator.comparingDouble(d -> Dispatcher.distanceKm(d, lat, lng)));
            for (Map<String, Object> d : near) {
                cabs.add(Json.obj("driver_id", d.get("iDriverId"), "Name", d.get("vName"), "LastName", d.get("vLastName"),
                        "Latitude", d.get("vLatitude"), "Longitude", d.get("vLongitude"), "vPhone_driver", d.get("vPhone"),
                        "average_rating", d.get("vAvgRating"), "iAppVersion", d.get("iAppVersion"), "driver_img", d.get("vImage"),
                        "vLicencePlate", d.get("vLicencePlate"), "make_title", d.get("vMake"), "model_title", d.get("vModel"),
                        "iVehicleTypeId", d.get("iVehicleTypeId"),
                        "DIST_TO_PICKUP", String.valueOf(Math.round(Dispatcher.distanceKm(d, lat, lng) * 1000))));
            }
        }
        return BackendServer.ok("", "stateAllow", region != null ? "1" : "0",
                "stateNotAllowMessage", region != null ? "" : server.store().label("LBL_STATE_NOT_ALLOW"),
                "CurrentCity", region == null ? "" : region, "VehicleTypes", types, "AvailableCabList", cabs);
    }

    /**
     * The fare of every vehicle type for the route sent (distance in metres, time in seconds): the
     * type's base fare plus its per-km and per-minute rates, at least its minimum fare, to the
     * thousand; less the promo code's discount where it applies (PromoApi), the full fare then shown
     * struck through. The code is reported applied or refused for the chosen type (SelectedCar). A
     * ride that leaves the pickup's region is refused.
     */
    private static String estimateFare(BackendServer server, Request r) {
        User user = server.sessionUser(r, "iUserId");
        if (user == null) return BackendServer.fail("SESSION_OUT");
        String from = region(server, Dispatcher.number(r.field("PickUpLatitude")), Dispatcher.number(r.field("PickUpLongitude")));
        String to = region(server, Dispatcher.number(r.field("DestLatitude")), Dispatcher.number(r.field("DestLongitude")));
        if (from == null) return BackendServer.fail(to == null ? "LBL_PICK_DROP_LOCATION_NOT_ALLOW" : "LBL_PICKUP_LOCATION_NOT_ALLOW");
        if (!from.equals(to)) return BackendServer.fail("LBL_DROP_LOCATION_NOT_ALLOW");
        double meters = Dispatcher.number(r.field("distance"));
        double seconds = Dispatcher.number(r.field("time"));
        String code = r.field("appliedPromoCode");
        boolean anyLater = false;
        List<Object> fares = new ArrayList<>();
        for (Map<String, Object> type : server.store().table("vehicle_types")) {
            long fare = fare(type, meters, seconds);
            Long off = code.isEmpty() ? null : PromoApi.discount(server.store(), user, code, String.valueOf(type.get("iVehicleTypeId")), fare, meters / 1000);
            boolean later = !"No".equals(type.get("eAllowRideLater"));
            anyLater |= later;
            String total = money(off == null ? fare : fare - off);
            String old = off != null && off > 0 ? money(fare) : "";
            fares.add(Json.obj("iVehicleTypeId", type.get("iVehicleTypeId"), "vVehicleType", type.get("vVehicleType"),
                    "eType", type.get("eType"), "total_fare", total, "total_fare_old", old,
                    "total_fare_ride_later", total, "total_fare_old_ride_later", old,
                    "requestNow", "1", "rideLate", later ? "1" : "0",
                    "TripDistance", String.format(Locale.US, "%.1f", meters / 1000), "TripTimeMinutes", String.valueOf(Math.round(seconds / 60))));
        }
        String refusal = code.isEmpty() ? null : PromoApi.refusal(server.store(), user, code, r.field("SelectedCar"), meters / 1000);
        return BackendServer.ok(fares, "ridelater", anyLater ? "true" : "false", "promoCode", refusal == null ? code : "",
                "errorPromo", refusal == null ? "" : server.store().label(refusal),
                "distance", r.field("distance"), "duration", r.field("time"),
                "distanceBike", r.field("distanceBike"), "durationBike", r.field("timeBike"));
    }

    /** A surge row of surge.json covering the vehicle type at the hour of the pickup (now, or the time sent). */
    private static String checkSurgePrice(BackendServer server, Request r) {
        String time = r.field("SelectedTime");
        int hour = time.isEmpty() ? LocalDateTime.now(SERVER_ZONE).getHour() : LocalDateTime.parse(time, DATE_TIME).getHour();
        for (Map<String, Object> surge : server.store().table("surge")) {
            if (String.valueOf(surge.get("iVehicleTypeId")).equals(r.field("SelectedCarTypeID"))
                    && hour >= Dispatcher.number(surge.get("iFromHour")) && hour < Dispatcher.number(surge.get("iToHour"))) {
                return BackendServer.fail("LBL_PICK_SURGE_NOTE", "SurgePrice", surge.get("fSurge") + "X");
            }
        }
        return BackendServer.ok("");
    }

    /**
     * A request: the first send records a "trips" row ("Requested") with its own msgCode; later
     * sends of the same request carry that msgCode. Each send is offered to the drivers it names.
     */
    private static String sendRequestToDrivers(BackendServer server, Request r) {
        User user = server.sessionUser(r, "userId");
        if (user == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> trip = r.field("msgCode").isEmpty() ? null : server.store().row("trips", "msgCode", r.field("msgCode"));
        if (trip == null) {
            Map<String, Object> type = server.store().row("vehicle_types", "iVehicleTypeId", r.field("SelectedCarTypeID"));
            if (type == null) return BackendServer.fail("LBL_REQUEST_FAILED_PROCESS");
            double meters = Dispatcher.number(r.field("distance"));
            double seconds = Dispatcher.number(r.field("time"));
            long full = fare(type, meters, seconds);
            long fare = full - promo(server, user, r.field("PromoCode"), type, full, meters);
            trip = Json.obj("iTripId", server.store().nextId("trips"), "iUserId", user.id, "iDriverId", "",
                    "iVehicleTypeId", type.get("iVehicleTypeId"), "vVehicleType", type.get("vVehicleType"), "eIconType", type.get("eIconType"),
                    "eType", r.field("eType").isEmpty() ? "Ride" : r.field("eType"), "vTripStatus", "Requested",
                    "msgCode", Store.randomHex(8), "tSaddress", r.field("PickUpAddress"),
                    "tStartLat", r.field("PickUpLatitude"), "tStartLong", r.field("PickUpLongitude"),
                    "tDaddress", r.field("DestAddress"), "tEndLat", r.field("DestLatitude"), "tEndLong", r.field("DestLongitude"),
                    "fDistance", meters, "fDuration", seconds, "fFare", fare, "total_fare", r.field("total_fare"),
                    "vCouponCode", r.field("PromoCode"), "vTripPaymentMode", "true".equals(r.field("CashPayment")) ? "Cash" : "Card",
                    "tNoteToDriver", r.field("noteToDriver"), "iSendTripInvoice", r.field("iSendTripInvoice"),
                    "workPurpose", r.field("workPurpose"), "tTripRequestDate", LocalDateTime.now(SERVER_ZONE).format(DATE_TIME),
                    "iPackageTypeId", r.field("iPackageTypeId"), "vReceiverName", r.field("vReceiverName"),
                    "vReceiverMobile", r.field("vReceiverMobile"), "tPickUpIns", r.field("tPickUpIns"),
                    "tDeliveryIns", r.field("tDeliveryIns"), "tPackageDetails", r.field("tPackageDetails"));
            server.store().table("trips").add(trip);
        } else if (!user.id.equals(trip.get("iUserId"))) {
            return BackendServer.fail("LBL_REQUEST_FAILED_PROCESS");
        }
        if ("Requested".equals(trip.get("vTripStatus"))) {
            Dispatcher.offer(server, trip, r.field("driverIds"));
        }
        return BackendServer.ok("", "msgCode", trip.get("msgCode"));
    }

    /**
     * A ride or delivery for later: a "bookings" row, at least MIN_SCHEDULE_MINUTES ahead. Limousine
     * seat tickets (a time slot's vTitle) are the other screens' part (OtherApi).
     */
    private static String scheduleARide(BackendServer server, Request r) {
        if (!r.field("vTitle").isEmpty()) return OtherApi.scheduleARide(server, r);
        User user = server.sessionUser(r, "iUserId");
        if (user == null) return BackendServer.fail("SESSION_OUT");
        LocalDateTime pickup = LocalDateTime.parse(r.field("scheduleDate"), DATE_TIME);
        ZoneId zone = r.field("TimeZone").isEmpty() ? SERVER_ZONE : ZoneId.of(r.field("TimeZone"));
        if (pickup.isBefore(LocalDateTime.now(zone).plusMinutes(MIN_SCHEDULE_MINUTES))) {
            return BackendServer.fail("LBL_SCHEDULE_TIME_NOT_AVAILABLE");
        }
        Map<String, Object> type = server.store().row("vehicle_types", "iVehicleTypeId", r.field("iVehicleTypeId"));
        if (type == null) return BackendServer.fail("LBL_REQUEST_FAILED_PROCESS");
        double meters = Dispatcher.number(r.field("distance"));
        long price = fare(type, meters, 0) - promo(server, user, r.field("PromoCode"), type, fare(type, meters, 0), meters);
        String id = server.store().nextId("bookings");
        server.store().table("bookings").add(Json.obj("iCabBookingId", id, "iUserId", user.id, "vBookingNo", String.valueOf(100000 + Long.parseLong(id)),
                "dBooking_dateOrig", r.field("scheduleDate"), "vTimeZone", zone.getId(), "eStatus", "Pending",
                "eType", r.field("eType").isEmpty() ? "Ride" : r.field("eType"), "iVehicleTypeId", type.get("iVehicleTypeId"),
                "vehicleType", type.get("vVehicleType"), "eIconType", type.get("eIconType"),
                "vSourceAddresss", r.field("pickUpLocAdd"), "vSourceLatitude", r.field("pickUpLatitude"), "vSourceLongitude", r.field("pickUpLongitude"),
                "tDestAddress", r.field("destLocAdd"), "vDestLatitude", r.field("destLatitude"), "vDestLongitude", r.field("destLongitude"),
                "price", money(price), "fDistance", r.field("distance"),
                "ePayType", "true".equals(r.field("CashPayment")) ? "Cash" : "Card", "vCouponCode", r.field("PromoCode"),
                "tNoteToDriver", r.field("noteToDriver"), "iSendTripInvoice", r.field("iSendTripInvoice"),
                "iPackageTypeId", r.field("iPackageTypeId"), "vReceiverName", r.field("vReceiverName"),
                "vReceiverMobile", r.field("vReceiverMobile"), "tPickUpIns", r.field("tPickUpIns"),
                "tDeliveryIns", r.field("tDeliveryIns"), "tPackageDetails", r.field("tPackageDetails"), "eCancelled", "No"));
        // The ride screen reads Action "1" as a saved ride; the single-drop delivery reads "pinsource".
        return "Deliver".equals(r.field("eType")) ? Json.write(Json.obj("Action", "pinsource", "message", "LBL_DELIVERY_BOOKING_SUCCESS"))
                : BackendServer.ok("LBL_SCHEDULE_BOOKING_SUCCESS_TXT");
    }

    /** Withdraws a request no driver has taken yet; a taken one has become a trip, so the app restarts into it. */
    private static String cancelCabRequest(BackendServer server, Request r) {
        User user = server.sessionUser(r, "iUserId");
        if (user == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> trip = server.store().row("trips", "msgCode", r.field("iMsgCode"));
        if (trip != null && user.id.equals(trip.get("iUserId"))) {
            if (!"Requested".equals(trip.get("vTripStatus"))) return BackendServer.fail("DO_RESTART");
            trip.put("vTripStatus", "Cancelled");
        }
        return BackendServer.ok("");
    }

    /** Whether the user has a card on file (a "cards" row, as the promotions area keeps them). */
    private static String checkCard(BackendServer server, Request r) {
        User user = server.sessionUser(r, "iUserId");
        if (user == null) return BackendServer.fail("SESSION_OUT");
        return server.store().row("cards", "iUserId", user.id) == null ? BackendServer.fail("LBL_NO_CARD_AVAIL_NOTE") : BackendServer.ok("");
    }

    private static String staticPage(BackendServer server, Request r) {
        Map<String, Object> page = server.store().row("static_pages", "iPageId", r.field("iPageId"));
        if (page == null) return BackendServer.fail("LBL_TRY_AGAIN_TXT");
        return BackendServer.ok("", "page_title", page.get("vPageTitle"), "page_desc", page.get("tPageDesc"));
    }

    /** Where the drivers of the comma-separated ids are. */
    private static String driverLocations(BackendServer server, Request r) {
        List<Object> found = new ArrayList<>();
        for (String id : r.field("iDriverId").split(",")) {
            Map<String, Object> d = server.store().row("drivers", "iDriverId", id.trim());
            if (d != null) found.add(Json.obj("iDriverId", d.get("iDriverId"), "vLatitude", d.get("vLatitude"), "vLongitude", d.get("vLongitude")));
        }
        return BackendServer.ok(found);
    }

    /** The state of the known place nearest to the point, or null when none is within SERVED_KM. */
    static String region(BackendServer server, double lat, double lng) {
        Map<String, Object> nearest = null;
        for (Map<String, Object> place : server.store().table("gazetteer")) {
            if (nearest == null || PlaceApi.distanceKm(lat, lng, place) < PlaceApi.distanceKm(lat, lng, nearest)) nearest = place;
        }
        return nearest != null && PlaceApi.distanceKm(lat, lng, nearest) <= SERVED_KM ? String.valueOf(nearest.get("state")) : null;
    }

    /** The discount of a code the user books with, counted as one use of it; 0 when it doesn't apply. */
    private static long promo(BackendServer server, User user, String code, Map<String, Object> type, long fare, double meters) {
        Long off = code.isEmpty() ? null : PromoApi.discount(server.store(), user, code, String.valueOf(type.get("iVehicleTypeId")), fare, meters / 1000);
        if (off == null) return 0;
        PromoApi.redeem(server.store(), user, code);
        return off;
    }

    static long fare(Map<String, Object> type, double meters, double seconds) {
        double fare = Dispatcher.number(type.get("iBaseFare")) + Dispatcher.number(type.get("fPricePerKM")) * meters / 1000
                + Dispatcher.number(type.get("fPricePerMin")) * seconds / 60;
        return Math.round(Math.max(fare, Dispatcher.number(type.get("iMinFare"))) / 1000) * 1000;
    }

    /** 45000 → "45.000đ". */
    static String money(long amount) {
        return String.format(Locale.US, "%,d", amount).replace(',', '.') + "đ";
    }
}
