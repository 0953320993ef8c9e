/*
 * Drives the help screen end to end: a signed-in user opens it from the account menu, expands an
 * answer in one FAQ category, goes back, opens a category the test adds to the server's faq table,
 * and sends a question whose row is then checked in the server store. The two helpers find list
 * rows by their shown text. category scrolls the recycler first, because a RecyclerView binds only
 * the rows near its visible window, so a title further down has no child view until it is scrolled
 * to.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.goviet.passenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Json;
import backend.User;
import host.Device;

/** Help from the account menu: FAQ by category, answers, and a question sent to support. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    /**
     * Searches only the list's current child views, so a row that is not laid out fails with an
     * AssertionError naming the text instead of returning null.
     */
    private static View child(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (OtherScreensHelp.shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("No " + text);
    }

    /**
     * Scrolls one position at a time and idles the main looper so each scroll lays out new rows.
     * It stops once the title is shown or the adapter's count runs out, then returns the row's
     * title view, which the test clicks.
     */
    private static View category(Device d, String title) {
        RecyclerView list = (RecyclerView) d.view("helpCategoryList");
        for (int i = 0; !OtherScreensHelp.shows(list, title) && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        return child(list, title).findViewById(R.id.titleTxt);
    }

    @Test
    public void userReadsTheFaqAndSendsAQuestion() {
        Device d = Device.start();
        // Adds a category with a single question to the server's FAQ table before sign-in, so the
        // later check on that category reads data this test controls.
        d.server.store().table("faq").add(new LinkedHashMap<>(Json.obj("iUniqueId", "9", "vTitle", "Khác",
                "Questions", Collections.singletonList(Json.obj("iFaqId", "9", "vTitle", "Câu hỏi chưa có trả lời")))));
        User u = OtherScreensHelp.homeOf(d, "0912000701");
        d.tap("navigation_account");
        OtherScreensHelp.tapRow(d, "menuListView", "Hỗ trợ");
        // Waits until Help is current and a known category title has come from the server, so the
        // category list is filled before it is searched.
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof HelpActivity && d.shownTexts().contains("Thanh toán"), 5000));

        category(d, "Thanh toán").performClick();
        d.settle();
        ViewGroup faq = (ViewGroup) d.view("faqList");
        assertTrue(d.shownTexts().contains("Làm sao để nạp tiền vào ví?"));
        View question = child(faq, "Làm sao để nạp tiền vào ví?");
        // Tapping the row's data area must expand it, which makes the answer container visible.
        question.findViewById(R.id.datarea).performClick();
        assertEquals(View.VISIBLE, question.findViewById(R.id.container).getVisibility());

        // Back from the FAQ list must return to the category list on the same screen, not leave
        // Help.
        d.back();
        assertEquals(View.VISIBLE, d.view("helpCategoryList").getVisibility());
        category(d, "Khác").performClick();
        d.settle();
        assertTrue(d.shownTexts().contains("Câu hỏi chưa có trả lời"));

        d.type("subjectBox", "Quên đồ trên xe");
        d.type("messageBox", "Tôi để quên ví trên xe sáng nay.");
        d.tap("btn_send");
        // After sending, the confirmation must show and the store must hold a contact query for
        // this user with the typed subject. Confirming the dialog then leads to Home.
        assertTrue(d.waitFor(() -> d.shownTexts().contains("Yêu cầu của bạn đã được gửi. Chúng tôi sẽ phản hồi sớm nhất."), 5000));
        Map<String, Object> query = d.server.store().row("contact_queries", "vUserId", u.id);
        assertEquals("Quên đồ trên xe", query.get("vSubject"));
        d.tapDialogButton("Đồng ý");
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 5000));
    }
}
