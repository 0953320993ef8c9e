/*
 * Exercises the tow-truck vehicle screens on a simulated device. A new user with no vehicles is
 * sent to the add form, fills it through picker dialogs, saves, and then picks the saved vehicle
 * for a booking. The helpers build on one another: openEmptyForm dismisses the no-vehicle dialog
 * and opens the form, openAddForm then chooses make, model and year, and submit taps save. The
 * server's stored rows are read back to check what was saved and which vehicle id reaches the
 * booking screen.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.goviet.passenger.R;
import com.ui.MaterialRippleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import backend.BackendServer;
import backend.Json;
import backend.OtherApi;
import backend.User;
import host.Device;

/** The tow truck from the home launcher: my vehicles, adding one (make, model, year, colour, photo), picking it. */
@RunWith(RobolectricTestRunner.class)
public class TowTruckJobsTest {

    /**
     * Taps the row showing the given text in the list of the dialog that is open at that moment.
     */
    private static void choose(Device d, String text) {
        OtherScreensHelp.tapRow(d, listIdOf(d), text);
    }

    private static String listIdOf(Device d) {
        ((AlertDialog) d.dialog()).getListView().setId(R.id.item_list);
        return "item_list";
    }

    private static void openEmptyForm(Device d) {
        d.tap("button_truck");
        // A new user has no vehicles, so the select screen opens with a dialog saying so; the wait
        // needs both the screen and that dialog.
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof TowTruckSelectVehicleActivity && d.dialog() != null, 5000));
        assertTrue(d.shownTexts().contains("Bạn chưa có xe nào. Hãy thêm xe của bạn."));
        d.tapDialogButton("Đồng ý");
        d.tap("addVehicleTxtView");
        // The form counts as ready only once no dialog is showing on it.
        assertTrue(d.waitFor(() -> d.current() instanceof TowTruckAddVehicleActivity && d.dialog() == null, 5000));
    }

    private static void openAddForm(Device d) {
        openEmptyForm(d);
        // Make is chosen before model because the model list follows the chosen make; the year
        // comes last.
        d.tap("makeSelectBox");
        choose(d, "Toyota");
        d.tap("modelSelectBox");
        choose(d, "Innova");
        d.tap("yearSelectBox");
        choose(d, "2020");
    }

    private static void submit(Device d) {
        ((MaterialRippleLayout) d.view("btn_type2")).getChildView().performClick();
        d.settle();
    }

    @Test
    public void userAddsAVehicleWithAPhotoAndPicksItForTheTruck() throws IOException {
        Device d = Device.start();
        // Camera permission is granted up front, so tapping the photo box is not held up by a
        // permission request.
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA);
        User u = OtherScreensHelp.homeOf(d, "0912000401");
        openAddForm(d);
        d.type("colorEditBox", "Trắng");

        d.tap("camImgVIew");
        d.tap("galleryIconImgView");
        Activity form = d.current();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // The gallery choice starts an activity for a result with request code 2, and the test
        // answers that request itself.
        assertEquals(2, pick.requestCode);
        File photo = new File(d.app.getCacheDir(), "xe.png");
        // Copies a bundled drawable into the cache so there is a real file to hand back as the
        // picked image.
        try (InputStream in = d.app.getResources().openRawResource(R.drawable.drawable_sos);
             FileOutputStream out = new FileOutputStream(photo)) {
            in.transferTo(out);
        }
        ImageView photoBox = (ImageView) d.view("camImgVIew");
        // The old drawable is kept so the wait below passes only once the image has actually
        // changed.
        Drawable before = photoBox.getDrawable();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(d.waitFor(() -> photoBox.getDrawable() != null && photoBox.getDrawable() != before, 5000));

        submit(d);
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof TowTruckSelectVehicleActivity
                && d.shownTexts().contains("Toyota Innova"), 5000));
        // A saved vehicle shows a title of make and model and a line of make, year and colour.
        assertTrue(d.shownTexts().contains("Toyota - 2020 - Trắng"));
        assertEquals(u.id, d.server.store().row("user_vehicles", "vTitle", "Toyota Innova").get("iUserId"));

        RecyclerView list = (RecyclerView) d.view("vehiclesListRecyclerView");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof MainActivity, 5000));
        Intent booking = d.current().getIntent();
        // The booking screen must receive the stored vehicle's id and the tow-truck car type as
        // extras.
        assertEquals(d.server.store().row("user_vehicles", "iUserId", u.id).get("iUserVehicleId"), booking.getStringExtra("iUserVehicleId"));
        assertEquals("gotruck", booking.getStringExtra("cartype"));
    }

    @Test
    public void aFormWithoutColourIsRefusedAndRowActionsAsk() {
        Device d = Device.start();
        OtherScreensHelp.homeOf(d, "0912000402");
        openAddForm(d);
        // Saving without a colour shows the required-field message and keeps the form open.
        submit(d);
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Vui lòng nhập thông tin này."), 5000));
        d.tapDialogButton("Đồng ý");
        assertTrue(d.current() instanceof TowTruckAddVehicleActivity);

        d.type("colorEditBox", "Đen");
        submit(d);
        assertTrue(d.waitFor(() -> d.current() instanceof TowTruckSelectVehicleActivity && d.shownTexts().contains("Toyota Innova"), 5000));
        RecyclerView list = (RecyclerView) d.view("vehiclesListRecyclerView");
        // Only the row's delete icon is clicked; the test checks the confirmation and its two
        // answers and taps neither.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteImgView).performClick();
        d.settle();
        assertTrue(d.describe(), d.shownTexts().contains("Bạn có chắc muốn xóa xe này?"));
        assertTrue(d.shownTexts().contains("Có"));
        assertTrue(d.shownTexts().contains("Không"));
    }

    /** A catalogue without makes: the model field has nothing to offer, and the form stays. */
    @Test
    public void theModelFieldWaitsForAMake() {
        Device d = Device.start();
        OtherScreensHelp.homeOf(d, "0912000403");
        // Replaces the vehicle-details route with a catalogue that has no makes and one year;
        // finally registers the normal routes again, so only the form's opening sees the empty
        // catalogue.
        d.server.register("/getUserVehicleDetails", r -> BackendServer.ok(Json.obj("carlist", List.of(), "year", List.of("2020"))));
        try {
            openEmptyForm(d);
        } finally {
            OtherApi.register(d.server);
        }
        d.tap("modelSelectBox");
        assertTrue(d.current() instanceof TowTruckAddVehicleActivity);
        // With no make to offer, tapping model opens no dialog and the form stays in place.
        assertNull(d.dialog());
    }
}
