package com.gv.user;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendServer;
import backend.Dispatcher;
import backend.User;
import host.Device;

/** Test data for the trip tests: a signed-in passenger of their own, a driver and a trip. */
final class Trips {
    private static int phones = 0;

    private Trips() {
    }

    /** A new passenger, signed in on the device, whose pushes reach the device. */
    static User passenger(Device d) {
        User u = d.server.store().signIn(String.format("0977%06d", ++phones));
        u.name = "Lan";
        u.registered = true;
        u.email = "lan" + u.id + "@passenger.example";
        u.deviceToken = FirebaseInstanceId.getInstance().getToken();
        d.storeSession(u);
        return u;
    }

    /**
     * A driver of its own, and a trip of the passenger that the dispatcher gave that driver, moved
     * on to the given status.
     */
    static Map<String, Object> trip(BackendServer s, User u, String status) {
        Map<String, Object> driver = new LinkedHashMap<>();
        driver.put("iDriverId", s.store().nextId("drivers"));
        driver.put("vName", "Hùng");
        driver.put("vLastName", "Phạm");
        driver.put("vPhone", "912345678");
        // Far from the city (Vũng Tàu), so the ride tests' requests never offer them.
        driver.put("vLatitude", "10.3460");
        driver.put("vLongitude", "107.0843");
        driver.put("iVehicleTypeId", "1");
        driver.put("vLicencePlate", "51A-123.45");
        driver.put("vMake", "Toyota");
        driver.put("vModel", "Vios");
        driver.put("vAvgRating", "4.8");
        s.store().table("drivers").add(driver);
        Map<String, Object> trip = new LinkedHashMap<>();
        trip.put("iTripId", s.store().nextId("trips"));
        trip.put("iUserId", u.id);
        trip.put("iVehicleTypeId", "1");
        trip.put("eType", "Ride");
        trip.put("vTripStatus", "Requested");
        trip.put("tTripRequestDate", "2024-05-06 08:30:00");
        trip.put("tSaddress", "Chợ Bến Thành, Quận 1");
        trip.put("tStartLat", "10.7725");
        trip.put("tStartLong", "106.6980");
        trip.put("tDaddress", "Sân bay Tân Sơn Nhất, Tân Bình");
        trip.put("tEndLat", "10.8188");
        trip.put("tEndLong", "106.6519");
        trip.put("fDistance", 5200);
        trip.put("vTripPaymentMode", "Cash");
        s.store().table("trips").add(trip);
        Dispatcher.offer(s, trip, driver.get("iDriverId").toString());
        trip.put("vTripStatus", status);
        if (status.equals("On Going Trip") || status.equals("Finished")) trip.put("tStartDate", "2024-05-06 08:35:00");
        if (status.equals("Finished")) {
            trip.put("tEndDate", "2024-05-06 08:55:00");
            Dispatcher.release(s, driver.get("iDriverId").toString());
        }
        return trip;
    }

    /** Starts the app as the passenger does; their trip in progress opens on the ride map with the driver card. */
    static MainActivity openTrip(Device d) {
        d.launch(LauncherActivity.class);
        if (!d.waitFor(() -> d.current() instanceof MainActivity && d.shownTexts().contains("51A-123.45"), 10000)) {
            throw new AssertionError("no driver card: " + d.describe());
        }
        return (MainActivity) d.current();
    }

    /** Starts the app at Home (labels and profile stored), then opens the screen as the app would. */
    static void open(Device d, Intent intent) {
        d.launch(LauncherActivity.class);
        if (!d.waitFor(() -> d.current() instanceof HomeActivity, 10000)) throw new AssertionError("no home: " + d.describe());
        d.current().startActivity(intent);
        if (!d.waitFor(() -> d.current().getClass().getName().equals(intent.getComponent().getClassName()), 5000)) {
            throw new AssertionError("not opened: " + d.describe());
        }
    }

    static String text(Device d, String id) {
        return ((TextView) d.view(id)).getText().toString();
    }

    static boolean shows(Device d, String text) {
        return d.shownTexts().stream().anyMatch(t -> t.contains(text));
    }
}
