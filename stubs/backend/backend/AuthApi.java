// Part of the back-end replacement: start and sign-in endpoints (config, phone codes, registration, profile).
package backend;

import java.util.List;
import java.util.Map;

final class AuthApi {
    private AuthApi() {
    }

    static void register(BackendServer server) {
        server.register("/generalConfigData", r -> generalConfigData(server, r));
        server.register("/sendVerificationSMS", r -> sendVerificationSms(server, r));
        server.register("/CheckPhoneNumber", r -> checkPhoneNumber(server, r));
        server.register("/LoginWithPhoneNumber", r -> loginWithPhoneNumber(server, r));
        server.register("/getDetail", r -> getDetail(server, r));
        server.register("/phoneAuth/send", r -> phoneAuthSend(server, r));
        server.register("/phoneAuth/verify", r -> phoneAuthVerify(server, r));
    }

    /** Labels, languages, currencies and settings for a first start, plus the forced-update rule. */
    private static String generalConfigData(BackendServer server, Request r) {
        Store store = server.store();
        List<Object> languages = list(store.config().get("languages"));
        List<Object> currencies = list(store.config().get("currencies"));
        Map<String, Object> reply = Json.obj(
                "Action", "1",
                "LanguageLabels", server.labels(),
                "LIST_LANGUAGES", languages,
                "DefaultLanguageValues", defaultRow(languages),
                "LIST_CURRENCY", currencies,
                "DefaultCurrencyValues", defaultRow(currencies));
        reply.putAll(Store.map(store.config().get("general")));
        reply.put("PACKAGE_NAME", store.setting("packageName"));
        putUpdateRule(reply, store, r.field("AppVersion"));
        return Json.write(reply);
    }

    /**
     * SEND_SMS issues a code for the phone (unless the phone-auth service verifies instead);
     * VERIFY checks it; VERIFY_FAK trusts the phone-auth service. A verified phone gets a new
     * session token for its user, created on first sight as not yet registered. This endpoint
     * answers with "status" rather than "Action".
     */
    private static String sendVerificationSms(BackendServer server, Request r) {
        Store store = server.store();
        String raw = r.field("mobileNo");
        if (raw.replaceAll("\\D", "").length() < 9) {
            // The entry screen shows this message as it is, so it is the text, not the key.
            return Json.write(Json.obj("status", "0", "message", store.label("LBL_INVALID_MOBILE_NO")));
        }
        String phone = Store.normalizePhone(raw);
        switch (r.field("reqType")) {
            case "SEND_SMS": {
                String useFak = store.setting("useFAK").isEmpty() ? "0" : store.setting("useFAK");
                if ("0".equals(useFak)) {
                    String code = store.issueOtp(phone);
                    String channel = "1".equals(r.field("isSendToZalo")) ? "Zalo message" : "SMS";
                    System.out.println("[backend] " + channel + " to " + phone + ": code " + code);
                }
                return Json.write(Json.obj("status", "1", "useFAK", useFak, "message", ""));
            }
            case "VERIFY":
                if (!store.checkOtp(phone, r.field("code"))) {
                    return Json.write(Json.obj("status", "0", "message", "LBL_VERIFICATION_CODE_INVALID"));
                }
                return verified(store, phone);
            case "VERIFY_FAK":
                return verified(store, phone);
            default:
                return Json.write(Json.obj("status", "0", "message", store.label("LBL_TRY_AGAIN_TXT")));
        }
    }

    /**
     * The phone-auth service's part (its stand-in in stubs/lib asks here): "send" issues a code for
     * the number and logs it as the SMS it would be, "verify" checks the code the user typed.
     */
    private static String phoneAuthSend(BackendServer server, Request r) {
        String phone = Store.normalizePhone(r.field("phone"));
        // The phone-auth service sends six-digit codes, as the confirm screen's Firebase layout expects.
        System.out.println("[backend] phone-auth SMS to " + phone + ": code " + server.store().issueOtp(phone, 6));
        return Json.write(Json.obj("status", "1"));
    }

    private static String phoneAuthVerify(BackendServer server, Request r) {
        boolean ok = server.store().checkOtp(Store.normalizePhone(r.field("phone")), r.field("code"));
        return Json.write(Json.obj("status", ok ? "1" : "0"));
    }

    private static String verified(Store store, String phone) {
        User u = store.userByPhone(phone);
        if (u == null) u = store.createUser(phone);
        String token = store.newToken(u);
        return Json.write(Json.obj("status", "1", "token", token, "message", "",
                "iMemberId", u.id, "isRegistered", u.registered ? "1" : "0"));
    }

