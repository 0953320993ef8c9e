// Part of the back-end replacement: deliveries (area checks, drivers near the sender, fare, request and cancel, identity photos for cash on delivery).
package backend;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Deliveries are served in the regions (RideApi.region) listed in delivery_areas.json. The delivery
 * screen's loadAvailableCab and cancelCabRequest are RideApi's (one endpoint each).
 */
final class DeliveryApi {
    static final String[] ID_SIDES = {"front", "back", "selfie"};
    private static final java.util.Random RANDOM = new java.util.Random();

    private DeliveryApi() {
    }

    static void register(BackendServer s) {
        s.register("/checkAvailableShip", r -> checkAvailableShip(s, r));
        s.register("/getListShip", r -> getListShip(s, r));
        s.register("/estimateFareShip", r -> estimateFareShip(s, r));
        s.register("/requestToDrivers", r -> requestToDrivers(s, r));
        s.register("/getUploadIdUrl", r -> getUploadIdUrl(s, r));
        s.register("/upload", r -> upload(s, r));
        s.register("/imageVerify", r -> imageVerify(s, r));
        s.register("/verifyCod", r -> verifyCod(s, r));
    }

    /** Refuses, with the text to show, when the last place the user's delivery screen reported is not served. */
    private static String checkAvailableShip(BackendServer s, Request r) {
        User u = s.sessionUser(r, null);
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> area = s.store().row("delivery_checks", "iUserId", u.id);
        if (area != null && !served(s, (String) area.get("state"))) {
            return BackendServer.fail(s.store().label("LBL_STATE_NOT_ALLOW"));
        }
        return BackendServer.ok("");
    }

    /** Free drivers of the delivery types (bikes) near the sender, nearest first, and those types. */
    private static String getListShip(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        List<Map<String, Object>> types = deliveryTypes(s, r.field("cartype"));
        List<Object> drivers = new ArrayList<>();
        if (!r.field("PassengerLat").isEmpty()) {
            double lat = number(r.field("PassengerLat"));
            double lng = number(r.field("PassengerLon"));
            String region = RideApi.region(s, lat, lng);
            rememberArea(s, u, region);
            if (served(s, region)) drivers = freeDrivers(s, lat, lng, types);
        }
        return Json.write(Json.obj("Action", drivers.isEmpty() ? "0" : "1", "message", drivers.isEmpty() ? "LBL_NO_CAR_AVAIL_TXT" : "",
                "AvailableCabList", drivers, "VehicleTypes", types));
    }

    /**
     * The fare of the delivery type for the route's distance (metres) and time (seconds): base plus
     * distance and time prices, at least the minimum fare, plus a price for each drop-off after the
     * first; rounded up to 1,000. A promo code that applies lowers it (the old fare is sent too);
     * one that doesn't is answered with the reason as errorPromo.
     */
    private static String estimateFareShip(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        List<Map<String, Object>> drops = places(r.field("placeArray"));
        String refusal = areaRefusal(s, number(r.field("pickUpLatitude")), number(r.field("pickUpLongitude")), drops);
        if (refusal != null) return BackendServer.fail(refusal);
        Map<String, Object> type = deliveryType(s, r.field("vehicleTypeId"));
        if (type == null || drops.isEmpty()) return BackendServer.fail("LBL_TRY_AGAIN_TXT");
        double km = number(r.field("distance")) / 1000;
        double minutes = number(r.field("time")) / 60;
        double fare = number(type.get("iBaseFare")) + km * number(type.get("fPricePerKM")) + minutes * number(type.get("fPricePerMin"));
        fare = Math.max(fare, number(type.get("iMinFare"))) + (drops.size() - 1) * number(type.get("fPricePerStop"));
        long total = (long) Math.ceil(fare / 1000) * 1000;
        String code = r.field("appliedPromoCode").trim();
        String typeId = String.valueOf(type.get("iVehicleTypeId"));
        Long discount = code.isEmpty() ? null : PromoApi.discount(s.store(), u, code, typeId, total, km);
        String promoRefusal = code.isEmpty() || discount != null ? "" : s.store().label(PromoApi.refusal(s.store(), u, code, typeId, km));
        List<Object> fares = new ArrayList<>();
        fares.add(Json.obj("vCarType", type.get("vCarType"), "iVehicleTypeId", typeId,
                "total_fare", money(discount == null ? total : total - discount), "total_fare_old", discount == null ? "" : money(total)));
        return BackendServer.ok(fares, "promoCode", discount == null ? "" : code, "errorPromo", promoRefusal, "ridelater", "0");
    }

