// Part of the back-end replacement: the server's state in memory, seeded from the JSON files under stubdata/.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state of one server. Every method is synchronized on the store, and the server runs each
 * handler while holding the same lock, so handlers may read and change users and tables freely
 * (they must not block).
 */
public final class Store {
    /** Adds keys to the profile object of a user (e.g. the trip area adds vTripStatus and TripDetails). */
    public interface ProfilePart {
        void fill(User user, Map<String, Object> profile);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Object> config;
    private final Map<String, Object> labels;
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Long> counters = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> otps = new HashMap<>(); // phone -> {code, expiry millis}
    private final Map<String, String> lastOtp = new HashMap<>();
    private final List<ProfilePart> profileParts = new ArrayList<>();
    private long lastUserId;

    public Store() {
        config = Json.parseObject(resource("config.json"));
        labels = Json.parseObject(resource("labels.json"));
        for (Object o : Json.parseArray(resource("users.json"))) {
            addSeedUser(map(o));
        }
    }

    // ---- data files ----

    /** The text of stubdata/NAME from the class path, or null when there is no such file. */
    public static String resourceOrNull(String name) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("stubdata/" + name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String resource(String name) {
        String text = resourceOrNull(name);
        if (text == null) throw new IllegalStateException("missing data file stubdata/" + name);
        return text;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    /** config.json, as parsed. */
    public synchronized Map<String, Object> config() {
        return config;
    }

    /** A top-level config.json value as text; "" when absent. */
    public synchronized String setting(String key) {
        Object v = config.get(key);
        return v == null ? "" : v.toString();
    }

    /** labels.json (LBL_KEY -> text). */
    public synchronized Map<String, Object> labels() {
        return labels;
    }

    public synchronized String label(String key) {
        Object v = labels.get(key);
        return v == null ? key : v.toString();
    }

    // ---- generic tables for the other areas ----

    /**
     * The rows of a table, created on first use and seeded from stubdata/NAME.json when that file
     * exists (a JSON array of objects). The list is live: add, change and remove rows in place.
     */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, n -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            String text = resourceOrNull(n + ".json");
            if (text != null) {
                for (Object o : Json.parseArray(text)) rows.add(new LinkedHashMap<>(map(o)));
            }
            return rows;
        });
    }

    /** The first row whose column equals value, or null. */
    public synchronized Map<String, Object> row(String table, String column, String value) {
        for (Map<String, Object> row : table(table)) {
            if (value.equals(String.valueOf(row.get(column)))) return row;
        }
        return null;
    }

    /** A new id for a table: one more than the largest id so far (a row's id is its first i...Id column). */
    public synchronized String nextId(String table) {
        long max = counters.computeIfAbsent(table, t -> {
            long m = 0;
            for (Map<String, Object> row : table(t)) {
                for (Map.Entry<String, Object> e : row.entrySet()) {
                    if (e.getKey().startsWith("i") && e.getKey().endsWith("Id")) {
                        try { m = Math.max(m, Long.parseLong(String.valueOf(e.getValue()))); } catch (NumberFormatException ignored) { }
                        break;
                    }
                }
            }
            return m;
        });
        counters.put(table, max + 1);
        return String.valueOf(max + 1);
    }

    // ---- users ----

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized User userByPhone(String phone) {
        String p = normalizePhone(phone);
        for (User u : users.values()) {
            if (u.phone.equals(p)) return u;
        }
        return null;
    }

    public synchronized User userByRefCode(String code) {
        for (User u : users.values()) {
            if (!u.refCode.isEmpty() && u.refCode.equalsIgnoreCase(code)) return u;
        }
        return null;
    }

    public synchronized Collection<User> users() {
        return new ArrayList<>(users.values());
    }

    /** A new, not yet registered, active user for a phone, with its own referral code. */
    public synchronized User createUser(String phone) {
        User u = new User(String.valueOf(++lastUserId), normalizePhone(phone));
        u.refCode = newRefCode();
        users.put(u.id, u);
        return u;
    }

    /** Gives the user a new session token and returns it. */
    public synchronized String newToken(User u) {
        u.token = randomHex(16);
        return u.token;
    }

