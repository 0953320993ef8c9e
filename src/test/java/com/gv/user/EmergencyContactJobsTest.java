/*
 * Checks emergency contacts opened from the account menu, picked from the phone's contacts. A test
 * content provider registered under the contacts authority answers a picked contact's URI with one
 * phone row chosen by the URI's last segment. pickContact taps Add, takes the pick intent the
 * screen started and hands back that URI as the picker's result. The second test stores four
 * contacts on the server before opening the screen, then checks the five-contact limit and the
 * refusal of a phone already listed.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Json;
import backend.User;
import host.Device;

/** Emergency contacts from the account menu, picked from the phone's contacts (at most five, each phone once). */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactJobsTest {

    /** The phone's contacts provider: phone rows content://com.android.contacts/data/phones/N. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Contact rows as name and phone; the index is the last segment of the picked URI.
         */
        static final String[][] ROWS = {{"Mẹ", "0903 111 222"}, {"Anh Hai", "+84 903 333 444"}, {"Chị Ba", "0903555666"}};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A segment that is not a number in range 0 to 2 throws.
            String[] row = ROWS[Integer.parseInt(uri.getLastPathSegment())];
            // Each query answers one mobile row, with the number and name taken from ROWS.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE});
            cursor.addRow(new Object[]{row[1], row[0], Phone.TYPE_MOBILE});
            return cursor;
        }

        /**
         * Every URI is reported as a single phone entry.
         */
        @Override public String getType(Uri uri) { return Phone.CONTENT_ITEM_TYPE; }
        /**
         * The screen only reads contacts, so writes change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Device deviceWithContacts() {
        Device d = Device.start();
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        return d;
    }

    /** Taps Add, and the user picks contact row N in the phone's contact picker. */
    private static void pickContact(Device d, int row) {
        d.tap("btn_type2");
        Activity screen = d.current();
        // The pick intent the screen started for a result, which must be ACTION_PICK.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the picker's result with the URI of row N under the phone content URI.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, String.valueOf(row))));
    }

    private static int shownContacts(Device d) {
        RecyclerView list = (RecyclerView) d.view("emeContactRecyclerView");
        // A hidden data container counts as no contacts, whatever the adapter holds.
        return d.view("dataContainer").getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    private static void openFromAccountMenu(Device d) {
        d.tap("navigation_account");
        OtherScreensHelp.tapRow(d, "menuListView", "Liên hệ khẩn cấp");
        // Waits for loading to finish before the test reads the list.
        assertTrue(d.waitFor(() -> d.current() instanceof EmergencyContactActivity
                && d.view("loading").getVisibility() == View.GONE, 5000));
    }

    @Test
    public void userAddsAndDeletesAnEmergencyContactFromTheAccountMenu() {
        Device d = deviceWithContacts();
        OtherScreensHelp.homeOf(d, "0912000101");
        openFromAccountMenu(d);
        assertEquals(View.VISIBLE, d.view("noContactArea").getVisibility());

        pickContact(d, 0);
        assertTrue(d.describe(), d.waitFor(() -> shownContacts(d) == 1, 5000));
        assertTrue(d.shownTexts().contains("Đã thêm liên hệ khẩn cấp."));
        d.tapDialogButton("Đồng ý");
        // The number is shown without its spaces: "0903 111 222" becomes "0903111222".
        assertTrue(d.shownTexts().contains("0903111222"));

        RecyclerView list = (RecyclerView) d.view("emeContactRecyclerView");
        // The first row's delete icon; the dialog that follows confirms.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.goviet.passenger.R.id.img_delete).performClick();
        d.tapDialogButton("Đồng ý");
        assertTrue(d.waitFor(() -> d.view("noContactArea").getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void aDuplicatePhoneAndASixthContactAreRefused() {
        Device d = deviceWithContacts();
        User u = OtherScreensHelp.homeOf(d, "0912000102");
        // Four contacts stored on the server directly, so the screen opens with four.
        for (int i = 1; i <= 4; i++) {
            d.server.store().table("emergency_contacts").add(new LinkedHashMap<>(Json.obj("iEmergencyId",
                    d.server.store().nextId("emergency_contacts"), "iUserId", u.id, "vName", "Bạn " + i, "vPhone", "090400000" + i)));
        }
        openFromAccountMenu(d);
        assertEquals(4, shownContacts(d));

        // Row 1 becomes the fifth contact.
        pickContact(d, 1);
        assertTrue(d.waitFor(() -> shownContacts(d) == 5, 5000));
        d.tapDialogButton("Đồng ý");
        // At five contacts Add is hidden.
        assertEquals(View.GONE, d.view("btn_type2").getVisibility());

        // A fifth contact hides Add; a sixth sent anyway (say, from another phone) is refused.
        ((EmergencyContactActivity) d.current()).addContact("Chị Ba", "0903555666");
        // The sixth is refused with the five-contact limit message.
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Bạn chỉ có thể thêm tối đa 5 liên hệ khẩn cấp."), 5000));
        d.tapDialogButton("Đồng ý");

        Map<String, Object> removed = d.server.store().row("emergency_contacts", "vPhone", "0904000001");
        // Removing one stored contact frees a slot for the reload to show Add again.
        d.server.store().table("emergency_contacts").remove(removed);
        ((EmergencyContactActivity) d.current()).loadContacts();
        assertTrue(d.waitFor(() -> d.view("btn_type2").getVisibility() == View.VISIBLE, 5000));
        pickContact(d, 1);
        // Row 1's phone is already listed, so picking it again is refused.
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Số điện thoại này đã có trong danh sách liên hệ khẩn cấp."), 5000));
        // The count stays at four after the refusal.
        assertEquals(4, shownContacts(d));
    }
}
