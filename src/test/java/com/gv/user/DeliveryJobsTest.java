package com.gv.user;

import static com.gv.user.DeliverySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.goviet.passenger.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Json;
import backend.Store;
import backend.TripApi;
import backend.User;

import host.Device;

/** The delivery jobs, each as the user runs it. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest {
    private final Device d = Device.start();

    @After
    public void closeTheApp() {
        close(d);
    }


    @Test
    public void homeOpensDeliveryWithTheSenderFromProfileAndLocation() {
        signIn(d, "0931000001", "Lan");
        open(d);
        assertEquals("Lan  |  0931000001", text(d, "senderInfo"));
        assertTrue(text(d, "senderLocation").startsWith("Nhà hát Thành phố"));
        assertEquals(null, d.dialog()); // the area is served: no "Sorry" dialog
        // The sender's state from the location lookup travels with the requests.
        assertEquals("Hồ Chí Minh", ((DeliveryActivity) d.current()).senderInput.getLocationInput().getStateName());
    }

    @Test
    public void userAddsEditsAndRemovesReceivers() {
        signIn(d, "0931000002", "Mai");
        open(d);
        addReceiver(d, "Chợ Bến Thành", "Hoa", "0912345678");
        addReceiver(d, "Dinh Độc Lập", "Nam", "0987654321");
        assertEquals(Arrays.asList("Hoa", "Nam"), receiverNames(d));

        d.tapRow("rv_receivers", 0); // edit the first receiver
        d.type("edtName", "Hồng");
        d.tap("btnContinue");
        assertEquals(Arrays.asList("Hồng", "Nam"), receiverNames(d));

        rows(d).getChildAt(0).findViewById(R.id.removeReceiverIcon).performClick();
        d.settle();
        assertEquals(Arrays.asList("Nam"), receiverNames(d));
    }

    @Test
    public void userOptimisesTheRouteAndReordersByDrag() {
        signIn(d, "0931000003", "Thu");
        DeliveryActivity a = open(d);
        addReceiver(d, "Chợ Bình Tây", "Xa", "0912345670"); // District 6, far west
        addReceiver(d, "Chợ Bến Thành", "Gan", "0912345671"); // on the way
        String longFare = text(d, "new_price");

        d.tap("optimize_route");
        assertTrue(d.waitFor(() -> receiverNames(d).equals(Arrays.asList("Gan", "Xa")), 5000));
        assertTrue(d.waitFor(() -> !text(d, "new_price").equals(longFare), 5000));
        String shortFare = text(d, "new_price");

        d.tap("option_sort");
        d.drag("rv_receivers", 0, 1);
        assertEquals(Arrays.asList("Xa", "Gan"), receiverNames(d));
        a.toolbar.getMenu().findItem(R.id.menu_save).getActionView().findViewById(R.id.title).performClick();
        assertTrue(d.waitFor(() -> text(d, "new_price").equals(longFare), 5000));
        assertFalse(shortFare.equals(longFare));
    }

    @Test
    public void routeAndFareFollowTheDropOffs() {
        signIn(d, "0931000004", "Hạnh");
        open(d);
        // 0.945 km by bike from the Opera House: 15,000 base + 0.945 x 5,000, rounded up.
        addReceiver(d, "Chợ Bến Thành", "Hoa", "0912345678");
        assertEquals("20.000₫", text(d, "new_price"));
        // 1.7 km through both: 15,000 + 1.7 x 5,000 + 5,000 for the second drop-off, rounded up.
        addReceiver(d, "Dinh Độc Lập", "Nam", "0987654321");
        assertEquals("29.000₫", text(d, "new_price"));
        assertEquals(View.GONE, d.view("old_price").getVisibility());

        d.tap("button_promotion"); // 15% off deliveries: 29,000 less 4,350
        assertTrue(d.current() instanceof PromoListActivity);
        RecyclerView promos = (RecyclerView) d.view("recycler_view");
        assertTrue(d.waitFor(() -> promos.getChildCount() > 0, 5000));
        d.settle();
        for (int i = 0; i < promos.getChildCount(); i++) {
            if (((TextView) promos.getChildAt(i).findViewById(R.id.title_text_view)).getText().toString().contains("giao hàng")) {
                promos.getChildAt(i).findViewById(R.id.radio_button).performClick();
            }
        }
        d.tap("use_coupon_button");
        assertTrue(d.waitFor(() -> d.current() instanceof DeliveryActivity && text(d, "new_price").equals("24.650₫"), 5000));
        assertEquals("29.000₫", text(d, "old_price"));
        assertTrue(d.waitFor(() -> d.shownTexts().contains(d.app.getString(R.string.message_promo_deliver_success)), 3000));
    }

    @Test
    public void noteInvoiceCompanyCodeAndReceiverPaysTravelWithTheRequest() {
        User u = signIn(d, "0931000005", "Quân");
        u.extras.put("iCompanyId", "7");
        d.server.store().table("invoice_infos").add(Json.obj("id", "501", "iUserId", u.id, "fullName", "Quân",
                "companyName", "Công ty Sen", "companyAddress", "Quận 3", "taxCode", "0312345678", "email", "q@sen.example", "iDefault", "1"));
        open(d);
        addReceiver(d, "Chợ Bến Thành", "Hoa", "0912345678");
        assertTrue(((CheckBox) d.view("cb_company_trip")).isChecked());

        d.tap("option_layout");
        d.type("edt_input", "Gọi trước khi giao");
        d.tap("getBillCheckBox");
        assertTrue(d.waitFor(() -> ((RecyclerView) d.view("rv_list_invoice")).getChildCount() == 1, 5000));
        d.tap("button_confirm");
        d.tap("cb_pay_option");

        try {
            d.view("btn_request").performClick(); // a company trip first asks for its code
            editText(d.dialog().getWindow().getDecorView()).setText("DA-42");
            ((AlertDialog) d.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            awaitFinding(d, true);
            Map<String, Object> trip = lastTrip(d, u);
            assertEquals("Gọi trước khi giao", trip.get("noteToDriver"));
            assertEquals("501", trip.get("iSendTripInvoice"));
            assertEquals("DA-42", trip.get("workPurpose"));
            assertEquals("1", trip.get("personPay"));
        } finally {
            setDeliveryDriversBusy(d, false);
        }
    }

    @Test
    public void requestCountsDownThenFindsADriverAndCanBeCancelled() {
        User u = signIn(d, "0931000006", "Hà");
        open(d);
        assertFalse(d.view("btn_request").isShown()); // no receiver with a place yet: no fare, no request
        addReceiver(d, "Chợ Bến Thành", "Hoa", "0912345678");
        assertTrue(d.view("btn_request").isShown());
        try {
            request(d, true);
            Map<String, Object> trip = lastTrip(d, u);
            assertEquals("Requested", trip.get("vTripStatus"));
            assertEquals("Hoa", Store.map(((List<?>) trip.get("delivery_info")).get(1)).get("name"));
            // The drivers were taken: the busy dialog offers to keep waiting.
            assertTrue(d.waitFor(() -> d.shownTexts().contains(d.app.getString(R.string.message_drivers_busy)), 5000));
            d.tapDialogButton(d.app.getString(R.string.text_keep_waiting));

            d.tap("back_card_view");
            d.tapDialogButton(d.app.getString(R.string.text_yes));
            assertTrue(d.waitFor(() -> d.shownTexts().contains(d.app.getString(R.string.canceled_request_find_driver)), 5000));
            assertEquals("Cancelled", trip.get("vTripStatus"));
            assertEquals(d.app.getString(R.string.title_request_delivery), text(d, "btn_request"));
        } finally {
            setDeliveryDriversBusy(d, false);
        }
    }

    @Test
    public void aDriverAcceptsThenTheRideMapOpens() {
        User u = signIn(d, "0931000007", "Khoa");
        open(d);
        addReceiver(d, "Chợ Bến Thành", "Hoa", "0912345678");
        try {
            request(d, false);
            assertTrue(d.waitFor(() -> d.dialog() != null && d.dialog().findViewById(R.id.driver_name) != null, 5000));
            Map<String, Object> driver = d.server.store().row("drivers", "iDriverId", String.valueOf(lastTrip(d, u).get("iDriverId")));
            assertEquals(driver.get("vName"), ((TextView) d.dialog().findViewById(R.id.driver_name)).getText().toString());
            assertEquals(driver.get("vLicencePlate"), ((TextView) d.dialog().findViewById(R.id.number_plate_txt)).getText().toString());
            assertEquals(driver.get("vMake") + " - " + driver.get("vModel"), ((TextView) d.dialog().findViewById(R.id.driver_car_info)).getText().toString());
            d.dialog().findViewById(R.id.closeBtn).performClick();
            assertTrue(d.waitFor(() -> d.current() instanceof MainActivity, 5000));
            // The ride map follows the delivery: the driver is coming, then arrives, drives and ends it.
            assertTrue(d.describe(), d.waitFor(() -> "Tài xế đang đến".equals(text(d, "driverStatusTxt")), 5000));
            assertTrue(d.shownTexts().contains(driver.get("vLicencePlate")));
            TripApi.driverStep(d.server, "arrived");
            assertTrue(d.waitFor(() -> "Tài xế đã đến".equals(text(d, "driverStatusTxt")), 5000));
            TripApi.driverStep(d.server, "start");
            assertTrue(d.waitFor(() -> "Đang trong chuyến đi".equals(text(d, "driverStatusTxt")), 5000));
            TripApi.driverStep(d.server, "end");
            assertTrue(d.waitFor(() -> d.dialog() != null && d.shownTexts().contains(d.app.getString(R.string.title_delivery_success)), 8000));
            d.dialog().findViewById(R.id.closeBtn).performClick();
            assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof RatingActivity, 8000));
        } finally {
            setDeliveryDriversBusy(d, false);
        }
    }

    @Test
    public void codAsksForIdentityPhotosThenAcceptsTheAmount() throws IOException {
        User u = signIn(d, "0931000008", "Vy");
        open(d);
        startReceiver(d);
        pickPlace(d, "Chợ Bến Thành");
        d.tap("edtCOD"); // not verified yet: the identity screen opens instead
        assertTrue(d.current() instanceof UserVerificationActivity);
        for (int slot = 1; slot <= 3; slot++) {
            int before = d.server.store().table("id_photos").size();
            if (slot == 2) { // the phone turns with the source dialog open: the pick still uploads the back side
                d.tap("actionHolder2");
                d.rotate();
                d.tap("from_gallery_layout");
                d.pickPhoto(400, 300);
            } else {
                pickPhoto(d, "actionHolder" + slot, 400, 300);
            }
            assertTrue(d.describe(), d.waitFor(() -> d.server.store().table("id_photos").size() == before + 1, 5000));
        }
        assertEquals("Yes", u.extra("eCodVerified"));
        assertTrue(d.waitFor(() -> text(d, "docActionDesc3").equals("Sửa"), 3000)); // the slots show their photos
        d.back();
        assertTrue(d.current() instanceof DeliveryActivity);

        d.tap("edtCOD");
        assertTrue(d.view("edtCOD").isFocusable());
        d.type("edtCOD", "12345678901"); // past an int: capped, as any amount over the limit
        assertEquals("500,000", text(d, "edtCOD"));
        d.type("edtCOD", "150000");
        assertEquals("Tiền thu hộ còn lại: 350,000", text(d, "codNoteText"));
        fillReceiver(d, "Hoa", "0912345678");
        assertTrue(d.waitFor(() -> ((DeliveryActivity) d.current()).receivers.get(0).getCod() == 150000, 3000));
    }
}
