package com.gv.user;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import backend.User;
import host.Device;

/** What the tests of the other screens share: a signed-in user of their own, and taps on list rows. */
final class OtherScreensHelp {
    private OtherScreensHelp() {
    }

    /** A registered user of that phone, signed in on the device, on the Home screen. */
    static User homeOf(Device d, String phone) {
        User u = d.server.store().signIn(phone);
        u.registered = true;
        u.name = "Khách";
        d.storeSession(u);
        d.launch(LauncherActivity.class);
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
        return u;
    }

    /** Taps the row of an AdapterView (list, grid) that shows the text, scrolling the list to it. */
    static void tapRow(Device d, String listId, String text) {
        AdapterView<?> list = (AdapterView<?>) d.view(listId);
        for (int scrolled = 0; scrolled <= list.getCount(); scrolled++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (shows(row, text)) {
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    d.settle();
                    return;
                }
            }
            list.setSelection(scrolled);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("No row \"" + text + "\" in " + listId + " on " + d.describe());
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
