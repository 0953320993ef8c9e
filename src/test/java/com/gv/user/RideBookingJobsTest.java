package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.goviet.passenger.R;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.Json;
import backend.User;
import host.Device;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The ride-booking jobs, from Home's service buttons through the ride map and its booking panel. */
@RunWith(RobolectricTestRunner.class)
public class RideBookingJobsTest {
    private static final LatLng BEN_THANH = new LatLng(10.7725, 106.698);

    /** The place picked on the chooser reaches the map, with the pickup where the phone is and the cars near it. */
    @Test
    public void rideMapShowsThePickupThePickedPlaceAndTheCarsNearby() {
        Device d = RideScreens.home();
        MainActivity map = RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");

        assertEquals("Điểm đi", map.sourceMarker.getTitle());
        assertEquals(new LatLng(Device.LATITUDE, Device.LONGITUDE), map.sourceMarker.getPosition());
        assertEquals(BEN_THANH, map.destMarker.getPosition());
        List<LatLng> route = map.routePolylines.get(map.routePolylines.size() - 1).getPoints();
        assertEquals(BEN_THANH.latitude, route.get(route.size() - 1).latitude, 1e-5);
        assertTrue(d.waitFor(() -> !map.estimator.getDriverMarkers().isEmpty(), 3000));
        // The three free cars of drivers.json within 5 km of District 1, and no bike or truck.
        StringBuilder titles = new StringBuilder();
        for (Marker m : map.estimator.getDriverMarkers()) titles.append(m.getTitle()).append(' ');
        assertEquals("DriverId1 DriverId2 DriverId3 ", titles.toString());
    }

    /**
     * Each car type priced for the route, and another type chosen on the vehicle sheet. The
     * server answers at once here, so the vehicle types reach the map before the panel's view exists.
     */
    @Test
    public void bookingPanelPricesTheVehicleTypesAndTheSheetChangesTheType() {
        Device d = RideScreens.home();
        MainActivity map;
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        try {
            map = RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");
        } finally {
            RxJavaPlugins.reset();
        }

        // The route is 758 m and 109 s: 20,000 + 10,000/km + 500/min = 28,488 for the 4-seater,
        // 25,000 + 13,000/km + 600/min = 35,944 for the 7-seater, to the thousand.
        assertEquals("28.000đ", RideScreens.fare(map, 0));
        assertEquals("36.000đ", RideScreens.fare(map, 1));
        assertEquals("1", map.getCabTypeId());

        d.tap("ride_content");
        RecyclerView sheet = (RecyclerView) d.view("recycler_view");
        assertEquals(2, sheet.getAdapter().getItemCount());
        RideScreens.row(sheet, 1).performClick();
        d.settle();
        assertEquals("2", map.getCabTypeId());
        assertEquals("Xe 7 chỗ", ((TextView) map.findViewById(R.id.tv_vehicle_type)).getText().toString());
    }

