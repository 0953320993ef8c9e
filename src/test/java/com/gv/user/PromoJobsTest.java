/*
 * Tests for the promo screens, run against the fake server's store. The promo list opens as the
 * booking panel opens it, and choosing a code, from the list or from a detail screen, finishes it
 * with result code 1112 plus the code and its car type ids. PromoApi's refusal and discount are
 * then checked directly for each rule. Two more tests reach the wallet's points history and the
 * promotions list from the wallet screens. row scans a RecyclerView item by item until one row's
 * title matches.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.goviet.passenger.R;

import backend.PromoApi;
import backend.User;
import host.Device;

/** Promo list, promo detail, promotion wallet history, promotions list. */
@RunWith(RobolectricTestRunner.class)
public class PromoJobsTest {

    /** The list row whose title is that text, scrolled into view. */
    static View row(Device d, String listId, String titleId, String title) {
        RecyclerView list = (RecyclerView) d.view(listId);
        // The view id is looked up by its resource name at run time, so callers pass names such as
        // "title_text_view".
        int titleView = d.app.getResources().getIdentifier(titleId, "id", d.app.getPackageName());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Running the looper for 100 ms lets the scrolled-to item be laid out. Until then
            // findViewHolderForAdapterPosition returns null, and the index is skipped.
            d.run(100);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView text = holder == null ? null : holder.itemView.findViewById(titleView);
            // contentEquals compares with the TextView's CharSequence directly, so spans don't
            // matter.
            if (text != null && title.contentEquals(text.getText())) return holder.itemView;
        }
        throw new AssertionError("No row " + title + " on " + d.describe());
    }

    /** The promo list as the booking panel opens it: the applied code and the route in metres. */
    private static Activity openPromoList(Device d, String phone) {
        User u = d.server.store().signIn(phone);
        d.storeSession(u);
        // An empty vCouponCode means no code is applied yet, and the distance is 3000 m, above the
        // 2 km floor refused at 1.5 in the rules test.
        Intent intent = new Intent(d.app, PromoListActivity.class).putExtra("vCouponCode", "").putExtra("distance", "3000");
        Activity list = d.launch(intent);
        // content_view becomes visible once the list has loaded, and the rows are read only after
        // that.
        assertTrue(d.waitFor(() -> d.view("content_view").getVisibility() == View.VISIBLE, 5000));
        return list;
    }

    @Test
    public void userChoosesAPromoCodeFromTheList() {
        Device d = Device.start();
        Activity list = openPromoList(d, "0932000001");
        assertEquals("Có 5 mã khuyến mãi", ((TextView) d.view("total_promo_text")).getText().toString());

        View expired = row(d, "recycler_view", "title_text_view", "Tết 2020: giảm 50.000đ");
        // An expired code gets no radio button, so it cannot be chosen from the list.
        assertEquals(View.GONE, expired.findViewById(R.id.radio_button).getVisibility());
        assertEquals("Đã hết hạn", ((TextView) expired.findViewById(R.id.description_text_view)).getText().toString());

        row(d, "recycler_view", "title_text_view", "Giảm 10.000đ cho chuyến xe máy từ 2 km").findViewById(R.id.radio_button).performClick();
        d.tap("use_coupon_button");
        assertTrue(list.isFinishing());
        assertEquals(1112, shadowOf(list).getResultCode());
        assertEquals("XEMAY10K", shadowOf(list).getResultIntent().getStringExtra("vCouponCode"));
        // carTypeIds tells the caller which vehicle types the code fits: "3" here.
        assertEquals("3", shadowOf(list).getResultIntent().getStringExtra("carTypeIds"));
    }

    @Test
    public void userUsesACouponFromItsDetail() {
        Device d = Device.start();
        Activity list = openPromoList(d, "0932000002");

        row(d, "recycler_view", "title_text_view", "Tết 2020: giảm 50.000đ").performClick();
        d.settle();
        assertTrue(d.current() instanceof PromoDetailActivity);
        // The detail of an expired code hides its use button.
        assertEquals(View.GONE, d.view("use_coupon_button").getVisibility());
        d.tap("go_back_button");

        row(d, "recycler_view", "title_text_view", "Giảm 20% tối đa 30.000đ cho xe 4 chỗ và 7 chỗ").performClick();
        d.settle();
        assertTrue(d.current() instanceof PromoDetailActivity);
        d.tap("use_coupon_button");
        // From the detail screen the list finishes after a delay, so the test waits for it.
        assertTrue(d.waitFor(list::isFinishing, 3000));
        assertEquals(1112, shadowOf(list).getResultCode());
        assertEquals("CHAOBAN", shadowOf(list).getResultIntent().getStringExtra("vCouponCode"));
        // Several car types come back comma-separated.
        assertEquals("1,2", shadowOf(list).getResultIntent().getStringExtra("carTypeIds"));
    }

    /** The rules a code's discount on a fare rests on (what estimateFareNew/estimateFareShip apply). */
    @Test
    public void aCodeAppliesOnlyWithinItsRules() {
        Device d = Device.start();
        User u = d.server.store().signIn("0932000003");
        backend.Store store = d.server.store();
        // refusal returns a label key for the first rule broken. Its arguments are the code, the
        // vehicle type id and the distance in km.
        assertEquals("LBL_PROMO_INVALIED", PromoApi.refusal(store, u, "KHONGCO", "1", 5));
        assertEquals("LBL_PROMO_INVALIED", PromoApi.refusal(store, u, "LANVIP", "1", 5));
        assertEquals("LBL_PROMO_EXPIRED", PromoApi.refusal(store, u, "TET2020", "1", 5));
        assertEquals("LBL_PROMO_NOT_FOR_VEHICLE", PromoApi.refusal(store, u, "CHAOBAN", "3", 5));
        // 1.5 km is under this code's minimum distance.
        assertEquals("LBL_PROMO_MIN_DISTANCE", PromoApi.refusal(store, u, "XEMAY10K", "3", 1.5));
        // A refused code gives no discount at all, not zero.
        assertNull(PromoApi.discount(store, u, "XEMAY10K", "3", 30000, 1.5));

        // A lowercase code is accepted. 20% of 50,000 is 10,000.
        assertEquals(Long.valueOf(10000), PromoApi.discount(store, u, "chaoban", "1", 50000, 5));
        // 20% of 400,000 would be 80,000, so the 30,000 cap applies.
        assertEquals(Long.valueOf(30000), PromoApi.discount(store, u, "CHAOBAN", "2", 400000, 5));
        // The fixed 10,000 off is cut to the 8,000 fare, so the discount never exceeds the fare.
        assertEquals(Long.valueOf(8000), PromoApi.discount(store, u, "XEMAY10K", "3", 8000, 4));
        // Three redemptions use the code up for this user.
        for (int i = 0; i < 3; i++) PromoApi.redeem(store, u, "CHAOBAN");
        assertEquals("LBL_PROMO_USED", PromoApi.refusal(store, u, "CHAOBAN", "1", 5));
    }

    @Test
    public void userSeesPromotionWalletHistoryAndPoints() {
        Device d = Device.start();
        User u = d.server.store().signIn("0932000004");
        // The points total is read from the user_accumlate extra and shown as "35 điểm".
        u.extras.put("user_accumlate", "35");
        WalletJobsTest.walletUser(d, u.phone, false);
        d.tap("pointHolder");
        assertTrue(d.waitFor(() -> d.current() instanceof PromoHistoryActivity && d.shownTexts().contains("Quà sinh nhật"), 5000));
        // The available balance comes from the wallet figures in the store.
        assertEquals("20000", ((TextView) d.view("availableWallet")).getText().toString());
        assertEquals("35 điểm", ((TextView) d.view("totalPoints")).getText().toString());
        assertTrue(d.shownTexts().contains("Điểm khuyến mãi chỉ dùng để thanh toán chuyến đi."));
    }

    @Test
    public void userSeesThePromotionsList() {
        Device d = Device.start();
        User u = d.server.store().signIn("0932000005");
        // One redemption marks the code as in use on the promotions list, with its expiry date
        // shown.
        PromoApi.redeem(d.server.store(), u, "CHAOBAN");
        WalletJobsTest.walletUser(d, u.phone, false);
        WalletJobsTest.openAccountMenu(d, "Ưu đãi");
        assertTrue(d.waitFor(() -> d.current() instanceof PromotionsActivity && d.shownTexts().contains("Đang dùng"), 5000));
        View used = row(d, "rvPromotions", "title", "Giảm 20% tối đa 30.000đ cho xe 4 chỗ và 7 chỗ");
        assertEquals("31-12-2099", ((TextView) used.findViewById(R.id.expiredTime)).getText().toString());
        assertEquals("Đang dùng", ((TextView) used.findViewById(R.id.usedStatus)).getText().toString());
        View other = row(d, "rvPromotions", "title", "Giảm 10.000đ cho chuyến xe máy từ 2 km");
        assertEquals("Chưa dùng", ((TextView) other.findViewById(R.id.usedStatus)).getText().toString());
        // An unused code hides its date line.
        assertEquals(View.GONE, other.findViewById(R.id.dateHolder).getVisibility());
    }
}
