/*
 * Covers the trip detail screen on a simulated device, with trips seeded into the test server
 * through the Trips helper. It tests cancelling an active trip through a reason dialog, mailing a
 * finished trip's receipt, a receipt that cannot be mailed, and the transport contract of a trip
 * under way. The trip maps from Trips.trip are read again after the screen acts, which is how
 * status and reason changes are checked. Screens are reached through the app's own navigation, or
 * for the history view through an intent built the way the history list builds it.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.goviet.passenger.R;

import backend.Json;
import backend.TripApi;
import backend.User;
import host.Device;

/** The trip's detail and receipt, cancelling it with a reason, its transport contract. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailJobsTest {

    /** From the driver card, the trip's detail cancels it; no reason, no sending. */
    @Test
    public void cancelsTheTripWithAReason() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        Map<String, Object> trip = Trips.trip(d.server, u, "Active");
        Trips.openTrip(d);
        d.tap("button_description");
        assertTrue(d.waitFor(() -> d.current() instanceof HistoryDetailActivity, 5000));
        // Cancelling first asks for confirmation, and only then opens the reason dialog.
        d.tap("cancelTripButton");
        assertTrue(Trips.shows(d, "Bạn có chắc muốn hủy chuyến đi này?"));
        d.tapDialogButton("Hủy chuyến ngay");

        // The reason dialog's positive button is kept so its state can be checked after each
        // choice: disabled with nothing chosen, still disabled after the free-text choice, enabled
        // after a listed reason.
        View send = ((androidx.appcompat.app.AlertDialog) d.dialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(send.isEnabled());
        d.tapDialogButton("Lý do khác");
        assertFalse(send.isEnabled());
        d.tapDialogButton("Tài xế đến quá lâu");
        assertTrue(send.isEnabled());
        d.tapDialogButton("Gửi");
        assertTrue(d.waitFor(() -> Trips.shows(d, "Chuyến đi đã bị hủy."), 5000));
        // The same trip map now holds the new status and the chosen reason.
        assertEquals("Cancelled", trip.get("vTripStatus"));
        assertEquals("Tài xế đến quá lâu", trip.get("vCancelReason"));
        d.tapDialogButton("Đồng ý");
        // Dismissing the confirmation leads back to Home.
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
    }

    /** A finished trip opened from the history list: the same trip number, its fare rows, and its receipt mailed. */
    @Test
    public void mailsTheReceiptOfAFinishedTrip() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        Map<String, Object> trip = Trips.trip(d.server, u, "Finished");
        d.launch(LauncherActivity.class);
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 10000));
        d.tap("navigation_history");
        // The list shows the trip id as # followed by six zero-padded digits, so id 42 becomes
        // #000042.
        String number = String.format("#%06d", Long.parseLong(trip.get("iTripId").toString()));
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains(number), 5000));
        HomeSession.tapText(d, number);
        assertTrue(d.waitFor(() -> d.current() instanceof HistoryDetailActivity, 5000));
        // 20 000 base + 5.2 km × 10 000 + 20 minutes × 500
        assertTrue(d.describe(), d.shownTexts().containsAll(Arrays.asList(number, "Chợ Bến Thành, Quận 1", "Sân bay Tân Sơn Nhất, Tân Bình", "Tổng cộng", "82.000 ₫")));
        d.tap("tv_message");
        assertTrue(d.waitFor(() -> Trips.shows(d, "Hóa đơn đã được gửi tới email của bạn."), 5000));
        // There must be a receipt row for this trip addressed to the passenger's email.
        assertTrue(d.server.store().table("receipts").stream().anyMatch(r -> r.get("iTripId").equals(trip.get("iTripId")) && r.get("vEmail").equals(u.email)));
    }

    /** A passenger without an email gets no receipt; the server's reason shows. */
    @Test
    public void receiptWithoutAnEmailFails() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        // The email is cleared before the trip is seeded, so the server has no address to send to.
        u.email = "";
        Map<String, Object> trip = Trips.trip(d.server, u, "Finished");
        // Opens the detail directly with the history intent instead of going through the list.
        Trips.open(d, history(d, trip));
        d.tap("tv_message");
        assertTrue(d.waitFor(() -> Trips.shows(d, "Vui lòng thêm email để nhận hóa đơn."), 5000));
        // No receipt row may exist for the trip.
        assertTrue(d.server.store().table("receipts").stream().noneMatch(r -> r.get("iTripId").equals(trip.get("iTripId"))));
    }

    /** The contract of a car ride under way: rider, driver, car, times (in the server's zone), passenger rows and fare. */
    @Test
    public void transportContract() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        Map<String, Object> trip = Trips.trip(d.server, u, "Arrived");
        DateTimeFormatter minutes = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
        ZoneId server = ZoneId.of("Asia/Ho_Chi_Minh");
        // The minute is taken just before and just after the start call, in the server's zone with
        // seconds cut off, so the shown start time matches one of them even if a minute boundary
        // passes during the call.
        LocalDateTime before = LocalDateTime.now(server).withSecond(0).withNano(0);
        TripApi.startTrip(d.server, trip.get("iTripId").toString());
        LocalDateTime after = LocalDateTime.now(server).withSecond(0).withNano(0);
        Trips.openTrip(d);
        d.tap("button_description");
        assertTrue(d.waitFor(() -> d.current() instanceof HistoryDetailActivity, 5000));
        d.tap("transportContract");
        List<String> shown = d.shownTexts();
        // Uses whichever of the two minutes the contract shows; if it shows neither, the check
        // below fails on the later minute.
        LocalDateTime start = shown.contains(before.format(minutes)) ? before : after;
        // 3 minutes a km over 5.2 km: 16 minutes after the start
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Lan", "Hùng", "0912345678", "51A-123.45", "4", "5.2 km",
                start.format(minutes), start.plusMinutes(16).format(minutes), "1. Lan", "2. ", "3. ", "4. ", "Giá mở cửa", "Tổng cộng")));
        ViewGroup fares = (ViewGroup) d.view("fareDetailDisplayArea");
        // The last child of the fare area must be the total row, and its fare area must have been
        // laid out with some height.
        View total = fares.getChildAt(fares.getChildCount() - 1);
        assertEquals("Tổng cộng", ((TextView) total.findViewById(R.id.titleHTxt)).getText().toString());
        assertTrue(total.findViewById(R.id.fair_area).getHeight() > 0);
    }

    /** The history screen as the history list opens it. */
    private static Intent history(Device d, Map<String, Object> trip) {
        // TripData is the trip as TripApi.record builds it, written as JSON; IsHistory and
        // RideType are the extras the history list adds.
        return new Intent(d.app, HistoryDetailActivity.class).putExtra("TripData", Json.write(TripApi.record(d.server.store(), trip)))
                .putExtra("IsHistory", true).putExtra("RideType", "Ride");
    }
}