    /** A promo code from the promo list prices the booking down; the note to the driver and the VAT invoice go with it. */
    @Test
    public void promoCodeAndNoteGoWithTheBooking() {
        Device d = RideScreens.home();
        MainActivity map = RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");

        d.tap("button_promotion");
        RecyclerView promos = (RecyclerView) d.view("recycler_view");
        assertTrue(d.waitFor(() -> promos.getAdapter().getItemCount() > 0, 5000));
        RideScreens.row(promos, 0).findViewById(R.id.radio_button).performClick();
        d.tap("use_coupon_button");
        // CHAOBAN (promos.json): 20% off the 4-seater's 28,000.
        assertTrue(d.waitFor(() -> "22.400đ".equals(RideScreens.fare(map, 0)), 5000));
        TextView oldFare = RideScreens.row(map.findViewById(R.id.ride_content2), 0).findViewById(R.id.tv_total_fare_old);
        assertEquals("28.000đ", oldFare.getText().toString());
        assertTrue((oldFare.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        User user = RideScreens.user(d);
        d.server.store().table("invoice_infos").add(Json.obj("id", "77", "iUserId", user.id, "fullName", "Lan",
                "companyName", "Công ty Sen", "companyAddress", "1 Lê Lợi", "taxCode", "0301234567", "email", "lan@sen.example", "iDefault", "1"));
        d.tap("button_option");
        d.type("edt_input", "Đón ở cổng chính");
        d.tap("getBillCheckBox");
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Công ty Sen"), 5000));
        d.tap("button_confirm");
        d.tap("button_book_now");
        Map<String, Object> trip = RideScreens.awaitTrip(d, "Active");
        assertEquals("Đón ở cổng chính", trip.get("tNoteToDriver"));
        assertEquals("77", trip.get("iSendTripInvoice"));
        assertEquals("CHAOBAN", trip.get("vCouponCode"));
        assertEquals(22400L, trip.get("fFare"));
    }

    /** Booked now, the request is given to the nearest free car, whose driver the map then shows. */
    @Test
    public void bookNowAssignsTheNearestFreeCar() {
        Device d = RideScreens.home();
        MainActivity map = RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");

        d.tap("button_book_now");
        Map<String, Object> trip = RideScreens.awaitTrip(d, "Active");
        assertEquals("1", trip.get("iDriverId"));
        assertEquals("Lê Lợi, Phường Bến Thành, Quận 1", trip.get("tDaddress"));
        assertEquals(758.0, (Double) trip.get("fDistance"), 0);
        assertEquals(109.0, (Double) trip.get("fDuration"), 0);
        assertTrue(d.waitFor(() -> d.dialog() != null && d.shownTexts().contains("Tuấn Phạm"), 5000));
        assertTrue(d.shownTexts().contains("51A-123.45"));
    }

    /** Booked for later on the date and time sheet, the ride is stored as an upcoming booking. */
    @Test
    public void bookLaterStoresTheBookingAndConfirmsIt() {
        Device d = RideScreens.home();
        MainActivity map = RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");
        User user = RideScreens.user(d);

        d.tap("go_later_chip");
        d.tap("button_book_now");
        assertTrue(d.waitFor(() -> d.dialog() != null && d.dialog().findViewById(R.id.selected_date_time_text) != null, 5000));
        d.tap("button");
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Đặt xe thành công"), 5000));
        Map<String, Object> booking = d.server.store().row("bookings", "iUserId", user.id);
        assertNotNull(booking);
        assertEquals("Pending", booking.get("eStatus"));
        assertEquals("1", booking.get("iVehicleTypeId"));
        assertEquals("Lê Lợi, Phường Bến Thành, Quận 1", booking.get("tDestAddress"));
        assertTrue(d.server.store().table("trips").stream().noneMatch(t -> user.id.equals(t.get("iUserId"))));
    }

    /** A request no driver has taken is cancelled from the finding view; the app starts again at Home. */
    @Test
    public void pendingRequestIsCancelled() {
        Device d = RideScreens.home();
        MainActivity map = RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");
        RideScreens.driversOfTypeBusy(d, "1");

        d.tap("button_book_now");
        Map<String, Object> trip = RideScreens.awaitTrip(d, "Requested");
        d.run(1000);
        d.back();
        d.tapDialogButton("Có");
        assertTrue(d.waitFor(() -> "Cancelled".equals(trip.get("vTripStatus")), 5000));
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
    }

    /**
     * A card user's booking passes the card check first: without a card on file the card screen
     * opens (back from it, the vehicle sheet's info shows the server's page); with one, CheckCard
     * lets the request go.
     */
    @Test
    public void cardUsersAreCheckedAndVehicleSheetInfoShowsTheStaticPage() {
        Device d = RideScreens.home((phone, user) -> user.extras.put("APP_PAYMENT_MODE", "Card"));
        RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");
        d.tap("button_book_now");
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof CardPaymentActivity, 8000));
        assertTrue(d.server.store().table("trips").stream().noneMatch(t -> RideScreens.user(d).id.equals(t.get("iUserId"))));
        d.back();
        d.tap("ride_content");
        d.tap("iv_info");
        String page = String.valueOf(d.server.store().row("static_pages", "iPageId", "35").get("tPageDesc"));
        assertTrue(d.waitFor(() -> d.shownTexts().contains(page), 5000));

        Device carded = RideScreens.home((phone, user) -> {
            user.extras.put("APP_PAYMENT_MODE", "Card");
            phone.server.store().table("cards").add(Json.obj("iUserId", user.id, "vStripeCusId", "cus_" + user.id, "vCreditCard", "XXXX 4242"));
        });
        RideScreens.rideMap(carded, "button_car", "Chợ Bến Thành");
        carded.tap("button_book_now");
        assertTrue(carded.describe(), carded.waitFor(() -> carded.shownTexts().contains(carded.server.store().label("LBL_TITLE_PAYMENT_ALERT")), 8000));
        carded.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", RideScreens.awaitTrip(carded, "Active").get("iDriverId"));
    }

