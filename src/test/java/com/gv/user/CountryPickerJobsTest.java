package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.goviet.passenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** The country picker: the sign-in phone field's prefix opens the country list from the server; a pick is kept. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerJobsTest {

    private static View row(Device d, String country) {
        RecyclerView list = (RecyclerView) d.view("item_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (OtherScreensHelp.shows(list.getChildAt(i), country)) return list.getChildAt(i);
        }
        throw new AssertionError("No " + country + " on " + d.describe());
    }

    @Test
    public void userPicksTheCountryOfThePhoneNumber() {
        Device d = Device.start();
        d.launch(LauncherActivity.class);
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof EntryActivity, 8000));
        TextInputLayout phoneField = (TextInputLayout) d.view("inputPhoneNumber");

        phoneField.getPrefixTextView().performClick();
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains("Campuchia"), 5000));
        assertTrue(d.shownTexts().contains("Chọn quốc gia"));
        assertEquals(View.VISIBLE, row(d, "Việt Nam").findViewById(R.id.check_mark_image).getVisibility());
        row(d, "Campuchia").performClick();
        assertTrue(d.waitFor(() -> d.dialog() == null, 5000));
        assertEquals("KH", String.valueOf(phoneField.getHelperText()));

        phoneField.getPrefixTextView().performClick();
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Campuchia"), 5000));
        assertEquals(View.VISIBLE, row(d, "Campuchia").findViewById(R.id.check_mark_image).getVisibility());
        assertEquals(View.GONE, row(d, "Việt Nam").findViewById(R.id.check_mark_image).getVisibility());

        // Turned with the list open, the system recreates the screen and the sheet; a pick still reaches the field.
        d.rotate();
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains("Lào"), 5000));
        row(d, "Lào").performClick();
        assertTrue(d.waitFor(() -> d.dialog() == null, 5000));
        assertEquals("LA", String.valueOf(((TextInputLayout) d.view("inputPhoneNumber")).getHelperText()));
    }
}
