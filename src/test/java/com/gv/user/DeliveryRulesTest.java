/*
 * Checks the delivery screen's limits and refusals: five receivers at most, a required phone, an
 * area without deliveries, a cancelled request, a request timeout and a failed identity upload.
 * Each test gets its own device, signs in with its own phone through DeliverySteps and opens the
 * delivery screen from Home. Every screen is finished after each test, and any test that requests
 * a driver sets the delivery drivers free again in a finally block.
 */
package com.gv.user;

import static com.gv.user.DeliverySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.goviet.passenger.R;
import com.ui.LabeledTextInputLayout;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.locale.LocaleStrings;
import backend.User;
import host.Device;

/** The limits and refusals the delivery jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryRulesTest {
    private final Device d = Device.start();

    @After
    public void closeTheApp() {
        close(d);
    }


    @Test
    public void aSixthReceiverCannotBeAdded() {
        signIn(d, "0932000001", "Lan");
        open(d);
        String[] places = {"Chợ Bến Thành", "Dinh Độc Lập", "Nhà thờ Đức Bà", "Bưu điện Thành phố", "Tòa nhà Bitexco"};
        for (int i = 0; i < places.length; i++) {
            // The first receiver fills the empty first row, so the add button is checked only from
            // the second on.
            assertEquals(View.VISIBLE, i == 0 ? View.VISIBLE : d.view("option_add_receiver").getVisibility());
            addReceiver(d, places[i], "Khách" + i, "091234567" + i);
        }
        assertEquals(5, ((DeliveryActivity) d.current()).receivers.size());
        // With five receivers the add button is hidden.
        assertEquals(View.GONE, d.view("option_add_receiver").getVisibility());
    }

    @Test
    public void aReceiverWithoutPhoneIsRefused() {
        signIn(d, "0932000002", "Lan");
        open(d);
        startReceiver(d);
        pickPlace(d, "Chợ Bến Thành");
        d.type("edtName", "Hoa");
        // Category and weight are filled, the phone is left out.
        d.tapRow("category_chip_group", 0);
        d.tap("selectWeight");
        d.tapRow("item_list", 2);
        d.tap("btnContinue");
        assertTrue(d.view("btnContinue").isShown()); // the form stays open
        // Only the phone shows the required-field text from the locale strings; the name has no
        // error.
        assertEquals(LocaleStrings.getInstance().fieldRequiredError, String.valueOf(((LabeledTextInputLayout) d.view("edtPhone")).getError()));
        assertEquals(null, ((LabeledTextInputLayout) d.view("edtName")).getError());
        // The first receiver's phone stays empty.
        assertEquals("", ((DeliveryActivity) d.current()).receivers.get(0).getPhone());
    }

    @Test
    public void outsideTheDeliveryAreaTheScreenSaysSorryAndCloses() {
        // Set before opening, so the sender's place is looked up outside the delivery area.
        d.setLocation(10.0340, 105.7870); // Cần Thơ: rides, but no deliveries
        signIn(d, "0932000003", "Lan");
        open(d);
        // The sorry text is the server's label for areas not allowed.
        assertTrue(d.waitFor(() -> d.dialog() != null && d.shownTexts().contains(d.server.store().label("LBL_STATE_NOT_ALLOW")), 5000));
        d.tapRow("rv_receivers", 0); // editing is locked
        assertTrue(d.current() instanceof DeliveryActivity);
        // OK closes the delivery screen and returns to Home.
        d.tapDialogButton(d.app.getString(R.string.text_ok));
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 3000));
    }

    @Test
    public void aCancelledRequestOffersNoMoreDrivers() {
        User u = signIn(d, "0932000005", "Lan");
        u.extras.put("DRIVER_REQUEST_METHOD", "Time"); // one driver every 20 s
        open(d);
        addReceiver(d, "Chợ Bến Thành", "Hoa", "0912345678");
        try {
            request(d, true);
            assertTrue(d.waitFor(() -> d.shownTexts().contains(d.app.getString(R.string.message_drivers_busy)), 5000));
            d.tapDialogButton(d.app.getString(R.string.text_keep_waiting));
            d.tap("back_card_view");
            d.tapDialogButton(d.app.getString(R.string.text_yes));
            // The server has the trip cancelled.
            assertTrue(d.waitFor(() -> "Cancelled".equals(lastTrip(d, u).get("vTripStatus")), 5000));
            // Runs longer than the interval between drivers.
            d.run(30000);
            assertTrue(d.current() instanceof DeliveryActivity);
            // No driver was added to the trip after the cancel.
            assertEquals(1, ((List<?>) lastTrip(d, u).get("driverIds")).size());
        } finally {
            setDeliveryDriversBusy(d, false);
        }
    }

    @Test
    public void aRequestNobodyTakesEndsAfterTheTimeoutWithoutTheFindingScreen() {
        // The request gives up after 30 s; removed in finally whatever the outcome.
        d.server.store().labels().put("CAB_REQUESTING_TIMEOUT_IN_SECONDS", "30");
        try {
            signIn(d, "0932000006", "Lan");
            open(d);
            addReceiver(d, "Chợ Bến Thành", "Hoa", "0912345678");
            request(d, true);
            // One second past the timeout.
            d.run(31000);
            assertTrue(d.shownTexts().contains(d.app.getString(R.string.message_no_drivers)));
            // The finding-driver screen is gone once the request times out.
            assertEquals(null, ((DeliveryActivity) d.current()).getSupportFragmentManager().findFragmentByTag("finding_driver_fragment"));
            assertEquals(d.app.getString(R.string.title_try_again), text(d, "btn_request"));
        } finally {
            d.server.store().labels().remove("CAB_REQUESTING_TIMEOUT_IN_SECONDS");
            setDeliveryDriversBusy(d, false);
        }
    }

    @Test
    public void aFailedUploadRecordsNothingAndShowsTheError() throws IOException {
        User u = signIn(d, "0932000004", "Lan");
        open(d);
        startReceiver(d);
        pickPlace(d, "Chợ Bến Thành");
        d.tap("edtCOD");
        assertTrue(d.current() instanceof UserVerificationActivity);

        pickPhoto(d, "actionHolder1", 200, 200); // too small: never sent
        // The image is refused on the phone with the minimum-resolution label.
        assertTrue(d.waitFor(() -> d.shownTexts().contains(d.server.store().label("LBL_MIN_RES_IMAGE")), 3000));
        d.tapDialogButton(d.server.store().label("LBL_BTN_OK_TXT"));

        d.server.store().signIn(u.phone); // signed in on another phone: this session has ended
        pickPhoto(d, "actionHolder1", 400, 300);
        // The upload fails and the try-again label is shown.
        assertTrue(d.waitFor(() -> d.shownTexts().contains(d.server.store().label("LBL_TRY_AGAIN_TXT")), 5000));
        // No photo row was stored for this user.
        assertEquals(0, d.server.store().table("id_photos").stream().filter(p -> u.id.equals(p.get("iUserId"))).count());
        // The slot still offers to add a photo.
        assertEquals(d.app.getString(R.string.delivery_add_photo), ((TextView) d.view("docActionDesc1")).getText().toString());
    }
}
