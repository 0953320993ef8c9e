/*
 * Robolectric tests for how the passenger app reacts to trip and other pushes, run on a host
 * `Device` that has a fake back end in `d.server`. Each test starts a device and seeds a passenger
 * and a trip through the `Trips` helpers, or books one through `RideScreens`. It then makes the
 * server raise an event, either through `TripApi` or as a raw relay message. Finally it waits on
 * the screen, the recorded outgoing intents, the broadcasts or the notifications. The private
 * helpers at the end send raw pushes and read what the shadow `NotificationManager` has posted.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

import com.goviet.passenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.passenger.AppConstants;
import backend.Json;
import backend.TripApi;
import backend.User;
import host.Device;

/** The driver card and the pushes that move a trip along, and the other pushes. */
@RunWith(RobolectricTestRunner.class)
public class TripPushJobsTest {

    /** Booked now, the driver-accepted push puts the driver's card on the map; call dials, details open the trip. */
    @Test
    public void acceptedPushShowsTheDriverCard() {
        // Books a car to a named destination from Home, then waits until the server's trip for
        // this passenger reaches "Active".
        Device d = RideScreens.home();
        RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");
        d.tap("button_book_now");
        Map<String, Object> trip = RideScreens.awaitTrip(d, "Active");
        // The accept push first shows a dialog carrying the driver's name; closing it must leave
        // the driver card readable underneath.
        assertTrue(d.waitFor(() -> d.dialog() != null && d.shownTexts().contains("Tuấn Phạm"), 5000));
        d.tap("closeBtn");
        assertTrue(d.waitFor(() -> d.dialog() == null, 5000));
        // The assertion message is the list of shown texts, so a failure prints what was on
        // screen; the rating is expected with two decimals, as "4.80".
        assertTrue(d.shownTexts().toString(), d.shownTexts().containsAll(Arrays.asList("Tuấn Phạm", "4.80", "Toyota - Vios", "51A-123.45")));

        d.tap("button_call");
        // `d.outside` collects intents that leave the app, so the newest entry is the dial intent.
        assertEquals("tel:0908000001", d.outside.get(d.outside.size() - 1).getDataString());

        d.tap("button_description");
        assertTrue(d.waitFor(() -> d.current() instanceof HistoryDetailActivity, 5000));
        // The trip number is shown as "#" plus the id zero-padded to six digits, so id 42 would
        // read "#000042".
        assertTrue(d.shownTexts().containsAll(Arrays.asList(String.format("#%06d", Long.parseLong(trip.get("iTripId").toString())),
                "Lê Lợi, Phường Bến Thành, Quận 1")));
    }

