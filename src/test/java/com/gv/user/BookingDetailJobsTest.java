/*
 * Robolectric tests of the booking detail screen on a fake device. Each test puts a booking row
 * into the server store and opens the screen with that row as JSON in TripData. It then taps
 * through the cancel dialogs by their Vietnamese button texts and checks both the store row and
 * the screen's result code.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Json;
import backend.User;
import host.Device;

/** A booked ride's detail, cancelled with a reason. */
@RunWith(RobolectricTestRunner.class)
public class BookingDetailJobsTest {

    @Test
    public void cancelsTheBookingWithAReason() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        // LinkedHashMap keeps the JSON fields in order; the same map object goes into the store,
        // so the server's changes can be checked on it directly.
        Map<String, Object> booking = new LinkedHashMap<>();
        booking.put("iCabBookingId", d.server.store().nextId("bookings"));
        booking.put("iUserId", u.id);
        booking.put("vBookingNo", "BK0042");
        booking.put("dBooking_dateOrig", "2024-05-07 07:00:00");
        booking.put("vSourceAddresss", "Chợ Bến Thành, Quận 1");
        booking.put("tDestAddress", "Sân bay Tân Sơn Nhất");
        booking.put("eType", "Ride");
        booking.put("eStatus", "Pending");
        booking.put("ePayType", "Cash");
        d.server.store().table("bookings").add(booking);

        Trips.open(d, new Intent(d.app, BookingDetailActivity.class).putExtra("TripData", Json.write(booking)));
        Activity screen = d.current();
        // The booking number is shown with a leading #.
        assertTrue(d.shownTexts().containsAll(java.util.Arrays.asList("#BK0042", "Sân bay Tân Sơn Nhất")));
        d.tap("cancelTripButton");
        // The dialogs come in this order: confirm the cancel, pick a reason, submit.
        d.tapDialogButton("Hủy chuyến ngay");
        d.tapDialogButton("Tôi không còn nhu cầu đi nữa");
        d.tapDialogButton("Gửi");
        assertTrue(d.waitFor(() -> Trips.shows(d, "Đã hủy đặt xe."), 5000));
        // The server wrote the new status and the chosen reason text into the row.
        assertEquals("Cancel", booking.get("eStatus"));
        assertEquals("Tôi không còn nhu cầu đi nữa", booking.get("vCancelReason"));
        // Closing the success dialog finishes the screen with RESULT_OK.
        d.tapDialogButton("Đồng ý");
        assertTrue(d.waitFor(screen::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * A booking the server won't cancel (already cancelled): the screen closes without a result.
     * It has no destination, and its pickup still shows.
     */
    @Test
    public void refusedCancelClosesWithoutResult() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        Map<String, Object> booking = new LinkedHashMap<>();
        booking.put("iCabBookingId", d.server.store().nextId("bookings"));
        booking.put("iUserId", u.id);
        // Because the status is already Cancel, the server refuses the cancel.
        booking.put("eStatus", "Cancel");
        booking.put("vSourceAddresss", "Chợ Bến Thành, Quận 1");
        d.server.store().table("bookings").add(booking);
        Trips.open(d, new Intent(d.app, BookingDetailActivity.class).putExtra("TripData", Json.write(booking)));
        Activity screen = d.current();
        // Only the pickup is set, so no booking number or destination is checked.
        assertTrue(d.shownTexts().contains("Chợ Bến Thành, Quận 1"));
        d.tap("cancelTripButton");
        d.tapDialogButton("Hủy chuyến ngay");
        d.tapDialogButton("Tài xế đến quá lâu");
        d.tapDialogButton("Gửi");
        assertTrue(d.waitFor(screen::isFinishing, 5000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
