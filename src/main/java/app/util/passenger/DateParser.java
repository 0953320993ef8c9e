package app.util.passenger;

import java.util.Date;

/**
 * Turns the server's timestamps (milliseconds since 1970) into dates.
 */
public final class DateParser {

    private DateParser() {
    }

    /** The date of the timestamp; now when there is none. */
    public static Date parse(Long timestamp) {
        return timestamp == null ? new Date() : new Date(timestamp);
    }
}
