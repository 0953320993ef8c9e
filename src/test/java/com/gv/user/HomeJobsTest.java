/*
 * Checks the home tab and the shell around it on a Robolectric device backed by an in-process
 * server store: tab switching, notifications, finding the region from location, the service
 * launcher, banners with pull-to-refresh, the once-a-day server popup, resuming an active trip and
 * the review prompt. Most tests start from HomeSession.openHome, which signs a phone number in and
 * waits for Home. Tests that must change state first (location, preferences, the store's profile
 * parts or popups) start a bare Device and launch it themselves. The banner and popup tests
 * restore the store rows they change in finally blocks.
 */
package com.gv.user;

import static com.gv.user.HomeSession.find;
import static com.gv.user.HomeSession.openHome;
import static com.gv.user.HomeSession.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.util.passenger.PreferenceStore;
import backend.Json;
import backend.User;
import host.Device;

/** The home tab and the shell around the tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void bottomNavigationSwitchesBetweenTheFourTabs() {
        Device d = openHome("0931000101");
        // Home's banners load asynchronously, so waiting for one of them marks the tab as ready
        // before the test switches away.
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Mời bạn bè, nhận điểm"), 5000));
        d.tap("navigation_history");
        // The history tab must show all three of its section titles, not just one of them.
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().containsAll(java.util.List.of("Đã qua", "Giao hàng", "Sắp tới")), 5000));
        d.tap("navigation_notification");
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains("Chúc mừng năm mới"), 5000));
        d.tap("navigation_account");
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains("Thông tin xuất hoá đơn"), 5000));
        d.tap("navigation_home");
        // The home tab comes back as it was left, its banners still loaded.
        assertTrue(d.shownTexts().contains("Mời bạn bè, nhận điểm"));
        // The account tab's content must be gone once Home is back.
        assertFalse(d.shownTexts().contains("Thông tin xuất hoá đơn"));
    }

    @Test
    public void notificationsTabListsMarksReadAndOpensDetail() {
        Device d = openHome("0931000102");
        d.tap("navigation_notification");
        // The newest first.
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().containsAll(java.util.List.of("Chúc mừng năm mới", "Bảo trì hệ thống")), 5000));
        // Compares the positions of the two titles in the shown texts, so the newer notification
        // must come before the older one.
        assertTrue(d.shownTexts().indexOf("Chúc mừng năm mới") < d.shownTexts().indexOf("Bảo trì hệ thống"));

        // Mark-all must write one read row per notification to the server, 12 for this user, and
        // keep the read ids locally.
        d.tap("imgCheckAll");
        String me = HomeSession.user(d, "0931000102").id;
        assertTrue(d.waitFor(() -> d.server.store().table("notification_reads").stream().filter(r -> me.equals(r.get("iUserId"))).count() == 12, 5000));
        // The locally stored id list is JSON that starts with ids 12 and 11, which is newest-first
        // order.
        assertTrue(new com.general.files.GeneralFunctions(d.app).retrieveValue(app.util.passenger.AppConstants.READ_NOTIFICATION_IDS).startsWith("[\"12\",\"11\","));

        // Tapping a notification opens its detail screen with that notification's id as an extra.
        tapText(d, "Chúc mừng năm mới");
        assertTrue(d.current() instanceof NotiDetailActivity);
        assertEquals("12", d.current().getIntent().getStringExtra("iPushnotificationId"));
    }

    @Test
    public void homeFindsTheRegionOfTheCurrentLocation() {
        Device d = Device.start();
        // Sets a location fix before Home starts, so the region lookup uses these coordinates. The
        // test expects them to resolve to the region named in the destination bundle below,
        // showing that region's banners and hiding another region's.
        d.setLocation(21.0290, 105.8526);
        openHome(d, "0931000201");
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains("Taxi sân bay Nội Bài"), 5000));
        assertFalse(d.shownTexts().contains("Giao hàng nội thành Sài Gòn"));

        // The destination card hands the detected place to the location chooser in a bundle
        // holding the region name, the address text and the same latitude.
        d.tap("card_destination");
        assertTrue(d.current() instanceof ChooseLocationActivity);
        Intent intent = d.current().getIntent();
        assertEquals("destination", intent.getStringExtra("input_direction"));
        Bundle place = intent.getBundleExtra("bundle_direct_from_main");
        assertEquals("Hà Nội", place.getString("input_direction_state_name"));
        assertTrue(place.getString("input_direction_text").startsWith("Hồ Hoàn Kiếm"));
        assertEquals(21.0290, place.getDouble("input_direction_lat"), 1e-6);
    }

    @Test
    public void withoutALocationFixHomeShowsTheNationwideBannersAndIsNotBusy() {
        Device d = Device.start();
        // Clears the last known location of every provider, so Home starts with no fix at all.
        android.location.LocationManager manager = (android.location.LocationManager) d.app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        openHome(d, "0931000203");
        // Without a fix, a banner not tied to a region must show, the other region's banner must
        // not, and no dialog may be left open.
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains("Vé xe khách liên tỉnh"), 5000));
        assertFalse(d.shownTexts().contains("Giao hàng nội thành Sài Gòn"));
        assertEquals(null, d.dialog());
    }

    @Test
    public void withoutLocationPermissionHomeAsksAndExplains() {
        Device d = openHome("0931000202");
        // The permission is taken back in the settings; the system then starts Home anew.
        shadowOf(d.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Launching Home again without the permissions must make it ask for fine location.
        Activity home = d.launch(HomeActivity.class);
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Answers the request with -1 for both permissions, which is
        // PackageManager.PERMISSION_DENIED. Home must then show its explanation as the first shown
        // text.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, asked, new int[]{-1, -1});
        d.settle();
        assertTrue(d.describe(), d.shownTexts().get(0).startsWith("Ứng dụng cần truy cập thông tin vị trí"));
        d.tapDialogButton("Đồng ý");
        // The newest entry of d.outside must be an intent for the app-details settings screen.
        Intent last = d.outside.get(d.outside.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, last.getAction());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the launcher's rows take the height that real text takes
    public void launcherOpensEachServiceWithWhatItNeeds() {
        Device d = openHome("0931000301");
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Mời bạn bè, nhận điểm"), 5000));
        // The launcher's last row gets the height of the first, inside the pager that shows it.
        View pager = d.view("main_action_pager"), lastRow = d.view("button_invite_friend");
        // getLocationInWindow fills [x, y]. Index 1 is the top edge, so the last row's bottom must
        // not pass the pager's bottom.
        int[] pagerAt = new int[2], rowAt = new int[2];
        pager.getLocationInWindow(pagerAt);
        lastRow.getLocationInWindow(rowAt);
        assertEquals(d.view("button_car").getHeight(), lastRow.getHeight());
        assertTrue(rowAt[1] + lastRow.getHeight() <= pagerAt[1] + pager.getHeight());

        // Each service button opens its own screen with its own extras, and d.back() returns to
        // Home before the next one.
        d.tap("button_car");
        assertTrue(d.current() instanceof ChooseLocationActivity);
        assertEquals("gocar", d.current().getIntent().getStringExtra("cartype"));
        // Car booking carries no reserver extra, while truck booking below sets it to true.
        assertFalse(d.current().getIntent().hasExtra("reserver"));
        assertEquals("Hồ Chí Minh", d.current().getIntent().getBundleExtra("bundle_direct_from_main").getString("input_direction_state_name"));
        d.back();

        d.tap("button_truck");
        assertTrue(d.current() instanceof TowTruckSelectVehicleActivity);
        assertEquals("gotruck", d.current().getIntent().getStringExtra("cartype"));
        assertTrue(d.current().getIntent().getBooleanExtra("reserver", false));
        d.back();

        d.tap("button_delivery");
        assertTrue(d.current() instanceof DeliveryActivity);
        // Delivery receives the user profile as JSON, checked by the phone field it contains.
        assertTrue(d.current().getIntent().getStringExtra("USER_PROFILE_JSON").contains("\"vPhone\":\"0931000301\""));
        d.back();

        d.tap("button_rent_car");
        assertTrue(d.current() instanceof ThuexeActivity);
        d.back();

        d.tap("button_invite_friend");
        assertTrue(d.current() instanceof InviteFriendsActivity);
        assertTrue(d.current().getIntent().getStringExtra("UserProfileJson").contains("0931000301"));
        d.back();

        d.tap("pointHolder");
        assertTrue(d.current() instanceof PromoHistoryActivity);
        assertTrue(d.current().getIntent().getStringExtra("USER_PROFILE_JSON").contains("0931000301"));
        d.back();

        // RideScreens.rideMap goes from the electric-car button and a pickup to the ride map. The
        // map must show the matching vehicle type and a non-null fare at index 0.
        MainActivity map = RideScreens.rideMap(d, "button_electric_car", "Chợ Bến Thành");
        assertEquals("goelectric", map.getIntent().getStringExtra("cartype"));
        assertEquals("Xe điện", ((TextView) map.findViewById(com.goviet.passenger.R.id.tv_vehicle_type)).getText().toString());
        assertTrue(RideScreens.fare(map, 0) != null);
    }

    @Test
    public void flightTicketRequestReachesSupport() {
        Device d = openHome("0931000302");
        d.tap("button_airplane");
        assertTrue(d.current() instanceof MuaVeMayBayActivity);
        // The form is prefilled with the name openHome gave the user.
        assertEquals("Lan", ((android.widget.EditText) d.view("nameBox")).getText().toString());
        d.type("fromBox", "Hồ Chí Minh");
        d.type("toBox", "Hà Nội");
        d.type("dateBox", "20/05/2026");
        d.tap("btn_send");
        assertTrue(d.waitFor(() -> d.dialog() != null, 5000));
        // The request lands in contact_queries like a support question. last() takes the newest
        // row, which is this request, and its subject carries a [FLIGHT_TICKET] prefix.
        Map<String, Object> query = last(d, "contact_queries");
        assertEquals(HomeSession.user(d, "0931000302").id, query.get("vUserId"));
        assertTrue(query.get("vSubject").toString().startsWith("[FLIGHT_TICKET]"));
        assertTrue(query.get("tMessage").toString().contains("Điểm đến: Hà Nội"));
        d.tapDialogButton("Đồng ý");
        assertTrue(d.current() instanceof HomeActivity);
    }

    @Test
    public void bannersOfTheRegionRefreshOnPullAndActOnTap() throws Exception {
        Device d = openHome("0931000401");
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Giao hàng nội thành Sài Gòn"), 5000));
        assertTrue(d.shownTexts().containsAll(java.util.List.of("Đặt trước xe tải chuyển nhà", "Mời bạn bè, nhận điểm", "Vé xe khách liên tỉnh")));
        assertFalse(d.shownTexts().contains("Taxi sân bay Nội Bài"));
        assertFalse(d.shownTexts().contains("Khuyến mãi Tết đã kết thúc"));

        // An active banner for the user's region with display order 0 and a book-car link. It is
        // added while Home is already shown, so only a refresh can bring it in.
        Map<String, Object> added = new java.util.LinkedHashMap<>(Json.obj("iBannerId", "90", "states", java.util.List.of("Hồ Chí Minh"),
                "iDisplayOrder", 0, "eStatus", "Active", "vImage", "", "vTitle", "Xe điện mới ở Quận 1", "vUrl", "action:book_car"));
        d.server.store().table("banners").add(added);
        // The try/finally removes the banner even if the wait fails, so other tests still see only
        // the store's own banners.
        try {
            pullDown(d, d.view("swipeRefresh"));
            assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains("Xe điện mới ở Quận 1"), 5000));
        } finally {
            d.server.store().table("banners").remove(added);
        }

        // Banners act on their link. This one opens truck booking with the reserver flag, and the
        // next one opens a web page with the PAGE extra checked.
        tapText(d, "Đặt trước xe tải chuyển nhà");
        assertEquals("gotruck", d.current().getIntent().getStringExtra("cartype"));
        assertTrue(d.current().getIntent().getBooleanExtra("reserver", false));
        d.back();
        tapText(d, "Vé xe khách liên tỉnh");
        assertTrue(d.current() instanceof WebViewActivity);
        assertEquals("vexere", d.current().getIntent().getStringExtra("PAGE"));
    }

    @Test
    public void serverPopupShowsAtMostOnceADay() {
        Device d = Device.start();
        // Signs in through the store instead of openHome, because the popup row must be switched
        // on before the launcher runs.
        User u = d.server.store().signIn("0931000501");
        d.storeSession(u);
        // The server's popups are past or switched off; one is switched on for today.
        Map<String, Object> popup = d.server.store().row("popups", "iPopupId", "2");
        popup.put("eStatus", "Active");
        try {
            d.launch(LauncherActivity.class);
            // The popup comes up as a dialog during the launch sequence and must carry the
            // expected text.
            assertTrue(d.waitFor(() -> d.dialog() != null && d.shownTexts().contains("Bật thông báo để không bỏ lỡ ưu đãi mỗi tuần."), 5000));
            d.tapDialogButton("Đồng ý");

            // A new start the same day asks the server again but shows nothing.
            d.launch(LauncherActivity.class);
            // Waits for Home, then settles, so a late popup would still have time to appear before
            // the null check.
            assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 5000));
            d.settle();
            assertEquals(null, d.dialog());

            // A day later it shows again.
            PreferenceStore.instance.putString(d.app, "lastTimePoppedUp", String.valueOf(System.currentTimeMillis() - 25 * 3600_000L));
            d.launch(LauncherActivity.class);
            assertTrue(d.waitFor(() -> d.dialog() != null, 5000));
        } finally {
            // Switches the row back off even if an assertion failed.
            popup.put("eStatus", "Inactive");
        }
    }

    @Test
    public void activeTripInTheProfileReopensTheRideMap() {
        Device d = Device.start();
        User u = d.server.store().signIn("0931000601");
        // Adds a profile part that applies only to this User object (compared by reference). It
        // gives the profile an active ride trip with driver and car details, so the launcher must
        // open the ride map in car mode instead of Home.
        d.server.store().addProfilePart((user, profile) -> {
            if (user == u) {
                profile.put("vTripStatus", "Active");
                profile.put("TripDetails", Json.obj("iTripId", "96001", "iDriverId", "1", "eType", "Ride", "vTripPaymentMode", "Cash",
                        "tSaddress", "Chợ Bến Thành", "tStartLat", "10.7725", "tStartLong", "106.6980",
                        "tDaddress", "Landmark 81", "tEndLat", "10.7950", "tEndLong", "106.7218"));
                profile.put("DriverDetails", Json.obj("vName", "Tài", "vLastName", "Phạm", "vPhone", "0988000001",
                        "vAvgRating", "4.8", "vLatitude", "10.7730", "vLongitude", "106.6990"));
                profile.put("DriverCarDetails", Json.obj("vLicencePlate", "51A-123.45", "make_title", "Toyota", "model_title", "Vios"));
            }
        });
        d.storeSession(u);
        d.launch(LauncherActivity.class);
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof MainActivity, 5000));
        assertEquals("gocar", d.current().getIntent().getStringExtra("cartype"));
    }

    @Test
    public void fiveStarRatingLeadsToOneReviewPromptThatOpensTheStore() {
        Device d = Device.start();
        // What RatingActivity keeps after a five-star rating.
        PreferenceStore.instance.putString(d.app, "shouldShowRatingDialog", "1");
        openHome(d, "0931000701");
        // Runs the device for 3000 ms before counting the dialogs that were shown.
        d.run(3000);
        // The store's review flow can't start without the store, so the app's own dialog shows instead, once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof RatingDialog && x.isShowing()).count());
        // The stored flag becomes "1", which the test reads as a record that the prompt was shown.
        assertEquals("1", PreferenceStore.instance.getString(d.app, "alreadyShownRatingDialog", "0"));

        // Finds the dialog's star bar and calls its listener directly with fromUser true, because
        // setRating alone reports the change as not coming from the user.
        android.widget.RatingBar stars = find(d.dialog().getWindow().getDecorView(), android.widget.RatingBar.class);
        stars.setRating(5);
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true);
        d.settle();
        // A five-star rating must send a market URI for this app's own package.
        assertEquals("market://details?id=" + d.app.getPackageName(), d.outside.get(d.outside.size() - 1).getDataString());
    }

    /**
     * Returns the newest row of the named store table. An empty table makes the index -1 and
     * throws.
     */
    static Map<String, Object> last(Device d, String table) {
        java.util.List<Map<String, Object>> rows = d.server.store().table(table);
        return rows.get(rows.size() - 1);
    }

    /**
     * A finger dragging down from the top of the view, then the layout's refresh listener, which it
     * calls when its spinner animation (not run here) settles.
     */
    static void pullDown(Device d, View view) throws ReflectiveOperationException {
        // Every event shares the down time t, and event times grow with y, so the gesture lasts
        // 1300 ms.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves down in 40 px steps from y 40 to 1200, which is 30 moves.
        for (int y = 40; y <= 1200; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        // The gesture alone must leave the layout refreshing before the listener is called.
        assertTrue(((SwipeRefreshLayout) view).isRefreshing());
        // The listener sits in the private field mListener and is read by reflection, because the
        // layout would only call it after its spinner animation.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        d.settle();
    }
}