    /** On the Deliver tab a parcel is priced, its receiver given, and it is sent to the nearest delivery bike. */
    @Test
    public void deliverTabSendsASingleParcel() {
        Device d = RideScreens.home();
        MainActivity map = RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");

        d.tap("deliverArea");
        // 15,000 + 5,000/km for 758 m = 18,790.
        assertTrue(d.waitFor(() -> "19.000đ".equals(RideScreens.fare(map, 0)), 5000));
        assertEquals("6", map.getCabTypeId());
        d.tap("button_book_now");
        assertTrue(d.waitFor(() -> d.current() instanceof EnterDeliveryDetailsActivity, 8000));
        d.type("receiverNameEdit", "Hoa");
        d.type("receiverMobileEdit", "0903334444");
        d.type("packageDetailsEdit", "Hồ sơ");
        d.tap("submitBtn");
        Map<String, Object> trip = RideScreens.awaitTrip(d, "Active");
        assertEquals("Deliver", trip.get("eType"));
        assertEquals("Hoa", trip.get("vReceiverName"));
        assertEquals("1", trip.get("iPackageTypeId"));
        assertEquals("9", trip.get("iDriverId"));

        // Booked for later, the parcel's details are asked for too, and go with the booking.
        Device later = RideScreens.home();
        MainActivity laterMap = RideScreens.rideMap(later, "button_car", "Chợ Bến Thành");
        later.tap("deliverArea");
        assertTrue(later.waitFor(() -> "19.000đ".equals(RideScreens.fare(laterMap, 0)), 5000));
        later.tap("go_later_chip");
        later.tap("button_book_now");
        assertTrue(later.waitFor(() -> later.dialog() != null && later.dialog().findViewById(R.id.selected_date_time_text) != null, 5000));
        later.tap("button");
        assertTrue(later.describe(), later.waitFor(() -> later.current() instanceof EnterDeliveryDetailsActivity, 8000));
        later.type("receiverNameEdit", "Lan");
        later.type("receiverMobileEdit", "0905556666");
        later.type("packageDetailsEdit", "Hoa tươi");
        later.tap("submitBtn");
        User user = RideScreens.user(later);
        assertTrue(later.describe(), later.waitFor(() -> later.server.store().row("bookings", "iUserId", user.id) != null, 5000));
        Map<String, Object> booking = later.server.store().row("bookings", "iUserId", user.id);
        assertEquals("Deliver", booking.get("eType"));
        assertEquals("Lan", booking.get("vReceiverName"));
        assertEquals("0905556666", booking.get("vReceiverMobile"));
        assertEquals("1", booking.get("iPackageTypeId"));
    }

    /** Under the Other tab the limousine ticket is chosen; booking then opens the limousine day screen. */
    @Test
    public void otherTabChoosesTheLimousineTicket() {
        Device d = RideScreens.home();
        MainActivity map = RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");

        d.tap("otherArea");
        d.tap("limousineArea");
        assertTrue(d.shownTexts().contains("Vé xe Limousine"));
        assertFalse(d.view("go_later_chip").isEnabled());
        d.tap("button_book_now");
        assertTrue(d.waitFor(() -> d.current() instanceof SelectedDayLimoActivity, 8000));
    }
}
