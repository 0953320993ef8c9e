/*
 * Robolectric tests for the history tab, whose pager shows rides at position 0, deliveries at 1
 * and bookings at 2. Each test seeds rows with `trip` and `booking`, opens Home and switches to
 * the tab, then reaches a page's fragment through the pager's "f" plus position tags. The paging
 * tests check that a page holds 10 items, that another page is loaded on scrolling to the end, and
 * that the list reloads from the start after a detail screen. The error tests swap the
 * `/getRideHistory` handler and restore the defaults with `HomeApi.register` in a finally block.
 */
package com.zalnevan;

import static com.gv.user.HomeSession.fragment;
import static com.gv.user.HomeSession.openHome;
import static com.gv.user.HomeSession.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.gv.user.BookingDetailActivity;
import com.gv.user.HistoryDetailActivity;
import com.gv.user.HomeActivity;
import com.gv.user.HomeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.HomeApi;
import backend.Json;
import backend.User;
import host.Device;

/** The history tab: past rides and deliveries and booked rides, with their error paths. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    @Test
    public void rideHistoryPagesAndReloadsAfterItsDetail() {
        Device d = Device.start();
        User u = d.server.store().signIn("0932000101");
        List<Map<String, Object>> trips = d.server.store().table("trips");
        // Rides 8111 to 8122 dated 10 + i of April, with 8122 the only cancelled one, plus one
        // delivery and one ride still requested.
        for (int i = 1; i <= 12; i++) {
            trips.add(trip("81" + (10 + i), u, "Ride", i == 12 ? "Cancelled" : "Finished", "2025-04-" + (10 + i) + " 08:00:00"));
        }
        trips.add(trip("8150", u, "Deliver", "Finished", "2025-04-30 10:00:00"));
        trips.add(trip("8151", u, "Ride", "Requested", "2025-05-01 10:00:00"));
        openHome(d, "0932000101");
        d.tap("navigation_history");
        HistoryFragment rides = page(d, 0);
        // The first page holds 10 rides, newest first, so 8122 heads the list.
        assertTrue(d.waitFor(() -> rides.adapter.getItems().size() == 10, 5000));
        assertEquals("8122", rides.adapter.getItems().get(0).get("iTripId"));
        // Ride numbers show as "#" plus "R" plus id, with localized status labels.
        assertTrue(d.describe(), d.shownTexts().containsAll(List.of("#R8122", "Đã hủy", "#R8121", "Hoàn thành")));

        // Scrolling to the last item loads the next page; the total of 12 ends at 8111, the
        // oldest, and the requested ride 8151 is not among them.
        rides.bookingsRecyclerView.scrollToPosition(rides.adapter.getItemCount() - 1);
        assertTrue(d.describe(), d.waitFor(() -> rides.adapter.getItems().size() == 12, 5000));
        assertEquals("8111", rides.adapter.getItems().get(11).get("iTripId"));

        rides.bookingsRecyclerView.scrollToPosition(0);
        d.settle();
        // The detail screen gets the trip as JSON, the history flag, and the ride type.
        tapText(d, "#R8121");
        assertTrue(d.current() instanceof HistoryDetailActivity);
        Intent detail = d.current().getIntent();
        assertTrue(detail.getStringExtra("TripData").contains("\"iTripId\":\"8121\""));
        assertTrue(detail.getBooleanExtra("IsHistory", false));
        assertEquals("Ride", detail.getStringExtra("RideType"));

        // The trip is cancelled on the detail screen, which closes with RESULT_OK: the list starts again from its first page.
        d.server.store().row("trips", "iTripId", "8121").put("vTripStatus", "Cancelled");
        // Finishing with RESULT_OK makes the list reload from its first page.
        d.current().setResult(Activity.RESULT_OK);
        d.current().finish();
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity
                && "Đã hủy".equals(rides.adapter.getItems().get(1).get("iActive")), 5000));
        // Ten distinct ids and ten items show the reload replaced the list rather than appending
        // to it.
        assertEquals(10, rides.adapter.getItems().stream().map(m -> m.get("iTripId")).distinct().count());
        assertEquals(10, rides.adapter.getItems().size());

        showPage(d, 1);
        HistoryFragment deliveries = page(d, 1);
        // The deliveries page lists only the one delivery trip.
        assertTrue(d.waitFor(() -> deliveries.adapter.getItems().size() == 1, 5000));
        assertEquals("8150", deliveries.adapter.getItems().get(0).get("iTripId"));
    }

    @Test
    public void emptyHistoryShowsNoRides() {
        Device d = openHome("0932000201");
        d.tap("navigation_history");
        HistoryFragment rides = page(d, 0);
        // No trips: the empty view shows and the list view is hidden.
        assertTrue(d.waitFor(() -> rides.noRidesView.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, rides.bookingsRecyclerView.getVisibility());
        assertTrue(d.shownTexts().contains("Chưa có chuyến đi nào"));
    }

    @Test
    public void failedRequestShowsRetryThatLoadsAgain() {
        Device d = openHome("0932000301");
        d.server.store().table("trips").add(trip("8301", HomeSession.user(d, "0932000301"), "Ride", "Finished", "2025-03-01 09:00:00"));
        // Every history request now fails on the server; the finally block puts the normal
        // handlers back even if an assertion fails.
        d.server.register("/getRideHistory", r -> {
            throw new IllegalStateException("history store down");
        });
        HistoryFragment rides;
        try {
            d.tap("navigation_history");
            rides = page(d, 0);
            assertTrue(d.waitFor(() -> rides.errorView.getVisibility() == View.VISIBLE, 5000));
            assertTrue(d.shownTexts().containsAll(List.of("Lỗi", "Thử lại")));
        } finally {
            HomeApi.register(d.server);
        }
        // Retrying runs against the restored handler and loads the single seeded trip.
        tapText(d, "Thử lại");
        assertTrue(d.waitFor(() -> rides.adapter.getItems().size() == 1, 5000));
        assertEquals(View.GONE, rides.errorView.getVisibility());
    }

    @Test
    public void emptyReplyKeepsTheRetryShown() {
        Device d = openHome("0932000302");
        // An empty reply body is also treated as an error and shows the retry view.
        d.server.register("/getRideHistory", r -> "");
        try {
            d.tap("navigation_history");
            HistoryFragment rides = page(d, 0);
            assertTrue(d.waitFor(() -> rides.errorView.getVisibility() == View.VISIBLE, 5000));
        } finally {
            HomeApi.register(d.server);
        }
    }

    @Test
    public void lastPageAsksForNoMore() {
        Device d = Device.start();
        User u = d.server.store().signIn("0932000401");
        // Exactly 10 trips, one full page.
        for (int i = 0; i < 10; i++) {
            d.server.store().table("trips").add(trip("84" + (10 + i), u, "Ride", "Finished", "2025-02-" + (10 + i) + " 07:00:00"));
        }
        openHome(d, "0932000401");
        d.tap("navigation_history");
        HistoryFragment rides = page(d, 0);
        assertTrue(d.waitFor(() -> rides.adapter.getItems().size() == 10, 5000));
        // Trips finished since would come on a second page, but the first one said it was the last.
        d.server.store().table("trips").add(trip("8430", u, "Ride", "Finished", "2025-01-01 07:00:00"));
        rides.bookingsRecyclerView.scrollToPosition(rides.adapter.getItemCount() - 1);
        d.settle();
        // Still 10 after scrolling to the end: no second page was requested.
        assertEquals(10, rides.adapter.getItems().size());
    }

    @Test
    public void bookingsListAndReloadAfterTheirDetail() {
        Device d = Device.start();
        User u = d.server.store().signIn("0932000501");
        List<Map<String, Object>> bookings = d.server.store().table("bookings");
        // Dated newest to oldest, so the list keeps this order; the third row keeps its raw status
        // in `eStatusV`.
        bookings.add(booking("9501", u, "Pending", "2026-06-01 08:30:00"));
        bookings.add(booking("9502", u, "Cancel", "2026-05-01 08:30:00"));
        bookings.add(booking("9503", u, "Completed", "2026-04-01 08:30:00"));
        openHome(d, "0932000501");
        d.tap("navigation_history");
        showPage(d, 2);
        BookingFragment list = bookingPage(d);
        assertTrue(d.waitFor(() -> list.bookingAdapter.getItems().size() == 3, 5000));
        assertTrue(d.describe(), d.shownTexts().containsAll(List.of("#B9501", "Đã đặt", "#B9502", "Đã huỷ")));
        assertEquals("Completed", list.bookingAdapter.getItems().get(2).get("eStatusV"));

        tapText(d, "#B9501");
        assertTrue(d.current() instanceof BookingDetailActivity);
        assertTrue(d.current().getIntent().getStringExtra("TripData").contains("\"iCabBookingId\":\"9501\""));

        // Cancelled on the detail screen: back on the list, the booking shows cancelled.
        d.server.store().row("bookings", "iCabBookingId", "9501").put("eStatus", "Cancel");
        // Finishes without setting a result; back on the list, the first booking must still show
        // the cancelled status.
        d.current().finish();
        assertTrue(d.waitFor(() -> "Cancel".equals(list.bookingAdapter.getItems().get(0).get("eStatusV")), 5000));
    }

    @Test
    public void viewBookingsFromTheRideMapOpensTheBookingsPage() {
        Device d = openHome("0932000601");
        d.server.store().table("bookings").add(booking("9601", HomeSession.user(d, "0932000601"), "Pending", "2026-07-01 08:30:00"));
        // What MainActivity's "View bookings" sends after a ride is booked for later.
        d.launch(new Intent(d.app, HomeActivity.class).putExtra("isrestart", true));
        assertTrue(d.waitFor(() -> d.shownTexts().contains("#B9601"), 5000));
        assertEquals(2, ((TabLayout) d.view("material_tabs")).getSelectedTabPosition());
    }

    /** The page the tab of that position shows (set at once: the tab's smooth scroll isn't animated on this host). */
    private static void showPage(Device d, int position) {
        ((ViewPager2) d.view("history_view_pager")).setCurrentItem(position, false);
        // Lets the pager create the page's fragment before it is looked up.
        d.settle();
    }

    private static HistoryFragment page(Device d, int position) {
        // Page fragments are found by the tag "f" plus the page position.
        return (HistoryFragment) fragment(d, HistoryContentFragment.class).getChildFragmentManager().findFragmentByTag("f" + position);
    }

    private static BookingFragment bookingPage(Device d) {
        // Settles first so the bookings fragment exists under the tag "f2".
        d.settle();
        return (BookingFragment) fragment(d, HistoryContentFragment.class).getChildFragmentManager().findFragmentByTag("f2");
    }

    static Map<String, Object> trip(String id, User u, String type, String status, String date) {
        // The ride number is "R" plus the id, so 8121 is shown as "#R8121".
        return new LinkedHashMap<>(Json.obj("iTripId", id, "iUserId", u.id, "eType", type, "vTripStatus", status, "vRideNo", "R" + id,
                "tSaddress", "Chợ Bến Thành", "tDaddress", "Landmark 81", "tTripRequestDate", date));
    }

    static Map<String, Object> booking(String id, User u, String status, String date) {
        // The booking number is "B" plus the id, so 9501 is shown as "#B9501".
        return new LinkedHashMap<>(Json.obj("iCabBookingId", id, "iUserId", u.id, "vBookingNo", "B" + id, "eStatus", status,
                "eType", "Ride", "vSourceAddresss", "Dinh Độc Lập", "tDestAddress", "Sân bay Tân Sơn Nhất", "dBooking_dateOrig", date));
    }
}