    /** A driver not rated yet and without a phone number: the card shows 0.00 and calling doesn't crash. */
    @Test
    public void driverWithoutRatingOrPhone() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        Map<String, Object> trip = Trips.trip(d.server, u, "Active");
        // The driver row is changed in the store before the app opens the trip, so the card is
        // built from the changed values.
        Map<String, Object> driver = d.server.store().row("drivers", "iDriverId", trip.get("iDriverId").toString());
        // With no rating key at all, the card is expected to show "0.00" rather than fail.
        driver.remove("vAvgRating");
        driver.put("vPhone", "");
        Trips.openTrip(d);
        assertTrue(d.shownTexts().contains("0.00"));
        d.tap("button_call");
        // An empty phone still produces a dial intent, "tel:0", instead of a crash.
        assertEquals("tel:0", d.outside.get(d.outside.size() - 1).getDataString());
    }

    /** Arrived, started, a new position, ended: the map's trip header follows and the rating opens. */
    @Test
    public void pushesMoveTheTripToItsEnd() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        String id = Trips.trip(d.server, u, "Active").get("iTripId").toString();
        Trips.openTrip(d);
        // Before any push the header shows the driver-on-the-way status.
        assertEquals("Tài xế đang đến", Trips.text(d, "driverStatusTxt"));
        // Back from another screen the map still gets each push once.
        d.tap("button_message");
        d.back();

        TripApi.driverArrived(d.server, id);
        assertTrue(d.waitFor(() -> d.dialog() != null, 5000));
        assertEquals("Tài xế đã đến", Trips.text(d, "driverStatusTxt"));
        // Exactly one showing dialog proves the arrival push was handled once, even after leaving
        // for the message screen and coming back.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        // Dismisses the arrival dialog so the later pushes are checked on a bare map.
        d.tapDialogButton("Đồng ý");

        TripApi.startTrip(d.server, id);
        assertTrue(d.waitFor(() -> Trips.text(d, "driverStatusTxt").equals("Đang trong chuyến đi"), 5000));
        TripApi.sendLocation(d.server, id, 10.815, 106.66);
        // After the position update, the timer line must end with the remaining-time text for
        // about 3 minutes.
        assertTrue(d.waitFor(() -> Trips.text(d, "driverTimerTxt").endsWith("còn khoảng 3 phút"), 5000));

        TripApi.endTrip(d.server, id);
        // The end push gets a longer wait; the rating screen must be open and showing some text
        // with "#".
        assertTrue(d.waitFor(() -> d.current() instanceof RatingActivity && Trips.shows(d, "#"), 8000));
    }

    /** The driver cancels; the map tells why. */
    @Test
    public void driverCancelsTheTrip() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        String id = Trips.trip(d.server, u, "Active").get("iTripId").toString();
        Trips.openTrip(d);
        TripApi.cancelByDriver(d.server, id, "Xe bị hỏng");
        // The driver's reason is appended to the cancel message shown on the map.
        assertTrue(d.waitFor(() -> Trips.shows(d, "Tài xế đã hủy chuyến. Lý do: Xe bị hỏng"), 5000));
        assertEquals("Chuyến đi đã kết thúc", Trips.text(d, "driverStatusTxt"));
    }

    /** A trip message of a type the app doesn't know changes nothing. */
    @Test
    public void unknownMessageTypeIsIgnored() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        Map<String, Object> trip = Trips.trip(d.server, u, "Active");
        MainActivity main = Trips.openTrip(d);
        // Sent raw through the relay, bypassing `TripApi`, with a message type the app has no case
        // for.
        push(d, u, Json.write(Json.obj("Message", "TripRouteChanged", "iTripId", trip.get("iTripId"))));
        // Nothing is expected to appear, so the test lets 1.5 seconds pass instead of waiting on a
        // condition.
        d.run(1500);
        assertNull(d.dialog());
        assertEquals(main, d.current());
        assertEquals("Tài xế đang đến", Trips.text(d, "driverStatusTxt"));
    }

    /** A chat message from the driver while the map shows: the badge and a notification. */
    @Test
    public void chatPushMarksTheMessageButton() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        String id = Trips.trip(d.server, u, "Active").get("iTripId").toString();
        Trips.openTrip(d);
        // The badge starts hidden, so turning visible can only come from the chat push.
        assertEquals(View.GONE, d.view("messageBadge").getVisibility());
        TripApi.driverMessage(d.server, id, "Anh chờ em 2 phút nhé");
        assertTrue(d.waitFor(() -> d.view("messageBadge").getVisibility() == View.VISIBLE, 5000));
        assertTrue(notified(d, "Anh chờ em 2 phút nhé"));
        for (Notification n : notifications(d)) {
            // Every posted notification uses the app name as its title.
            assertEquals(d.app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        // With the screen off the message isn't shown, and neither is the trip id: a plain new-message text is.
        shadowOf((PowerManager) d.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        TripApi.driverMessage(d.server, id, "Em ra chưa?");
        assertTrue(d.waitFor(() -> notified(d, d.app.getString(R.string.message_new_chat)), 5000));
        assertFalse(notified(d, "Em ra chưa?"));
    }

    /** A paid booking: a notification, and the order code broadcast to the screens. */
    @Test
    public void paymentSuccessPush() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        Map<String, Object> booking = new LinkedHashMap<>();
        // The booking row goes straight into the store with the next free id, and its number is
        // "LM" plus that id, so id 7 gives "LM7".
        booking.put("iCabBookingId", d.server.store().nextId("bookings"));
        booking.put("iUserId", u.id);
        booking.put("vBookingNo", "LM" + booking.get("iCabBookingId"));
        d.server.store().table("bookings").add(booking);
        // The app has to be running for the payment push to be received.
        d.launch(LauncherActivity.class);
        TripApi.paymentSuccess(d.server, booking.get("iCabBookingId").toString());
        assertTrue(d.waitFor(() -> notified(d, "Đã thanh toán vé #" + booking.get("vBookingNo")), 5000));
        // Robolectric records sent broadcasts; one of them must be the payment-success action
        // whose "orderCode" extra equals the booking number.
        assertTrue(shadowOf(d.app).getBroadcastIntents().stream().anyMatch(i -> AppConstants.ACTION_PAYMENT_SUCCESS.equals(i.getAction())
                && booking.get("vBookingNo").equals(i.getStringExtra("orderCode"))));
    }

    /** A text push pops up over the screen; its button opens the notification inbox. */
    @Test
    public void textPushPopsUpAndOpensTheInbox() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        d.launch(LauncherActivity.class);
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 5000));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("message", "Giảm 20% cho chuyến đi hôm nay");
        // The payload holds only "message" and "hidepopup"; the test expects a popup dialog and a
        // notification regardless.
        data.put("hidepopup", "true");
        d.server.relay().send(u.deviceToken, data);
        assertTrue(d.waitFor(() -> d.dialog() != null && Trips.shows(d, "Giảm 20% cho chuyến đi hôm nay"), 5000));
        assertTrue(notified(d, "Giảm 20% cho chuyến đi hôm nay"));
        d.tapDialogButton("Đồng ý");
        // The dialog's button must open the notification inbox, and a text-notification broadcast
        // must have been sent.
        assertTrue(d.waitFor(() -> d.current() instanceof NotiActivity, 5000));
        assertTrue(shadowOf(d.app).getBroadcastIntents().stream().anyMatch(i -> AppConstants.ACTION_TEXT_NOTIFICATION.equals(i.getAction())));
    }

    /**
     * Sends a data map with the single key "message" to the passenger's device token, the same
     * shape as the relay pushes above.
     */
    private static void push(Device d, User u, String message) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("message", message);
        d.server.relay().send(u.deviceToken, data);
    }

    /**
     * Reads every notification posted so far, read back through the shadow `NotificationManager`.
     */
    private static List<Notification> notifications(Device d) {
        return shadowOf((NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Matches on a substring of each notification's body text, skips notifications without a body,
     * and returns false when nothing has been posted.
     */
    private static boolean notified(Device d, String text) {
        for (Notification n : notifications(d)) {
            CharSequence body = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (body != null && body.toString().contains(text)) return true;
        }
        return false;
    }
}
