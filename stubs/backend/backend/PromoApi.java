// Part of the back-end replacement: promo codes, the wallets and their top-ups (card link, MoMo), and the VAT invoice infos.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Promo codes come from promos.json; the codes a user has used are counted in the "promo_uses"
 * table. The main and the promotion wallet are the user's rows of "wallet_transactions" (eWallet
 * "Main" or "Promotion"); the profile's balances are their sums. A top-up is a "topups" row: the
 * card-link gateway and MoMo are billing services that can't be had here, so every top-up stays
 * unpaid and no wallet changes. The card on file is the user's "cards" row. Invoice infos are
 * "invoice_infos" rows, per user.
 *
 * The ride and delivery fares apply a code with {@link #discount} (and {@link #refusal} for the
 * reason a code doesn't apply); a booked trip that used a code counts it with {@link #redeem}.
 */
public final class PromoApi {
    static final String MAIN = "Main";
    static final String PROMOTION = "Promotion";
    private static final int PAGE_SIZE = 10;

    private PromoApi() {
    }

    static void register(BackendServer s) {
        s.register("/promo", r -> promo(s, r));
        s.register("/getPromoTransactionHistory", r -> history(s, r, "iMemberId", PROMOTION));
        s.register("/getTransactionHistory", r -> history(s, r, "iMemberId", MAIN));
        s.register("/saveInvoiceInfo", r -> saveInvoiceInfo(s, r));
        s.register("/userInvoiceInfoList", r -> invoiceInfoList(s, r));
        s.register("/GetURLNL", r -> cardLinkTopUp(s, r));
        s.register("/gateway/checkout", r -> gatewayPage(s, r));
        s.register("/getInfoMomo", r -> momoInfo());
        s.register("/sendRequestToMomo", r -> momoTopUp(s, r));
        Store store = s.store();
        store.addProfilePart((u, profile) -> fillProfile(store, u, profile));
    }

    // ---- promo codes: the lookup the fares use ----

    /**
     * The discount (whole đồng, at most the fare) the code gives the user on a fare of that vehicle
     * type over distanceKm; null when the code doesn't apply (refusal says why).
     */
    public static Long discount(Store store, User user, String code, String vehicleTypeId, double fare, double distanceKm) {
        if (refusal(store, user, code, vehicleTypeId, distanceKm) != null) return null;
        Map<String, Object> promo = find(store, user, code);
        double value = number(promo.get("fDiscount"));
        double off = "Percentage".equalsIgnoreCase(str(promo.get("eDiscountType"))) ? fare * value / 100 : value;
        double cap = number(promo.get("fMaxDiscount"));
        if (cap > 0) off = Math.min(off, cap);
        return Math.round(Math.max(0, Math.min(off, fare)));
    }

    /** Why the code doesn't apply now (a label key), or null when it does. */
    public static String refusal(Store store, User user, String code, String vehicleTypeId, double distanceKm) {
        Map<String, Object> promo = find(store, user, code);
        if (promo == null) return "LBL_PROMO_INVALIED";
        if (expired(promo)) return "LBL_PROMO_EXPIRED";
        if (!forVehicle(promo, vehicleTypeId)) return "LBL_PROMO_NOT_FOR_VEHICLE";
        if (remaining(store, user, promo) <= 0) return "LBL_PROMO_USED";
        if (number(promo.get("minDistance")) > distanceKm) return "LBL_PROMO_MIN_DISTANCE";
        if (!inTimeWindow(promo)) return "LBL_PROMO_NOT_IN_TIME";
        return null;
    }

    /** Counts one use of the code by the user (a trip booked with it). */
    public static void redeem(Store store, User user, String code) {
        Map<String, Object> promo = find(store, user, code);
        if (promo == null) return;
        Map<String, Object> use = useRow(store, user, promo);
        if (use == null) {
            store.table("promo_uses").add(Json.obj("iUserId", user.id, "vCouponCode", promo.get("vCouponCode"), "iUsed", 1L));
        } else {
            use.put("iUsed", (long) number(use.get("iUsed")) + 1);
        }
    }

    /** The promo the user may hold under that code (any case), or null. */
    static Map<String, Object> find(Store store, User user, String code) {
        if (code == null || code.trim().isEmpty()) return null;
        for (Map<String, Object> promo : store.table("promos")) {
            if (str(promo.get("vCouponCode")).equalsIgnoreCase(code.trim()) && forUser(promo, user)) return promo;
        }
        return null;
    }

    private static boolean forUser(Map<String, Object> promo, User user) {
        String only = str(promo.get("iUserId"));
        return only.isEmpty() || only.equals(user.id);
    }

    private static boolean forVehicle(Map<String, Object> promo, String vehicleTypeId) {
        String ids = str(promo.get("carTypeIds"));
        return ids.isEmpty() || vehicleTypeId == null || Arrays.asList(ids.split("\\s*,\\s*")).contains(vehicleTypeId);
    }

    /** Expired from the first moment of its expiry date, as the app counts; "0000-00-00" never. */
    private static boolean expired(Map<String, Object> promo) {
        String date = str(promo.get("dExpiryDate"));
        if (date.isEmpty() || date.equals("0000-00-00")) return false;
        try {
            return !new SimpleDateFormat("yyyy-MM-dd").parse(date).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /** Inside one of the two HH:mm windows (a window may pass midnight); an empty window never matches. */
    private static boolean inTimeWindow(Map<String, Object> promo) {
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        for (int i = 1; i <= 2; i++) {
            String from = str(promo.get("startTime" + i)), to = str(promo.get("endTime" + i));
            if (from.isEmpty() || to.isEmpty()) continue;
            LocalTime a = LocalTime.parse(from), b = LocalTime.parse(to);
            if (a.isAfter(b) ? !now.isBefore(a) || !now.isAfter(b) : !now.isBefore(a) && !now.isAfter(b)) return true;
        }
        return false;
    }

    private static Map<String, Object> useRow(Store store, User user, Map<String, Object> promo) {
        for (Map<String, Object> use : store.table("promo_uses")) {
            if (user.id.equals(str(use.get("iUserId"))) && str(promo.get("vCouponCode")).equals(str(use.get("vCouponCode")))) return use;
        }
        return null;
    }

    private static long used(Store store, User user, Map<String, Object> promo) {
        Map<String, Object> use = useRow(store, user, promo);
        return use == null ? 0 : (long) number(use.get("iUsed"));
    }

    private static long remaining(Store store, User user, Map<String, Object> promo) {
        return (long) number(promo.get("iUsageLimit")) - used(store, user, promo);
    }

    /**
     * The user's codes (for the vehicle type carType when it is sent), with how many uses remain
     * and how many were made. Expired, used-up and out-of-hours codes are listed too: the list
     * shows why they can't be chosen.
     */
    private static String promo(BackendServer s, Request r) {
        User u = s.sessionUser(r, "userId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        String carType = r.field("carType");
        List<Map<String, Object>> promos = new ArrayList<>();
        for (Map<String, Object> promo : s.store().table("promos")) {
            if (!forUser(promo, u) || !carType.isEmpty() && !forVehicle(promo, carType)) continue;
            Map<String, Object> row = Json.obj();
            promo.forEach((k, v) -> row.put(k, str(v)));
            row.put("remaining", String.valueOf(remaining(s.store(), u, promo)));
            row.put("iUsed", String.valueOf(used(s.store(), u, promo)));
            promos.add(row);
        }
        return Json.write(Json.obj("Action", "1", "promos", promos));
    }

    // ---- wallets ----

    static long balance(Store store, User user, String wallet) {
        long sum = 0;
        for (Map<String, Object> t : store.table("wallet_transactions")) {
            if (user.id.equals(str(t.get("iUserId"))) && wallet.equals(t.get("eWallet"))) {
                long amount = (long) number(t.get("iBalance"));
                sum += "Debit".equalsIgnoreCase(str(t.get("eType"))) ? -amount : amount;
            }
        }
        return sum;
    }

    /**
     * The balances the profile shows are the wallets' sums; the card on file ("cards") and the
     * default invoice info (invoice_*) go in too.
     */
    private static void fillProfile(Store store, User u, Map<String, Object> profile) {
        long main = balance(store, u, MAIN), promotion = balance(store, u, PROMOTION);
        profile.put("user_available_fPromotion_wallet", String.valueOf(promotion));
        profile.put("total_user_available_balance", String.valueOf(main + promotion));
        Map<String, Object> card = store.row("cards", "iUserId", u.id);
        if (card != null) {
            profile.put("vStripeCusId", card.get("vStripeCusId"));
            profile.put("vCreditCard", card.get("vCreditCard"));
        }
        for (Map<String, Object> info : store.table("invoice_infos")) {
            if (u.id.equals(info.get("iUserId")) && "1".equals(info.get("iDefault"))) {
                for (String key : new String[]{"fullName", "companyName", "companyAddress", "taxCode", "email"}) {
                    profile.put("invoice_" + key, info.get(key));
                }
            }
        }
    }

    /**
     * One wallet's entries, newest first, PAGE_SIZE a page ("" is the first page); NextPage is the
     * next page's number, "0" after the last. Both balances go with every answer.
     */
    private static String history(BackendServer s, Request r, String idField, String wallet) {
        User u = s.sessionUser(r, idField);
        if (u == null) return BackendServer.fail("SESSION_OUT");
        Store store = s.store();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : store.table("wallet_transactions")) {
            if (u.id.equals(str(t.get("iUserId"))) && wallet.equals(t.get("eWallet"))) rows.add(t);
        }
        rows.sort((a, b) -> str(b.get("dDateOrig")).compareTo(str(a.get("dDateOrig"))));
        int page = Math.max(1, (int) number(r.field("page")));
        int from = (page - 1) * PAGE_SIZE, to = Math.min(rows.size(), from + PAGE_SIZE);
        long main = balance(store, u, MAIN), promotion = balance(store, u, PROMOTION);
        Object[] balances = {"NextPage", to < rows.size() ? String.valueOf(page + 1) : "0",
                "user_available_main_wallet", String.valueOf(main),
                "user_available_fPromotion_wallet", String.valueOf(promotion),
                "user_available_balance", String.valueOf(PROMOTION.equals(wallet) ? promotion : main),
                "user_accumlate", u.extra("user_accumlate")};
        if (from >= to) return BackendServer.fail("LBL_NO_TRANSACTION_AVAIL", balances);
        return BackendServer.ok(new ArrayList<>(rows.subList(from, to)), balances);
    }

    private static long minTopUp() {
        return (long) number(settings().get("minTopUp"));
    }

    private static Map<String, Object> settings() {
        return Json.parseObject(Store.resource("payment.json"));
    }

    private static Map<String, Object> newTopUp(Store store, User u, double amount, String gateway) {
        Map<String, Object> topUp = Json.obj("iTopUpId", store.nextId("topups"), "iUserId", u.id,
                "fAmount", String.valueOf(Math.round(amount)), "eGateway", gateway, "eStatus", "Unpaid",
                "dDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.table("topups").add(topUp);
        return topUp;
    }

    /**
     * A top-up through the card-link gateway: the user needs a card on file; the answer is the
     * gateway's checkout page for a new unpaid top-up and the main balance as it stands.
     */
    private static String cardLinkTopUp(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        double amount = number(r.field("fAmount"));
        if (amount < minTopUp()) return BackendServer.fail("LBL_MIN_TOPUP_AMOUNT");
        if (s.store().row("cards", "iUserId", u.id) == null) return BackendServer.fail("LBL_NO_CARD_AVAIL_NOTE");
        Map<String, Object> topUp = newTopUp(s.store(), u, amount, "Card link");
        return Json.write(Json.obj("Action", "1", "url", s.url() + "gateway/checkout?order=" + topUp.get("iTopUpId"),
                "MemberBalance", String.valueOf(balance(s.store(), u, MAIN))));
    }

    /** The gateway's checkout page (stand-in): it takes no card and never reports a payment. */
    private static String gatewayPage(BackendServer s, Request r) {
        Map<String, Object> topUp = s.store().row("topups", "iTopUpId", r.field("order"));
        String what = topUp == null ? "Không có đơn nạp tiền này." : "Đơn nạp tiền #" + topUp.get("iTopUpId")
                + " (" + topUp.get("fAmount") + " đ): chưa thanh toán.";
        return "<html><body><h3>Cổng thanh toán thẻ</h3><p>Cổng thanh toán không có ở máy này nên không nhận thẻ.</p><p>"
                + what + "</p></body></html>";
    }

    /** MoMo's merchant settings (payment.json "momo"). */
    private static String momoInfo() {
        return Json.write(settings().get("momo"));
    }

    /**
     * The wallet token MoMo's app gave the phone would be charged through MoMo's server, which
     * can't be had here: the top-up is recorded unpaid and the answer (shown as it is) says so.
     */
    private static String momoTopUp(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iMemberId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        newTopUp(s.store(), u, number(r.field("Amount")), "MoMo");
        return BackendServer.fail(s.store().label("LBL_MOMO_PAYMENT_FAILED"));
    }

    // ---- VAT invoice infos ----

    /** Adds (invoiceInfoId "0") or edits one of the user's invoice infos; iDefault "1" makes it the only default. */
    private static String saveInvoiceInfo(BackendServer s, Request r) {
        User u = s.sessionUser(r, "iUserId");
        if (u == null) return BackendServer.fail("SESSION_OUT");
        if (r.field("fullName").trim().isEmpty() || r.field("companyName").trim().isEmpty()
                || r.field("companyAddress").trim().isEmpty()) return BackendServer.fail("LBL_FEILD_REQUIRD_ERROR_TXT");
        if (!r.field("taxCode").matches("\\d{10}(-\\d{3})?")) return BackendServer.fail("LBL_INVALID_TAX_CODE");
        if (!r.field("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return BackendServer.fail("LBL_FEILD_EMAIL_ERROR_TXT");
        Store store = s.store();
        String id = r.field("invoiceInfoId");
        Map<String, Object> info;
        if (id.isEmpty() || id.equals("0")) {
            info = Json.obj("id", store.nextId("invoice_infos"), "iUserId", u.id);
            store.table("invoice_infos").add(info);
        } else {
            info = store.row("invoice_infos", "id", id);
            if (info == null || !u.id.equals(info.get("iUserId"))) return BackendServer.fail("LBL_INVALID");
        }
        for (String key : new String[]{"fullName", "companyName", "companyAddress", "taxCode", "email"}) {
            info.put(key, r.field(key).trim());
        }
        boolean isDefault = "1".equals(r.field("iDefault"));
        if (isDefault) {
            for (Map<String, Object> other : store.table("invoice_infos")) {
                if (u.id.equals(other.get("iUserId"))) other.put("iDefault", "0");
            }
        }
        info.put("iDefault", isDefault ? "1" : "0");
        return BackendServer.ok("LBL_INVOICE_INFO_SAVED", "invoiceInfoId", info.get("id"));
    }

    /** The signed-in user's invoice infos (the user of the request's member header). */
    private static String invoiceInfoList(BackendServer s, Request r) {
        User u = s.sessionUser(r, null);
        if (u == null) return BackendServer.fail("SESSION_OUT");
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Map<String, Object> info : s.store().table("invoice_infos")) {
            if (u.id.equals(info.get("iUserId"))) infos.add(info);
        }
        return BackendServer.ok(infos);
    }

    private static double number(Object o) {
        try {
            return Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