    /**
     * Records the delivery as a "Requested" trip (the sender is delivery_info index 0, the
     * receivers follow in the order sent) and offers it to the named drivers through the
     * Dispatcher; answers the trip's msgCode. A request that names the msgCode of a pending one
     * offers that trip to its drivers.
     */
    private static String requestToDrivers(BackendServer s, Request r) {
        Store store = s.store();
        User u = s.sessionUser(r, "userId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        List<Map<String, Object>> places = places(r.field("placeArray"));
        List<Map<String, Object>> drops = places.isEmpty() ? places : places.subList(1, places.size());
        String refusal = areaRefusal(s, number(r.field("PickUpLatitude")), number(r.field("PickUpLongitude")), drops);
        if (refusal != null) return BackendServer.fail(refusal);
        if (drops.isEmpty()) return BackendServer.fail("LBL_DROP_LOCATION_NOT_ALLOW");
        Map<String, Object> trip = r.field("msgCode").isEmpty() ? null : store.row("trips", "msgCode", r.field("msgCode"));
        if (trip != null && (!u.id.equals(trip.get("iUserId")) || !"Requested".equals(trip.get("vTripStatus")))) {
            return BackendServer.fail("DO_RESTART");
        }
        if (trip == null) {
            trip = newTrip(s, u, r, places);
            store.table("trips").add(trip);
        }
        List<String> offered = strings(trip.get("driverIds"));
        for (String id : r.field("driverIds").split(",")) {
            if (!id.trim().isEmpty() && !offered.contains(id.trim())) offered.add(id.trim());
        }
        trip.put("driverIds", offered);
        if (Dispatcher.offer(s, trip, r.field("driverIds")) != null && !r.field("PromoCode").isEmpty()) {
            PromoApi.redeem(store, u, r.field("PromoCode"));
        }
        return BackendServer.ok("", "msgCode", trip.get("msgCode"));
    }

    private static Map<String, Object> newTrip(BackendServer s, User u, Request r, List<Map<String, Object>> places) {
        String id = s.store().nextId("trips");
        Map<String, Object> last = places.get(places.size() - 1);
        List<Object> info = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) {
            Map<String, Object> p = places.get(i);
            info.add(Json.obj("index", i, "status", 0, "name", text(p.get("name")), "phone", text(p.get("phone")),
                    "address", text(p.get("address")), "latitude", text(p.get("lat")), "longitude", text(p.get("lon")),
                    "cod", (long) number(p.get("cod")), "weight", text(p.get("weight")), "type", text(p.get("type")),
                    "detail", text(p.get("detail"))));
        }
        Map<String, Object> type = deliveryType(s, r.field("SelectedCarTypeID"));
        long fare = (long) number(r.field("total_fare").replaceAll("\\D", ""));
        long old = (long) number(r.field("total_fare_old").replaceAll("\\D", ""));
        return Json.obj("iTripId", id, "msgCode", Store.randomHex(8), "iUserId", u.id, "iDriverId", "",
                "iVehicleTypeId", type == null ? r.field("SelectedCarTypeID") : type.get("iVehicleTypeId"),
                "vVehicleType", type == null ? "" : type.get("vVehicleType"), "eIconType", type == null ? "" : type.get("eIconType"),
                "eType", "Deliver", "vTripStatus", "Requested", "requestId", r.field("requestId"),
                "tTripRequestDate", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '),
                "tSaddress", r.field("PickUpAddress"), "tStartLat", r.field("PickUpLatitude"), "tStartLong", r.field("PickUpLongitude"),
                "tDaddress", text(last.get("address")), "tEndLat", text(last.get("lat")), "tEndLong", text(last.get("lon")),
                "fDistance", String.format(java.util.Locale.US, "%.2f", number(r.field("distance")) / 1000),
                "total_fare", r.field("total_fare"), "total_fare_old", r.field("total_fare_old"), "fTotalFare", String.valueOf(fare),
                "fDiscount", String.valueOf(old > fare ? old - fare : 0), "vDeliveryConfirmCode", String.valueOf(1000 + RANDOM.nextInt(9000)),
                "vCouponCode", r.field("PromoCode"), "vTripPaymentMode", "true".equals(r.field("CashPayment")) ? "Cash" : "Card",
                "driverMethod", r.field("driverMethod"), "iSendTripInvoice", r.field("iSendTripInvoice"), "tripType", r.field("tripType"),
                "cod", r.field("cod"), "personPay", r.field("personPay"), "noteToDriver", r.field("noteToDriver"),
                "workPurpose", r.field("workPurpose"), "delivery_info", info);
    }

