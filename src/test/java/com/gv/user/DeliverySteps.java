package com.gv.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.User;
import host.Device;

/** What a user does on the delivery screens, shared by the delivery tests. */
final class DeliverySteps {
    private DeliverySteps() {
    }

    /** A signed-in, registered user of that phone and name, stored on the phone. */
    static User signIn(Device d, String phone, String name) {
        User u = d.server.store().signIn(phone);
        u.name = name;
        u.registered = true;
        d.storeSession(u);
        return u;
    }

    /** The delivery screen as Home's delivery button opens it, once the sender's place is found. */
    static DeliveryActivity open(Device d) {
        d.launch(LauncherActivity.class);
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
        d.tap("button_delivery");
        assertTrue(d.waitFor(() -> d.current() instanceof DeliveryActivity && !text(d, "senderLocation").isEmpty(), 5000));
        d.settle();
        return (DeliveryActivity) d.current();
    }

    /** Opens the form for a new receiver: the empty first row, else "add receiver". */
    static void startReceiver(Device d) {
        DeliveryActivity a = (DeliveryActivity) d.current();
        if (a.receivers.size() == 1 && a.receivers.get(0).getLocationInput() == null) {
            d.tapRow("rv_receivers", 0);
        } else {
            d.tap("option_add_receiver");
        }
    }

    /** Searches the place in the opened place search and picks the first hit. */
    static void pickPlace(Device d, String place) {
        d.type("edt_destination", place);
        assertTrue(d.waitFor(() -> ((RecyclerView) d.view("list_search")).getChildCount() > 0, 5000));
        d.tapRow("list_search", 0);
        assertTrue(d.waitFor(() -> d.current() instanceof DeliveryActivity, 5000));
    }

    /** Fills the receiver form (first category, weight "2kg") and continues. */
    static void fillReceiver(Device d, String name, String phone) {
        d.type("edtName", name);
        d.type("edtPhone", phone);
        d.tapRow("category_chip_group", 0);
        d.tap("selectWeight");
        d.tapRow("item_list", 2);
        d.tap("btnContinue");
    }

    /** Adds a receiver at the place, and waits for the fare of the new route. */
    static void addReceiver(Device d, String place, String name, String phone) {
        String fareBefore = text(d, "new_price");
        startReceiver(d);
        pickPlace(d, place);
        fillReceiver(d, name, phone);
        assertTrue(d.waitFor(() -> !text(d, "new_price").isEmpty() && !text(d, "new_price").equals(fareBefore)
                && d.view("fare_process").getVisibility() != View.VISIBLE, 5000));
    }

    /** Hands the identity slot a picture of that size from the gallery. */
    static void pickPhoto(Device d, String slot, int width, int height) throws IOException {
        shadowOf(d.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        d.tap(slot);
        d.tap("from_gallery_layout");
        d.pickPhoto(width, height);
    }

    /** Closes the app's screens, so that none of them hears the next test's events. */
    static void close(Device d) {
        while (d.current() != null) {
            d.current().finish();
            d.settle();
        }
    }

    /**
     * Taps "request" and lets the countdown run until the app asks for drivers; then, when
     * driversTaken, other passengers take every delivery driver before the request reaches them.
     */
    static void request(Device d, boolean driversTaken) {
        d.view("btn_request").performClick(); // no settling: the countdown must be watched step by step
        awaitFinding(d, driversTaken);
    }

    /** Lets the request countdown end and waits for the finding screen (see request). */
    static void awaitFinding(Device d, boolean driversTaken) {
        if (driversTaken) {
            synchronized (d.server.store()) { // the server answers the drivers' list only after this block
                assertTrue(d.waitFor(() -> d.view("fare_process").getVisibility() == View.VISIBLE, 5000));
            }
            sleep(300); // the list is answered with the drivers free; the app reads it on its next step
            setDeliveryDriversBusy(d, true);
        }
        assertTrue(d.waitFor(() -> ((DeliveryActivity) d.current()).getSupportFragmentManager().findFragmentByTag("finding_driver_fragment") != null, 5000));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void setDeliveryDriversBusy(Device d, boolean busy) {
        for (Map<String, Object> driver : d.server.store().table("drivers")) {
            if ("6".equals(String.valueOf(driver.get("iVehicleTypeId")))) driver.put("busy", busy);
        }
    }

    static RecyclerView rows(Device d) {
        return (RecyclerView) d.view("rv_receivers");
    }

    /** The receivers' names as the list shows them, top to bottom. */
    static List<String> receiverNames(Device d) {
        List<String> names = new ArrayList<>();
        RecyclerView list = rows(d);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(com.goviet.passenger.R.id.receiverInfo)).getText().toString().split(" ")[0]);
        }
        return names;
    }

    static String text(Device d, String id) {
        return ((TextView) d.view(id)).getText().toString();
    }

    /** The user's newest delivery trip on the server. */
    static Map<String, Object> lastTrip(Device d, User u) {
        Map<String, Object> last = null;
        for (Map<String, Object> trip : d.server.store().table("trips")) {
            if (u.id.equals(trip.get("iUserId")) && "Deliver".equals(trip.get("eType"))) last = trip;
        }
        return last;
    }

    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
