/*
 * Robolectric tests for the account tab, built on the `HomeSession` helpers that open Home for a
 * phone, find fragments and views, and tap by text. They cover the header (name, phone, wallet
 * totals, points, VIP crown) and editing the profile from it. They also cover every menu entry,
 * the in-app rating dialog used when the store review flow fails, and sign-out. `menu` scrolls the
 * list to an entry and taps its text, and `lastOpened` reads the newest intent sent outside the
 * app.
 */
package com.zalnevan;

import static com.gv.user.HomeSession.find;
import static com.gv.user.HomeSession.fragment;
import static com.gv.user.HomeSession.openHome;
import static com.gv.user.HomeSession.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.general.files.GeneralFunctions;
import com.gv.user.EmergencyContactActivity;
import com.gv.user.EntryActivity;
import com.gv.user.HelpActivity;
import com.gv.user.HomeActivity;
import com.gv.user.InviteFriendsActivity;
import com.gv.user.ListInvoiceActivity;
import com.gv.user.MyProfileActivity;
import com.gv.user.PromoHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.User;
import host.Device;

/** The account tab: its header and its menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void headerShowsProfileAndBalancesAndTheProfileCanBeEdited() {
        Device d = Device.start();
        User u = d.server.store().signIn("0933000101");
        u.lastName = "Trần";
        // The balances are the sums of the wallets' entries.
        for (String[] entry : new String[][]{{"Main", "100000"}, {"Promotion", "50000"}}) {
            // Main 100000 and promotion 50000; the header is expected to show the total, 150000,
            // next to the promotion amount, 50000.
            d.server.store().table("wallet_transactions").add(new java.util.LinkedHashMap<>(backend.Json.obj("iUserId", u.id,
                    "eWallet", entry[0], "eType", "Credit", "iBalance", entry[1], "dDateOrig", "2025-01-01 08:00:00")));
        }
        // The points value 120 must appear as "120 điểm", and vip "1" must make the crown visible.
        u.extras.put("user_accumlate", "120");
        u.extras.put("vip", "1");
        openHome(d, "0933000101");
        d.tap("navigation_account");
        assertTrue(d.describe(), d.shownTexts().containsAll(List.of("Lan Trần", "0933000101", "150000", "50000", "120 điểm")));
        assertEquals(View.VISIBLE, d.view("vipCrownHolder").getVisibility());

        // Clicking the account fragment's root view opens the profile screen, with
        // "isDriverAssigned" passed as the string "false".
        fragment(d, AccountFragment.class).getView().performClick();
        d.settle();
        assertTrue(d.current() instanceof MyProfileActivity);
        assertEquals("false", d.current().getIntent().getStringExtra("isDriverAssigned"));
        d.type("firstNameBox", "Mai");
        d.type("lastNameBox", "Lê");
        // Saving returns to Home; the server's user and the header must both carry the new name.
        d.tap("btn_save");
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 5000));
        assertEquals("Mai", u.name);
        assertTrue(d.describe(), d.shownTexts().contains("Mai Lê"));

        // The balance area opens the promotion history, and the profile JSON it is given already
        // contains the edited first name.
        d.tap("areaWalletbalnceHolder");
        assertTrue(d.current() instanceof PromoHistoryActivity);
        assertTrue(d.current().getIntent().getStringExtra("USER_PROFILE_JSON").contains("\"vName\":\"Mai\""));
    }

    @Test
    public void menuOpensItsScreensAndPages() {
        Device d = openHome("0933000201");
        d.tap("navigation_account");

        // Each in-app entry is followed by `back()` so the next lookup runs on the account menu
        // again.
        menu(d, "Thông tin xuất hoá đơn");
        assertTrue(d.current() instanceof ListInvoiceActivity);
        assertTrue(d.current().getIntent().getStringExtra("UserProfileJson").contains("0933000201"));
        d.back();
        menu(d, "Chuyến đi miễn phí");
        assertTrue(d.current() instanceof InviteFriendsActivity);
        d.back();
        menu(d, "Liên hệ khẩn cấp");
        assertTrue(d.current() instanceof EmergencyContactActivity);
        d.back();
        menu(d, "Hỗ trợ");
        assertTrue(d.current() instanceof HelpActivity);
        d.back();
        menu(d, "Điều khoản sử dụng");
        // The last two entries leave the app, so they are checked through the data of the last
        // outgoing intent.
        assertEquals("https://passenger.example/dieu-khoan", lastOpened(d).getDataString());
        menu(d, "Trở thành đối tác của ExampleRide");
        assertEquals("market://details?id=com.example.driver", lastOpened(d).getDataString());
    }

    @Test
    public void rateAppFallsBackToTheRatingDialogWhoseFeedbackIsSent() {
        Device d = openHome("0933000401");
        d.tap("navigation_account");
        menu(d, "Đánh giá ứng dụng");
        // Without the store the review flow fails: the app's own dialog shows, once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof RatingDialog && x.isShowing()).count());
        android.widget.RatingBar stars = find(d.dialog().getWindow().getDecorView(), android.widget.RatingBar.class);
        // Calls the bar's listener directly with 2 stars, marked as set by the user; the test then
        // expects a text field in the dialog.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 2, true);
        TextView feedback = find(d.dialog().getWindow().getDecorView(), android.widget.EditText.class);
        feedback.setText("Ứng dụng chậm khi tìm xe.");
        tapText(d, d.app.getString(com.goviet.passenger.R.string.rating_submit));
        // The feedback must reach the server as a contact query with the app-rating subject and
        // the typed message.
        assertTrue(d.waitFor(() -> d.server.store().table("contact_queries").stream()
                .anyMatch(q -> "Ứng dụng chậm khi tìm xe.".equals(q.get("tMessage")) && "[APP_RATING] Feedback".equals(q.get("vSubject"))), 5000));
    }

    @Test
    public void signOutClearsTheSessionAndReturnsToSignIn() {
        Device d = openHome("0933000501");
        d.tap("navigation_account");
        menu(d, "Đăng xuất");
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof EntryActivity, 5000));
        // After sign-out the stored member id is empty.
        assertTrue(new GeneralFunctions(d.app).getMemberId().isEmpty());
    }

    /** Scrolls the account menu to the entry with that title and taps it. */
    private static void menu(Device d, String title) {
        ListView list = (ListView) d.view("menuListView");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh and compares the first text view found in it against the
            // title, as an exact match.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = find(row, TextView.class);
            if (text != null && title.contentEquals(text.getText())) {
                // Scrolls the list so the row is laid out on screen before it is tapped by its
                // text.
                list.setSelection(i);
                d.settle();
                tapText(d, title);
                return;
            }
        }
        throw new AssertionError("No menu entry " + title);
    }

    private static Intent lastOpened(Device d) {
        // Newest intent sent outside the app; this throws if nothing has left the app yet.
        return d.outside.get(d.outside.size() - 1);
    }
}