    /** The user of that phone signed in as after a phone verification (created if new); for tests too. */
    public synchronized User signIn(String phone) {
        User u = userByPhone(phone);
        if (u == null) u = createUser(phone);
        newToken(u);
        return u;
    }

    private void addSeedUser(Map<String, Object> seed) {
        User u = new User(String.valueOf(seed.get("iUserId")), normalizePhone(String.valueOf(seed.get("vPhone"))));
        u.name = str(seed.get("vName"));
        u.lastName = str(seed.get("vLastName"));
        u.email = str(seed.get("vEmail"));
        u.refCode = seed.containsKey("vRefCode") ? str(seed.get("vRefCode")) : newRefCode();
        u.status = seed.containsKey("eStatus") ? str(seed.get("eStatus")) : User.ACTIVE;
        u.registered = !Boolean.FALSE.equals(seed.get("registered"));
        if (seed.get("extras") != null) u.extras.putAll(map(seed.get("extras")));
        users.put(u.id, u);
        try { lastUserId = Math.max(lastUserId, Long.parseLong(u.id)); } catch (NumberFormatException ignored) { }
    }

    private String newRefCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append(letters.charAt(RANDOM.nextInt(letters.length())));
            if (userByRefCode(code.toString()) == null) return code.toString();
        }
    }

    // ---- one-time codes ----

    /** Issues a new code for the phone (length and lifetime from config.json) and returns it. */
    public synchronized String issueOtp(String phone) {
        return issueOtp(phone, Integer.parseInt(setting("otpLength").isEmpty() ? "4" : setting("otpLength")));
    }

    /** A code of the given length for the phone, replacing its earlier one. */
    public synchronized String issueOtp(String phone, int length) {
        long lifetime = 1000L * Long.parseLong(setting("otpValidSeconds").isEmpty() ? "300" : setting("otpValidSeconds"));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(RANDOM.nextInt(10));
        String p = normalizePhone(phone);
        otps.put(p, new String[]{code.toString(), String.valueOf(System.currentTimeMillis() + lifetime)});
        lastOtp.put(p, code.toString());
        return code.toString();
    }

    /** True when the code is the phone's live code; a right code is used up. */
    public synchronized boolean checkOtp(String phone, String code) {
        String p = normalizePhone(phone);
        String[] otp = otps.get(p);
        if (otp == null || code == null || !otp[0].equals(code.trim())) return false;
        otps.remove(p);
        return System.currentTimeMillis() <= Long.parseLong(otp[1]);
    }

    /** The last code issued for a phone (as the user would read it in the SMS); null when none. */
    public synchronized String lastOtp(String phone) {
        return lastOtp.get(normalizePhone(phone));
    }

    // ---- the profile object ----

    public synchronized void addProfilePart(ProfilePart part) {
        profileParts.add(part);
    }

    /**
     * The profile object the app keeps as "User_Profile": the defaults and settings of config.json
     * "profile", the user's fields, the user's extras, the vehicle types, then every profile part.
     */
    public synchronized Map<String, Object> profile(User u) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("iUserId", u.id);
        p.put("vName", u.name);
        p.put("vLastName", u.lastName);
        p.put("vLastN", u.lastName);
        p.put("vPhone", u.phone);
        p.put("vPhoneCode", "84");
        p.put("vEmail", u.email);
        p.put("vRefCode", u.refCode);
        p.put("eStatus", u.status);
        p.put("ePhoneVerified", u.registered || !u.token.isEmpty() ? "Yes" : "No");
        Object defaults = config.get("profile");
        if (defaults != null) p.putAll(map(defaults));
        p.putAll(u.extras);
        p.put("VehicleTypes", table("vehicle_types"));
        p.put("vTripStatus", "NONE");
        p.put("TripDetails", "");
        p.put("DriverDetails", "");
        p.put("DriverCarDetails", "");
        for (ProfilePart part : profileParts) part.fill(u, p);
        return p;
    }

    // ---- helpers ----

    /** A phone in the app's local form: "+84912345678", "84912345678" and "912345678" become "0912345678". */
    public static String normalizePhone(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (digits.startsWith("84") && digits.length() == 11) digits = digits.substring(2);
        if (!digits.isEmpty() && !digits.startsWith("0")) digits = "0" + digits;
        return digits;
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b) out.append(String.format("%02x", x));
        return out.toString();
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
