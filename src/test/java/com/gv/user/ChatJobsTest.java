/*
 * Runs the passenger's chat with the trip's driver on a simulated device. Each test makes a
 * passenger and an active trip through Trips, opens the trip and reaches MesDetailActivity through
 * its message button before typing. The trip map from Trips.trip is read back for its Messages and
 * edited in place for its status, and both tests rely on those reads and edits reaching what the
 * server answers with.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.TripApi;
import backend.User;
import host.Device;

/** Chatting with the driver of the trip. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @Test
    public void messagesGoBothWays() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        Map<String, Object> trip = Trips.trip(d.server, u, "Active");
        String id = trip.get("iTripId").toString();
        Trips.openTrip(d);
        d.tap("button_message");
        // The empty-conversation text must be visible, so the chat starts with no earlier
        // messages.
        assertTrue(d.waitFor(() -> d.current() instanceof MesDetailActivity && d.view("noConversationText").getVisibility() == View.VISIBLE, 5000));

        d.type("messageInput", "Tôi đứng ở cổng chợ");
        d.tap("sendButton");
        assertTrue(d.describe(), d.waitFor(() -> Trips.shows(d, "Tôi đứng ở cổng chợ"), 5000));
        // Takes the pushes relayed to the trip driver's device; entry 0 is the first, and it must
        // carry the passenger's text.
        List<Map<String, String>> atDriver = d.server.relay().take(TripApi.driverDevice(trip.get("iDriverId")));
        assertTrue(atDriver.get(0).get("message").contains("Tôi đứng ở cổng chợ"));

        // The driver's reply is sent through the server, not typed on this device.
        TripApi.driverMessage(d.server, id, "Anh tới trong 2 phút");
        assertTrue(d.waitFor(() -> Trips.shows(d, "Anh tới trong 2 phút"), 5000));
        // One message sent and one received.
        assertEquals(2, ((List<?>) trip.get("Messages")).size());
        // Each bubble is as wide as its whole message.
        for (String message : new String[]{"Tôi đứng ở cổng chợ", "Anh tới trong 2 phút"}) {
            // Looks up the view showing this message anywhere in the current window.
            TextView bubble = (TextView) HomeSession.findText(d.current().getWindow().getDecorView(), message);
            assertTrue(message, bubble.getWidth() >= bubble.getPaint().measureText(message));
        }
    }

    /** A message the server refuses (the trip ended meanwhile) is not lost silently. */
    @Test
    public void refusedMessageIsShown() {
        Device d = Device.start();
        User u = Trips.passenger(d);
        Map<String, Object> trip = Trips.trip(d.server, u, "Active");
        Trips.openTrip(d);
        d.tap("button_message");
        assertTrue(d.waitFor(() -> d.current() instanceof MesDetailActivity, 5000));
        // The trip ends after the chat screen has opened, so the next send is refused.
        trip.put("vTripStatus", "Cancelled");
        d.type("messageInput", "Anh ơi");
        d.tap("sendButton");
        // The refusal must reach the screen as this message.
        assertTrue(d.waitFor(() -> Trips.shows(d, "Chuyến đi đã kết thúc, không thể nhắn tin."), 5000));
    }
}
