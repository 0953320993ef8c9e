/*
 * Robolectric tests for the wallet: balances, transaction history, and top-ups by card link and by
 * MoMo. `walletUser` seeds three ledger rows for a user (main credit 100000, main debit 20000,
 * promotion credit 20000, so 80000 main and 20000 promotion). It can also add a saved card, then
 * stores the session and waits for Home. `openAccountMenu` and `openWallet` navigate to the wallet
 * screen. `topUps` counts the user's unpaid top-up rows for one gateway, which lets each test
 * check what the back end recorded.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.Json;
import backend.User;
import host.Device;
import vn.momo.momo_partner.AppMoMoLib;

/** Wallet balances and history, top-up by card link and by MoMo (both stay unpaid). */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /** A signed-in user with a main wallet of 80 000 and a promotion wallet of 20 000, on Home. */
    static User walletUser(Device d, String phone, boolean withCard) {
        // Each test passes its own phone number, so ledger rows and top-ups from different tests
        // never match the same user id.
        User u = d.server.store().signIn(phone);
        u.registered = true;
        u.name = "Hoa";
        List<Map<String, Object>> ledger = d.server.store().table("wallet_transactions");
        ledger.add(Json.obj("iUserId", u.id, "eWallet", "Main", "eType", "Credit", "iBalance", "100000",
                "tDescription", "Nạp tiền vào ví", "dDateOrig", "2024-05-01 08:00:00"));
        ledger.add(Json.obj("iUserId", u.id, "eWallet", "Main", "eType", "Debit", "iBalance", "20000",
                "tDescription", "Thanh toán chuyến đi", "dDateOrig", "2024-05-02 09:30:00"));
        ledger.add(Json.obj("iUserId", u.id, "eWallet", "Promotion", "eType", "Credit", "iBalance", "20000",
                "tDescription", "Quà sinh nhật", "dDateOrig", "2024-05-03 10:00:00"));
        if (withCard) {
            // A stored card row gives the card-link path a customer to charge; without it the app
            // offers to add a card instead.
            d.server.store().table("cards").add(Json.obj("iUserId", u.id, "vStripeCusId", "cus_" + u.id, "vCreditCard", "XXXX 1111"));
        }
        // The session is stored before launch, so the launcher goes straight to Home.
        d.storeSession(u);
        d.launch(LauncherActivity.class);
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
        return u;
    }

    /** Opens the account tab and taps the menu entry that shows that title. */
    static void openAccountMenu(Device d, String title) {
        d.tap("navigation_account");
        ListView menu = (ListView) d.view("menuListView");
        // Builds each row with a null convert view so entries that are off screen can be searched
        // too, then clicks the first matching position, using the position as the id.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (shows(menu.getAdapter().getView(i, null, menu), title)) {
                menu.performItemClick(null, i, i);
                // Lets the click's screen change complete before the caller looks at
                // `d.current()`.
                d.settle();
                return;
            }
        }
        // Reached only when no row contains a text view with exactly that title.
        throw new AssertionError("No menu entry " + title);
    }

    private static boolean shows(View view, String text) {
        // Exact match on the text of any `TextView`, buttons and edit fields included; other
        // groups are searched depth-first.
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static MyWalletActivity openWallet(Device d) {
        openAccountMenu(d, "Ví của tôi");
        // Waits until the balance field is filled, not only until the wallet screen is on top.
        assertTrue(d.waitFor(() -> d.current() instanceof MyWalletActivity
                && ((TextView) d.view("walletamountTxt")).length() > 0, 5000));
        return (MyWalletActivity) d.current();
    }

    private static long topUps(Device d, User u, String gateway) {
        // A row counts only if user id, gateway and the "Unpaid" status all match.
        return d.server.store().table("topups").stream()
                .filter(t -> u.id.equals(t.get("iUserId")) && gateway.equals(t.get("eGateway")) && "Unpaid".equals(t.get("eStatus")))
                .count();
    }

    @Test
    public void userSeesWalletBalancesAndHistory() {
        Device d = Device.start();
        walletUser(d, "0931000001", false);
        openWallet(d);
        // Main balance is 100000 credited minus 20000 debited, which gives 80000.
        assertEquals("80000", ((TextView) d.view("walletamountTxt")).getText().toString());
        assertEquals("20000", ((TextView) d.view("walletpromoamountTxt")).getText().toString());

        d.tap("viewTransactionsTxt");
        assertTrue(d.waitFor(() -> d.current() instanceof MyWalletHistoryActivity
                && d.shownTexts().contains("Thanh toán chuyến đi"), 5000));
        List<String> shown = d.shownTexts();
        // The history shows the newer debit above the older credit, and leaves out the promotion
        // wallet's entry.
        assertTrue(shown.indexOf("Thanh toán chuyến đi") < shown.indexOf("Nạp tiền vào ví"));
        assertFalse(shown.contains("Quà sinh nhật"));
    }

    @Test
    public void cardLinkTopUpReachesTheGatewayAndStaysUnpaid() {
        Device d = Device.start();
        User u = walletUser(d, "0931000002", true);
        MyWalletActivity wallet = openWallet(d);
        d.tap("addMoneybtn2");
        // The preset button fills the amount box with 100000.
        assertEquals("100000", ((TextView) d.view("rechargeBox")).getText().toString());
        // Clicks the card-link area's view directly.
        wallet.atmArea.performClick();

        assertTrue(d.waitFor(() -> d.current() instanceof PaymentActivity, 5000));
        String url = ((PaymentActivity) d.current()).paymentUrl;
        // The payment page must point at the fake server's checkout path with an order parameter.
        assertTrue(url, url.startsWith(d.server.url() + "gateway/checkout?order="));
        assertEquals(1, topUps(d, u, "Card link"));
        d.back();
        assertTrue(d.waitFor(() -> d.current() instanceof MyWalletActivity, 3000));
        // Leaving the payment page without paying leaves the balance unchanged at 80000.
        assertEquals("80000", ((TextView) d.view("walletamountTxt")).getText().toString());
    }

    @Test
    public void cardLinkTopUpWithoutACardOffersToAddOne() {
        Device d = Device.start();
        User u = walletUser(d, "0931000003", false);
        MyWalletActivity wallet = openWallet(d);
        d.type("rechargeBox", "50000");
        wallet.atmArea.performClick();
        // Without a stored card the app shows the no-card dialog instead of starting a payment.
        assertTrue(d.waitFor(() -> d.dialog() != null && d.shownTexts().contains("Bạn chưa thêm thẻ thanh toán nào."), 5000));

        d.tapDialogButton("Thêm thẻ");
        assertTrue(d.waitFor(() -> d.current() instanceof CardPaymentActivity, 3000));
        d.back();
        assertTrue(d.waitFor(() -> d.current() instanceof MyWalletActivity, 3000));
        // Returning from the add-card screen must not raise the could-not-get-information error.
        assertTrue(d.dialog() == null || !d.shownTexts().toString().contains("Không nhận được thông tin"));
        // No top-up row is created when there is no card.
        assertEquals(0, topUps(d, u, "Card link"));
    }

    @Test
    public void momoTopUpStaysUnpaid() {
        Device d = Device.start();
        User u = walletUser(d, "0931000004", false);
        MyWalletActivity wallet = openWallet(d);

        d.type("rechargeBox", "5000");
        wallet.momoArea.performClick();
        // 5000 is below the 10000 minimum, so the app rejects the amount before any payment
        // starts.
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Bạn phải nhập số tiền nạp ít nhất là 10000 đ"), 3000));
        d.tapDialogButton("Đồng ý");

        d.type("rechargeBox", "20000.5");
        wallet.momoArea.performClick();
        // A fractional amount, 20000.5, is expected to end with a message saying nothing was paid.
        assertTrue(d.waitFor(() -> d.shownTexts().toString().contains("nothing was paid"), 3000));
        d.tapDialogButton("Đồng ý");

        // Had the MoMo app issued a token (as the real wallet would), the back end still records no payment.
        Intent token = new Intent().putExtra("status", 0).putExtra("data", "token-1").putExtra("phonenumber", "0931000004");
        // Calls the result handler directly with the MoMo request code, RESULT_OK and a token
        // intent with status 0.
        wallet.onActivityResult(AppMoMoLib.getInstance().REQUEST_CODE_MOMO, android.app.Activity.RESULT_OK, token);
        assertTrue(d.waitFor(() -> d.shownTexts().toString().contains("Chưa thanh toán được qua ví MoMo"), 5000));
        // One unpaid MoMo top-up is recorded, and the user's ledger still holds only the 3 seeded
        // rows.
        assertEquals(1, topUps(d, u, "MoMo"));
        assertEquals(3, d.server.store().table("wallet_transactions").stream().filter(t -> u.id.equals(t.get("iUserId"))).count());
    }
}
