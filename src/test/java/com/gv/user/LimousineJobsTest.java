/*
 * Robolectric tests drive the limousine day screen through one ticket. The screen is opened with
 * the extras the booking map sends. Each test picks a day, a seat count on the spinner, a time
 * slot in the grid and the seats, then confirms. The booking row that lands in the fake server's
 * store is then checked. The second test seeds other users' bookings first, so that a short slot,
 * a taken seat and a wrong seat count are each refused with a toast.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Json;
import backend.User;
import host.Device;

/** A limousine ticket: the day, the number of seats, a time slot, the seats, then ScheduleARide. */
@RunWith(RobolectricTestRunner.class)
public class LimousineJobsTest {

    /** The day-booking screen as the booking map opens it (MainActivity.openSelectedDayLimo). */
    private static Intent fromBookingMap(Device d) {
        // The pickup is the device's own fixed position, while the destination and the cab type
        // come as plain strings. The class under test reads these extras by key, so a key renamed
        // here stops reaching it.
        return new Intent(d.app, SelectedDayLimoActivity.class)
                .putExtra("getPickUpAddress", "Bến Thành, Quận 1").putExtra("getPickUpLocationLAT", Device.LATITUDE)
                .putExtra("getPickUpLocationLONG", Device.LONGITUDE).putExtra("getDestAddress", "Vũng Tàu")
                .putExtra("getDestLocLatitude", "10.346").putExtra("getDestLocLongitude", "107.084")
                .putExtra("getSelectedCabTypeId", "2").putExtra("selectedDateTimeZone", "Asia/Ho_Chi_Minh")
                .putExtra("nullreqPickUpFrag", true).putExtra("getCurrentCabGeneralType", "Ride");
    }

    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        // add rolls the month and year over as needed, so three days from the 30th lands in the
        // next month.
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    private static String iso(Calendar day) {
        // Calendar.MONTH is zero-based, hence the +1: a day in March gives month 2 and formats as
        // 2030-03-05, the form the store keeps in dLimoDate.
        return String.format("%04d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    private static void chooseSeatCount(Device d, int seats) {
        ((Spinner) d.view("spinnerQuantily")).setSelection(seats - 1);
        d.settle();
    }

    @Test
    public void userBooksTwoSeatsOnADayAndSlot() {
        Device d = Device.start();
        User u = OtherScreensHelp.homeOf(d, "0912000301");
        d.launch(fromBookingMap(d));
        Calendar day = inDays(3);

        d.tap("tvDate");
        ((DatePickerDialog) d.dialog()).getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.tapDialogButton("OK");
        // The screen shows the day as dd/MM/yyyy, so the 5th of March 2030 reads 05/03/2030.
        String shownDate = String.format("%02d/%02d/%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));
        // With no bookings in the store, the day starts with all 9 of 9 seats free.
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains(shownDate) && d.shownTexts().contains("Còn lại 9/9 chỗ"), 5000));
        // OK on the picker without turning it keeps the chosen day.
        d.tap("tvDate");
        d.tapDialogButton("OK");
        // The 10:00 slot is waited for before the date is checked again, so both come from the
        // reopened picker's OK.
        assertTrue(d.waitFor(() -> d.shownTexts().contains("10:00"), 5000));
        assertTrue(d.shownTexts().contains(shownDate));

        chooseSeatCount(d, 2);
        OtherScreensHelp.tapRow(d, "gvTimeLimousine", "10:00");
        d.tap("seat3");
        d.tap("seat5");
        d.tap("btnOk");
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains("Đặt vé Limousine thành công. Xe sẽ đón bạn đúng giờ đã chọn."), 5000));
        // The booking is found by this test's user id, which is distinct from the seeded rows'
        // user "1".
        Map<String, Object> booking = d.server.store().row("bookings", "iUserId", u.id);
        assertEquals(iso(day), booking.get("dLimoDate"));
        assertEquals("10:00", booking.get("vLimoTime"));
        // Seats are stored as the numbers tapped, in tap order.
        assertEquals(Arrays.asList(3, 5), booking.get("seats"));

        // This OK dismisses the success dialog, which leads back to the map screen.
        d.tapDialogButton("OK");
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof MainActivity, 5000));
    }

    @Test
    public void aFullSlotATakenSeatAndTooFewSeatsAreRefused() {
        Device d = Device.start();
        User u = OtherScreensHelp.homeOf(d, "0912000302");
        Calendar day = inDays(4);
        d.server.store().table("bookings").add(new LinkedHashMap<>(Json.obj("iCabBookingId", d.server.store().nextId("bookings"),
                "iUserId", "1", "eStatus", "Pending", "dLimoDate", iso(day), "vLimoTime", "08:00", "seats", Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8))));
        // In the 13:00 slot only seat 2 is taken, so seat 2 must be refused there while others
        // stay free.
        d.server.store().table("bookings").add(new LinkedHashMap<>(Json.obj("iCabBookingId", d.server.store().nextId("bookings"),
                "iUserId", "1", "eStatus", "Pending", "dLimoDate", iso(day), "vLimoTime", "13:00", "seats", Arrays.asList(2))));
        // SELECTED_DAY, SELECTED_MONTH (zero-based, as Calendar gives it) and SELECTED_YEARNOW
        // preselect the day, so no picker is needed.
        d.launch(fromBookingMap(d).putExtra("SELECTED_DAY", day.get(Calendar.DAY_OF_MONTH))
                .putExtra("SELECTED_MONTH", day.get(Calendar.MONTH)).putExtra("SELECTED_YEARNOW", day.get(Calendar.YEAR)));
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Còn lại 1/9 chỗ"), 5000));
        chooseSeatCount(d, 2);

        // One free seat is fewer than the 2 asked for, so the 08:00 slot is refused outright.
        OtherScreensHelp.tapRow(d, "gvTimeLimousine", "08:00");
        assertEquals("Chuyến xe này không đủ chỗ", ShadowToast.getTextOfLatestToast());

        OtherScreensHelp.tapRow(d, "gvTimeLimousine", "13:00");
        d.tap("seat2");
        assertEquals("Khung giờ này đã hết chỗ.", ShadowToast.getTextOfLatestToast());
        // The second tap on seat 1 neither adds it twice nor clears it: the stored seats end as
        // [1, 4], so seat 1 counts once and 1 of 2 is too few.
        d.tap("seat1");
        d.tap("seat1");
        d.tap("btnOk");
        assertEquals("Bạn chưa chọn đủ số ghế.", ShadowToast.getTextOfLatestToast());
        d.tap("seat4");
        // Seat 6 comes after the count is already met, so it is not added.
        d.tap("seat6");
        assertEquals("Bạn đã chọn đủ số ghế.", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        d.tap("btnOk");
        // A full, valid choice submits with no new toast, so the count stays unchanged.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains("Đặt vé Limousine thành công. Xe sẽ đón bạn đúng giờ đã chọn."), 5000));
        assertEquals(Arrays.asList(1, 4), d.server.store().row("bookings", "iUserId", u.id).get("seats"));
    }
}
