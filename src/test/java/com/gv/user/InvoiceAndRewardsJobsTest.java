/*
 * Covers the VAT invoice details form and the rewards screen. The invoice test first enters an
 * invalid tax code and email, checks the field errors and that nothing reached the server, then
 * saves valid data, opens the saved row and edits it, ending with one row for the user. The
 * rewards test gives the user a points balance before the session is set up, then checks the
 * invite code, the text handed to the share chooser and the points page. Both tests reach their
 * screens through WalletJobsTest helpers.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.User;
import host.Device;

/** VAT invoice info, rewards (points and the invite code). */
@RunWith(RobolectricTestRunner.class)
public class InvoiceAndRewardsJobsTest {

    /**
     * Fills all five fields, and only the tax code and email vary, so two saves differ only in
     * those values.
     */
    private static void fillInvoice(Device d, String taxCode, String email) {
        d.type("userName", "Trần Văn Bình");
        d.type("companyName", "Công ty Ánh Dương");
        d.type("companyAddress", "12 Nguyễn Huệ, Quận 1");
        d.type("taxID", taxCode);
        d.type("emailView", email);
    }

    /**
     * Reads the error shown under a TextInputLayout, which is null when there is none.
     */
    private static CharSequence error(Device d, String layoutId) {
        return ((TextInputLayout) d.view(layoutId)).getError();
    }

    @Test
    public void userAddsAndEditsInvoiceInfo() {
        Device d = Device.start();
        User u = WalletJobsTest.walletUser(d, "0933000001", false);
        WalletJobsTest.openAccountMenu(d, "Thông tin xuất hoá đơn");
        assertTrue(d.waitFor(() -> d.current() instanceof ListInvoiceActivity
                && d.shownTexts().contains("Bạn chưa có thông tin hóa đơn nào."), 5000));

        d.tap("btnAddInvoice");
        assertTrue(d.current() instanceof UpdateBillActivity);
        fillInvoice(d, "03123", "binh@anhduong");
        d.tap("btnSave");
        // Both values must be rejected: each layout shows its error, and no invoice row for this
        // user is stored.
        assertEquals("Mã số thuế không hợp lệ", error(d, "taxID").toString());
        assertEquals("Email không hợp lệ", error(d, "emailView").toString());
        assertTrue(d.server.store().table("invoice_infos").stream().noneMatch(i -> u.id.equals(i.get("iUserId"))));

        // A ten-digit code with a three-digit suffix and a full email address are accepted, and
        // the list comes back showing the company and tax code.
        fillInvoice(d, "0312345678-001", "binh@anhduong.vn");
        d.tap("btnSave");
        assertTrue(d.waitFor(() -> d.current() instanceof ListInvoiceActivity
                && d.shownTexts().contains("Công ty Ánh Dương"), 5000));
        assertTrue(d.shownTexts().contains("0312345678-001"));

        // Opening the saved row must load it back into the form. The edit then updates that row
        // instead of adding one, as the count of 1 at the end shows.
        PromoJobsTest.row(d, "rvInvoice", "tv_invoice_company", "Công ty Ánh Dương").performClick();
        d.settle();
        assertTrue(d.current() instanceof UpdateBillActivity);
        assertEquals("binh@anhduong.vn", ((TextInputLayout) d.view("emailView")).getEditText().getText().toString());
        d.type("companyName", "Công ty Ánh Dương Mới");
        d.tap("btnSave");
        assertTrue(d.waitFor(() -> d.current() instanceof ListInvoiceActivity
                && d.shownTexts().contains("Công ty Ánh Dương Mới"), 5000));
        assertEquals(1, d.server.store().table("invoice_infos").stream().filter(i -> u.id.equals(i.get("iUserId"))).count());
    }

    @Test
    public void userSeesPointsAndSharesTheInviteCode() {
        Device d = Device.start();
        User u = d.server.store().signIn("0933000002");
        // The points balance is an extra on the user, set before walletUser sets up the session
        // with the same phone.
        u.extras.put("user_accumlate", "75");
        WalletJobsTest.walletUser(d, u.phone, false);
        d.tap("button_invite_friend");
        assertTrue(d.waitFor(() -> d.current() instanceof InviteFriendsActivity, 3000));
        assertEquals(u.refCode, ((TextView) d.view("invitecodeTxt")).getText().toString());

        InviteFriendsActivity rewards = (InviteFriendsActivity) d.current();
        // The share button is wrapped in a ripple layout, so the click goes to its child view.
        android.view.View share = ((com.ui.MaterialRippleLayout) d.view("btn_type3")).getChildView();
        share.performClick();
        // The app starts a chooser, and the intent to share is inside its EXTRA_INTENT. Its text
        // is label, ". ", label, " : ", code, built from two server labels and the user's code.
        Intent chooser = shadowOf(rewards).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(d.server.store().label("SHARE_CONTENT") + ". " + d.server.store().label("MY_REFERAL_CODE") + " : " + u.refCode,
                sent.getStringExtra(Intent.EXTRA_TEXT));

        ((ViewPager) d.view("viewPager")).setCurrentItem(0);
        d.settle();
        assertEquals("75 điểm", ((TextView) d.view("tv_points")).getText().toString());
    }
}