    /** A one-time address on this server to PUT one identity photo to. */
    private static String getUploadIdUrl(BackendServer s, Request r) {
        User u = s.sessionUser(r, "userId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        String key = Store.randomHex(16);
        String url = s.url() + "upload?key=" + key;
        s.store().table("uploads").add(Json.obj("key", key, "iUserId", u.id, "vImageName", r.field("vImageName"), "url", url));
        return BackendServer.ok("", "url_upload", url, "url_image", url);
    }

    /**
     * The PUT of the photo's bytes to an upload address; an unknown, used or empty upload is
     * refused. A GET (the app showing the photo) is answered without the bytes: this server sends
     * text only.
     */
    private static String upload(BackendServer s, Request r) {
        Map<String, Object> slot = s.store().row("uploads", "key", r.field("key"));
        if (slot != null && "GET".equals(r.method)) return "";
        if (!"PUT".equals(r.method) || slot == null || slot.get("bytes") != null || r.body.length == 0) {
            throw new IllegalArgumentException("upload refused");
        }
        slot.put("bytes", r.body);
        slot.put("contentType", r.header("Content-Type"));
        return "";
    }

    /** The user's recorded identity photos: data [{type, image}]. */
    private static String imageVerify(BackendServer s, Request r) {
        User u = s.sessionUser(r, "userId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        List<Object> photos = new ArrayList<>();
        for (Map<String, Object> row : s.store().table("id_photos")) {
            if (u.id.equals(row.get("iUserId"))) photos.add(Json.obj("type", row.get("type"), "image", row.get("image")));
        }
        return Json.write(Json.obj("Action", "1", "message", "", "data", photos));
    }

    /**
     * Records the photo uploaded under vImageName as the user's typeImage side; once front, back
     * and selfie are recorded the profile says the user is verified for cash on delivery.
     */
    private static String verifyCod(BackendServer s, Request r) {
        Store store = s.store();
        User u = s.sessionUser(r, "userId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Map<String, Object> upload = null;
        for (Map<String, Object> row : store.table("uploads")) {
            if (u.id.equals(row.get("iUserId")) && r.field("vImageName").equals(row.get("vImageName")) && row.get("bytes") != null) {
                upload = row;
            }
        }
        String side = r.field("typeImage");
        if (upload == null || !List.of(ID_SIDES).contains(side)) return BackendServer.fail("LBL_TRY_AGAIN_TXT");
        store.table("id_photos").removeIf(row -> u.id.equals(row.get("iUserId")) && side.equals(row.get("type")));
        store.table("id_photos").add(Json.obj("iUserId", u.id, "type", side, "image", upload.get("url")));
        long sides = store.table("id_photos").stream().filter(row -> u.id.equals(row.get("iUserId"))).count();
        if (sides == ID_SIDES.length) {
            u.extras.put("eCodVerified", "Yes");
            u.extras.put("eVerified", "1");
        }
        return BackendServer.ok("", "imageUrl", upload.get("url"));
    }

    // ---- areas, types, drivers ----

    /** Whether deliveries are served in the region (null: outside every region). */
    static boolean served(BackendServer s, String region) {
        return region != null && s.store().row("delivery_areas", "state", region) != null;
    }

    private static void rememberArea(BackendServer s, User u, String region) {
        Map<String, Object> row = s.store().row("delivery_checks", "iUserId", u.id);
        if (row == null) s.store().table("delivery_checks").add(row = Json.obj("iUserId", u.id));
        row.put("state", region);
    }

    /** The label refusing a pickup or drop-off outside the delivery areas; null when all are served. */
    private static String areaRefusal(BackendServer s, double lat, double lng, List<Map<String, Object>> drops) {
        boolean pickup = served(s, RideApi.region(s, lat, lng));
        boolean dropoffs = true;
        for (Map<String, Object> p : drops) {
            dropoffs &= served(s, RideApi.region(s, number(p.get("lat")), number(p.get("lon"))));
        }
        if (pickup && dropoffs) return null;
        return !pickup && !dropoffs ? "LBL_PICK_DROP_LOCATION_NOT_ALLOW" : pickup ? "LBL_DROP_LOCATION_NOT_ALLOW" : "LBL_PICKUP_LOCATION_NOT_ALLOW";
    }

    /** The delivery vehicle types, of one car type when cartype is given. */
    static List<Map<String, Object>> deliveryTypes(BackendServer s, String cartype) {
        List<Map<String, Object>> types = new ArrayList<>();
        for (Map<String, Object> t : s.store().table("vehicle_types")) {
            if ("Deliver".equals(t.get("eType")) && (cartype.isEmpty() || cartype.equals(t.get("vCarType")))) types.add(t);
        }
        return types;
    }

    /** The delivery type of that id, else the first delivery type. */
    private static Map<String, Object> deliveryType(BackendServer s, String id) {
        List<Map<String, Object>> types = deliveryTypes(s, "");
        for (Map<String, Object> t : types) {
            if (id.equals(t.get("iVehicleTypeId"))) return t;
        }
        return types.isEmpty() ? null : types.get(0);
    }

    /** The free drivers of those types within RideApi.NEARBY_KM, nearest first. */
    private static List<Object> freeDrivers(BackendServer s, double lat, double lng, List<Map<String, Object>> types) {
        List<String> typeIds = new ArrayList<>();
        for (Map<String, Object> t : types) typeIds.add(String.valueOf(t.get("iVehicleTypeId")));
        List<Map<String, Object>> near = new ArrayList<>();
        for (Map<String, Object> d : s.store().table("drivers")) {
            if (!Dispatcher.isBusy(d) && typeIds.contains(String.valueOf(d.get("iVehicleTypeId")))
                    && Dispatcher.distanceKm(d, lat, lng) <= RideApi.NEARBY_KM) {
                near.add(d);
            }
        }
        near.sort(Comparator.comparingDouble(d -> Dispatcher.distanceKm(d, lat, lng)));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : near) {
            list.add(Json.obj("iDriverId", d.get("iDriverId"), "vName", d.get("vName"), "Latitude", d.get("vLatitude"),
                    "Longitude", d.get("vLongitude"), "DIST_TO_PICKUP", String.valueOf(Math.round(Dispatcher.distanceKm(d, lat, lng) * 1000))));
        }
        return list;
    }

    // ---- helpers ----

    private static List<Map<String, Object>> places(String json) {
        List<Map<String, Object>> places = new ArrayList<>();
        if (!json.trim().startsWith("[")) return places;
        for (Object o : Json.parseArray(json)) places.add(Store.map(o));
        return places;
    }

    /** 45000 → "45.000₫". */
    static String money(long amount) {
        DecimalFormatSymbols dots = new DecimalFormatSymbols();
        dots.setGroupingSeparator('.');
        return new DecimalFormat("#,###", dots).format(amount) + "₫";
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Object o) {
        return o instanceof List ? (List<String>) o : new ArrayList<>();
    }

    static double number(Object o) {
        try {
            return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(Object o) {
        return o == null ? "" : o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15
                ? String.valueOf(((Double) o).longValue()) : o.toString();
    }
}
