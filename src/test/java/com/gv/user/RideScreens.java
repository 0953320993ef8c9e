package com.gv.user;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.goviet.passenger.R;
import com.zalnevan.HomeFragment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BiConsumer;

import backend.User;
import host.Device;

/** The way into the ride map that the ride tests share: a signed-in user's Home, a service button, the place chooser. */
final class RideScreens {
    private static int users;

    private RideScreens() {
    }

    /**
     * A new registered user signed in on a started phone, on Home once it has found where the phone
     * is. Every driver is free, and no surge hour applies (the tests run at any hour).
     */
    static Device home() {
        return home((d, user) -> { });
    }

    /** home(), with the phone and the user set up first (where the phone is, the user's settings). */
    static Device home(BiConsumer<Device, User> setup) {
        Device d = Device.start();
        d.server.store().table("drivers").forEach(driver -> driver.put("busy", false));
        d.server.store().table("surge").clear();
        User user = d.server.store().signIn("0917" + String.format("%06d", ++users));
        user.registered = true;
        user.name = "Ride " + users;
        setup.accept(d, user);
        d.storeSession(user);
        d.launch(LauncherActivity.class);
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity && homeLocation(d) != null, 10000));
        return d;
    }

    static User user(Device d) {
        return d.server.store().user(new com.general.files.GeneralFunctions(d.app).getMemberId());
    }

    /** From Home: the service button, then the destination searched by name and picked; the ride map with its fares. */
    static MainActivity rideMap(Device d, String serviceButton, String destination) {
        d.tap(serviceButton);
        assertTrue(d.current() instanceof ChooseLocationActivity);
        d.type("edt_destination", destination);
        RecyclerView results = (RecyclerView) d.view("list_search");
        assertTrue(d.waitFor(() -> results.getAdapter().getItemCount() > 0, 5000));
        row(results, 0).performClick();
        assertTrue(d.waitFor(() -> d.current() instanceof MainActivity, 5000));
        MainActivity map = (MainActivity) d.current();
        d.waitFor(() -> map.rideInfoFragment != null && fare(map, 0) != null, 8000);
        return map;
    }

    /** The drivers of a vehicle type are all on a trip. */
    static void driversOfTypeBusy(Device d, String vehicleTypeId) {
        for (Map<String, Object> driver : d.server.store().table("drivers")) {
            if (vehicleTypeId.equals(driver.get("iVehicleTypeId"))) driver.put("busy", true);
        }
    }

    /** The user's request as the server recorded it, once it has that status. */
    static Map<String, Object> awaitTrip(Device d, String status) {
        User user = user(d);
        Map<String, Object>[] found = new Map[1];
        assertTrue("no " + status + " trip", d.waitFor(() -> {
            synchronized (d.server.store()) {
                for (Map<String, Object> trip : d.server.store().table("trips")) {
                    if (user.id.equals(trip.get("iUserId")) && status.equals(trip.get("vTripStatus"))) found[0] = trip;
                }
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /** The fare the booking panel shows on its n-th vehicle row; null before the estimate. */
    static String fare(MainActivity map, int n) {
        View panel = map.rideInfoFragment.getView();
        RecyclerView list = panel == null ? null : panel.findViewById(R.id.ride_content2);
        if (list == null || list.getAdapter().getItemCount() <= n) return null;
        String fare = ((TextView) row(list, n).findViewById(R.id.tv_total_fare)).getText().toString();
        return fare.isEmpty() ? null : fare;
    }

    /** A list's n-th row, laid out as the screen shows it. */
    static View row(RecyclerView list, int n) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    private static String homeLocation(Device d) {
        for (Fragment f : ((HomeActivity) d.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                try {
                    Field field = HomeFragment.class.getDeclaredField("directionText");
                    field.setAccessible(true);
                    return (String) field.get(f);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }
}