    /**
     * After a phone verification: the profile when the phone's user is registered, "DO_REGISTER"
     * when the registration form is still to be sent. The token must be the one the verification gave.
     */
    private static String checkPhoneNumber(BackendServer server, Request r) {
        Store store = server.store();
        User u = store.userByPhone(r.field("vPhone"));
        if (u == null || u.token.isEmpty() || !u.token.equals(r.token())) return BackendServer.fail("SESSION_OUT");
        if (u.blockedLabel() != null) return BackendServer.fail(u.blockedLabel());
        if (!r.field("firebaseToken").isEmpty()) u.deviceToken = r.field("firebaseToken");
        if (!u.registered) return BackendServer.fail("DO_REGISTER", "iMemberId", u.id);
        return BackendServer.ok(store.profile(u));
    }

    /**
     * The registration form of a verified phone: saves the names and email, applies an invite code
     * at the first registration, marks the user registered and answers with the profile. The
     * session token of the verification stays valid and is repeated as "token".
     */
    private static String loginWithPhoneNumber(BackendServer server, Request r) {
        Store store = server.store();
        User u = store.userByPhone(r.field("vPhone"));
        if (u == null || u.token.isEmpty() || !u.token.equals(r.token())) return BackendServer.fail("SESSION_OUT");
        if (u.blockedLabel() != null) return BackendServer.fail(u.blockedLabel());
        if (r.field("vName").trim().isEmpty()) return BackendServer.fail("LBL_FEILD_REQUIRD_ERROR_TXT");

        String invite = r.field("vInviteCode").trim();
        if (!invite.isEmpty() && !u.registered && u.referredBy.isEmpty()) {
            User referrer = store.userByRefCode(invite);
            if (referrer == null || referrer == u || referrer.blockedLabel() != null) {
                return BackendServer.fail("LBL_INVITE_CODE_INVALID");
            }
            u.referredBy = referrer.id;
            long bonus = Long.parseLong(store.setting("referralBonusPoints").isEmpty() ? "0" : store.setting("referralBonusPoints"));
            addPoints(u, bonus);
            addPoints(referrer, bonus);
        }
        u.name = r.field("vName").trim();
        u.lastName = r.field("vLastName").trim();
        u.email = r.field("vEmail").trim();
        if (!r.field("firebaseToken").isEmpty()) u.deviceToken = r.field("firebaseToken");
        u.registered = true;
        return BackendServer.ok(store.profile(u), "token", u.token);
    }

    /** Auto sign-in: the stored profile and labels for a signed-in user, plus the forced-update rule. */
    private static String getDetail(BackendServer server, Request r) {
        Store store = server.store();
        Map<String, Object> reply = Json.obj("Action", "0");
        User u = server.sessionUser(r, "iUserId");
        if (u == null) {
            reply.put("message", "SESSION_OUT");
        } else if (u.blockedLabel() != null) {
            reply.put("message", u.blockedLabel());
        } else {
            if (!r.field("firebaseToken").isEmpty()) u.deviceToken = r.field("firebaseToken");
            reply.put("Action", "1");
            reply.put("message", store.profile(u));
            reply.put("LanguageLabels", server.labels());
        }
        reply.put("PACKAGE_NAME", store.setting("packageName"));
        putUpdateRule(reply, store, r.field("AppVersion"));
        return Json.write(reply);
    }

    /** isAppUpdate "true" and message_update (a label key) when the app is older than config.json minAppVersion. */
    private static void putUpdateRule(Map<String, Object> reply, Store store, String appVersion) {
        boolean update = appVersion.matches(".*\\d.*") && compareVersions(appVersion, store.setting("minAppVersion")) < 0;
        reply.put("isAppUpdate", update ? "true" : "false");
        if (update) reply.put("message_update", "LBL_NEW_UPDATE_MSG");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static void addPoints(User u, long points) {
        String current = u.extra("user_accumlate");
        u.extras.put("user_accumlate", String.valueOf((current.isEmpty() ? 0 : Long.parseLong(current)) + points));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static Object defaultRow(List<Object> rows) {
        for (Object row : rows) {
            if ("Yes".equalsIgnoreCase(String.valueOf(Store.map(row).get("eDefault")))) return row;
        }
        return rows.isEmpty() ? Json.obj() : rows.get(0);
    }
}
