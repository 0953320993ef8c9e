// Part of the back-end replacement: what a promo code does to a fare, asked by the fare endpoints.
package backend;

import java.util.Map;

/**
 * The promotions area fills in apply() from its promo data (which codes the user may use, for
 * which vehicle types, and their discount); until then no code is known and each is refused.
 */
public final class FarePromo {
    /** The fare to pay. */
    public final long fare;
    /** The label of the reason a code was refused; "" when it applied or none was given. */
    public final String error;

    public FarePromo(long fare, String error) {
        this.fare = fare;
        this.error = error;
    }

    /** The effect of the code on the fare of the vehicle type (a vehicle_types row) for the user. */
    public static FarePromo apply(BackendServer server, User user, String code, Map<String, Object> vehicleType, long fare) {
        if (code == null || code.isEmpty()) {
            return new FarePromo(fare, "");
        }
        return new FarePromo(fare, "LBL_PROMO_INVALIED");
    }
}
