/*
 * Helpers shared by the home tests: start a session as a returning user and wait for Home, then
 * find things on the current screen by text, by view type or by fragment type. The lookups read
 * d.current() and d.dialog(), so they act on whatever screen the device shows at the time of the
 * call. tapText settles the device after the tap, so the next assertion sees its result.
 */
package com.gv.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import backend.User;
import host.Device;

/** A returning user signed in on the phone, started from the launcher up to Home. */
public final class HomeSession {
    private HomeSession() {
    }

    public static Device openHome(String phone) {
        // Starts a fresh device on each call.
        return openHome(Device.start(), phone);
    }

    public static Device openHome(Device d, String phone) {
        // Sets registered and a name before the session is stored and the launcher starts, so both
        // are already in place when the launcher runs.
        User u = d.server.store().signIn(phone);
        u.registered = true;
        u.name = "Lan";
        d.storeSession(u);
        d.launch(LauncherActivity.class);
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof HomeActivity, 5000));
        return d;
    }

    public static User user(Device d, String phone) {
        return d.server.store().userByPhone(phone);
    }

    /** Taps the shown text as a finger would: the nearest view that takes the tap, or the list row. */
    public static void tapText(Device d, String text) {
        View view = null;
        // An open dialog is searched first, then the current activity's window.
        if (d.dialog() != null) view = findText(d.dialog().getWindow().getDecorView(), text);
        if (view == null) view = findText(d.current().getWindow().getDecorView(), text);
        assertNotNull("No \"" + text + "\" on " + d.describe(), view);
        // Walks up from the matched view. A row inside an AdapterView is clicked through the list
        // so item listeners fire; otherwise the first ancestor whose performClick returns true
        // takes the tap.
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                break;
            }
            if (at.performClick()) break;
        }
        d.settle();
    }

    /**
     * Depth-first search that skips any view not shown, so hidden copies of the text never match,
     * and compares the whole text exactly.
     */
    static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The first view of that type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, with the given view itself checked first. Returns null when nothing
        // matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown fragment of that type on the current screen, looked for through the nested ones. */
    public static <T extends Fragment> T fragment(Device d, Class<T> type) {
        return find(((FragmentActivity) d.current()).getSupportFragmentManager(), type);
    }

    /**
     * Takes only visible fragments, checking each one before its children, and looks into the
     * child managers of added fragments only.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
