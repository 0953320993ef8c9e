/*
 * Tests for rating the trip that just ended. rate signs a passenger in, seeds an Arrived trip,
 * opens it, then starts and ends it through TripApi until RatingActivity shows the fare. Each test
 * then taps stars, a tag in its dialog, a comment, submit and the tip prompt, and finally reads
 * the fields written into the trip's map and the driver's row.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.TripApi;
import backend.User;
import host.Device;

/** Rating the ended trip, with tags, a comment and a tip. */
@RunWith(RobolectricTestRunner.class)
public class RatingJobsTest {

    /**
     * The tag is chosen in a dialog, and its text is joined to the typed comment as "Đúng giờ, Xe
     * sạch".
     */
    @Test
    public void ratesTheTripAndTipsTheDriver() {
        Device d = Device.start();
        Map<String, Object> trip = rate(d);

        d.tap("star_5");
        d.tapDialogButton("Đúng giờ");
        d.type("commentBox", "Xe sạch");
        d.tap("btn_type2");
        assertTrue(d.waitFor(() -> Trips.shows(d, "Bạn có muốn gửi tiền boa cho tài xế?"), 5000));
        // The first tap on the tip area opens the amount entry, and the second sends the typed
        // amount.
        d.tap("giveTipTxtArea");
        d.type("edt_input", "20000");
        d.tap("giveTipTxtArea");
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 5000));

        assertEquals("5", trip.get("vRating"));
        assertEquals("Đúng giờ, Xe sạch", trip.get("vRatingComment"));
        assertEquals("20000", trip.get("fTipAmount"));
        // With this as the driver's only rating, the average is 5.0.
        assertEquals("5.0", d.server.store().row("drivers", "iDriverId", trip.get("iDriverId").toString()).get("vAvgRating"));
    }

    @Test
    public void submitWithoutStarsIsRefused() {
        Device d = Device.start();
        Map<String, Object> trip = rate(d);
        // Submit stays disabled with no stars; tapping it only shows the prompt, and no rating is
        // written.
        assertFalse(d.view("btn_type2").isEnabled());
        d.tap("btn_type2");
        assertTrue(Trips.shows(d, "Vui lòng chọn số sao đánh giá."));
        assertNull(trip.get("vRating"));
    }

    @Test
    public void tipBelowTheMinimumIsAskedAgain() {
        Device d = Device.start();
        Map<String, Object> trip = rate(d);
        d.tap("star_4");
        d.tap("btn_type2");
        assertTrue(d.waitFor(() -> Trips.shows(d, "Bạn có muốn gửi tiền boa cho tài xế?"), 5000));
        d.tap("giveTipTxtArea");
        // 500 is under the 5,000 minimum, so the amount is refused and the entry is asked for
        // again, leaving fTipAmount unset.
        d.type("edt_input", "500");
        d.tap("giveTipTxtArea");
        assertTrue(d.waitFor(() -> Trips.shows(d, "Tiền boa tối thiểu là 5.000 ₫"), 5000));
        d.tapDialogButton("Đồng ý");
        assertTrue(Trips.shows(d, "Nhập số tiền boa"));
        assertNull(trip.get("fTipAmount"));
    }

    /** A trip ends: the rating screen opens with its fare, 20 000 base + 5.2 km × 10 000 (0 minutes). */
    private static Map<String, Object> rate(Device d) {
        User u = Trips.passenger(d);
        Map<String, Object> trip = Trips.trip(d.server, u, "Arrived");
        Trips.openTrip(d);
        TripApi.startTrip(d.server, trip.get("iTripId").toString());
        // The trip runs for one second between start and end, so the fare has no minute charge.
        d.run(1000);
        TripApi.endTrip(d.server, trip.get("iTripId").toString());
        // The fare is checked as the rating screen formats it, with a dot between thousands.
        if (!d.waitFor(() -> d.current() instanceof RatingActivity && Trips.shows(d, "72.000 ₫"), 8000)) {
            throw new AssertionError("no rating: " + d.describe());
        }
        return trip;
    }
}
