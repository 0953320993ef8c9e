// Part of the back-end replacement: one passenger account as the server keeps it.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public final class User {
    public static final String ACTIVE = "Active";
    public static final String INACTIVE = "Inactive";
    public static final String DELETED = "Deleted";

    public final String id;
    public String phone;
    public String name = "";
    public String lastName = "";
    public String email = "";
    /** The user's own referral code, which others type as their invite code. */
    public String refCode = "";
    /** Id of the user whose referral code this user signed up with; "" when none. */
    public String referredBy = "";
    public String status = ACTIVE;
    /** False from the first phone verification until the registration form is sent. */
    public boolean registered;
    public String token = "";
    /** The push token of the user's device (firebaseToken), for areas that send pushes. */
    public String deviceToken = "";
    /** Profile keys kept per user (balances, points, saved places, invoice info ...); they override the defaults. */
    public final Map<String, Object> extras = new LinkedHashMap<>();

    public User(String id, String phone) {
        this.id = id;
        this.phone = phone;
    }

    /** The label a blocked or deleted account is answered with; null for an active account. */
    public String blockedLabel() {
        if (DELETED.equalsIgnoreCase(status)) return "LBL_ACC_DELETE_TXT";
        if (INACTIVE.equalsIgnoreCase(status)) return "LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER";
        return null;
    }

    /** A profile key from extras as text; "" when absent. */
    public String extra(String key) {
        Object v = extras.get(key);
        return v == null ? "" : v.toString();
    }
}
