package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import backend.Json;
import backend.User;
import host.Device;

/** The rules a booking rests on: no free driver, surge, the time of a ride for later, the served area. */
@RunWith(RobolectricTestRunner.class)
public class RideBookingRulesTest {

    /** With every car busy the request waits its turn (20 s with the "Time" method), then says no driver was found, once. */
    @Test
    public void noFreeCarEndsInTheNoDriversDialog() {
        Device d = RideScreens.home((phone, user) -> user.extras.put("DRIVER_REQUEST_METHOD", "Time"));
        RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");
        RideScreens.driversOfTypeBusy(d, "1");

        d.tap("button_book_now");
        Map<String, Object> trip = RideScreens.awaitTrip(d, "Requested");
        d.run(5000);
        assertFalse(d.shownTexts().contains("Hiện không có tài xế nào gần bạn. Vui lòng thử lại sau."));
        d.run(16000);
        assertTrue(d.shownTexts().contains("Hiện không có tài xế nào gần bạn. Vui lòng thử lại sau."));
        d.tapDialogButton("Đồng ý");
        assertTrue(d.shownTexts().contains("Thử lại"));
        assertEquals("Requested", trip.get("vTripStatus"));
    }

    /** Cars taken by others during the countdown: the server says all are busy, and the user may keep waiting. */
    @Test
    public void carsTakenDuringTheCountdownShowTheBusyDialog() {
        Device d = RideScreens.home();
        RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");

        d.tap("button_book_now");
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Hủy (3)") || d.shownTexts().contains("Hủy (2)"), 5000));
        RideScreens.driversOfTypeBusy(d, "1");
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Tất cả tài xế đều đang bận. Bạn có muốn tiếp tục chờ?"), 8000));
        d.tapDialogButton("Tiếp tục chờ");
        assertEquals("Requested", RideScreens.awaitTrip(d, "Requested").get("vTripStatus"));
    }

    /** At a surge hour the user sees the multiplier; declining it sends no request. */
    @Test
    public void declinedSurgeSendsNoRequest() {
        Device d = RideScreens.home();
        User user = RideScreens.user(d);
        RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");
        d.server.store().table("surge").add(Json.obj("iVehicleTypeId", "1", "iFromHour", 0, "iToHour", 24, "fSurge", "1.5"));

        d.tap("button_book_now");
        assertTrue(d.waitFor(() -> d.shownTexts().contains("1.5X"), 8000));
        assertTrue(d.shownTexts().contains(d.server.store().label("LBL_PICK_SURGE_NOTE")));
        d.tap("tryLaterTxt");
        d.run(2000);
        assertTrue(d.server.store().table("trips").stream().noneMatch(t -> user.id.equals(t.get("iUserId"))));
        assertTrue(d.view("button_book_now").isEnabled());
    }

    /** A ride for later must be at least 30 minutes ahead: one hour back from the sheet's proposal is refused. */
    @Test
    public void rideForLaterTooSoonIsRefused() throws Exception {
        Device d = RideScreens.home();
        User user = RideScreens.user(d);
        RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");

        d.tap("go_later_chip");
        d.tap("button_book_now");
        assertTrue(d.waitFor(() -> d.dialog() != null && d.dialog().findViewById(com.goviet.passenger.R.id.hour) != null, 5000));
        NumberPicker hour = (NumberPicker) d.view("hour");
        int proposed = hour.getValue();
        scroll(hour, (proposed + 23) % 24);
        d.tap("button");
        assertTrue(d.waitFor(() -> d.shownTexts().contains(d.server.store().label("LBL_SCHEDULE_TIME_NOT_AVAILABLE")), 5000));
        assertTrue(d.server.store().table("bookings").stream().noneMatch(b -> user.id.equals(b.get("iUserId"))));
    }

    /** A ride stays in its city: a destination in Hà Nội from Hồ Chí Minh City is not priced, and booking stays off. */
    @Test
    public void rideToAnotherCityIsNotPriced() {
        Device d = RideScreens.home();
        MainActivity map = RideScreens.rideMap(d, "button_car", "Hồ Hoàn Kiếm");

        assertTrue(d.waitFor(() -> d.shownTexts().contains("Chưa hỗ trợ điểm đến này."), 5000));
        assertEquals(null, RideScreens.fare(map, 0));
        assertFalse(d.view("button_book_now").isEnabled());
    }

    /** Where no city is served (Côn Đảo), the ride map says so and closes. */
    @Test
    public void pickupOutsideTheServedCitiesClosesTheMap() {
        Device d = RideScreens.home((phone, user) -> phone.setLocation(8.6833, 106.6090));
        RideScreens.rideMap(d, "button_car", "Chợ Bến Thành");

        assertTrue(d.waitFor(() -> d.shownTexts().contains("Dịch vụ chưa có ở tỉnh/thành này."), 5000));
        d.tapDialogButton("Đồng ý");
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 5000));
    }

    /** A user's turn of the wheel: the new value, and the picker telling its listener. */
    private static void scroll(NumberPicker picker, int value) throws ReflectiveOperationException {
        int old = picker.getValue();
        picker.setValue(value);
        Field listener = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
        listener.setAccessible(true);
        ((NumberPicker.OnValueChangeListener) listener.get(picker)).onValueChange(picker, old, value);
    }
}
