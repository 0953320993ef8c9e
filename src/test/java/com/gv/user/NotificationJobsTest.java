/*
 * Tests for the notification inbox. notify writes a notification row for the user into the fake
 * server's store and pushes a text message to the user's device token. The push raises a dialog,
 * and accepting it opens NotiActivity. shown reads the activity's private notiList by reflection,
 * so a test can check the loaded rows and their paging and read state without going through views.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.model.NotiModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Json;
import backend.User;
import host.Device;

/** The inbox opened from a text push: pages, a push refreshes it, mark all read, a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    private static void notify(Device d, User u, String id, String title) {
        // The date's day comes from the id's last digit: "901" gives 2030-01-01 08:00:00 and "902"
        // gives 2030-01-02. That makes 902 the newer row, which the test expects at the top after
        // the reload.
        d.server.store().table("notifications").add(new LinkedHashMap<>(Json.obj("iPushnotificationId", id, "iUserId", u.id,
                "eUserType", "Passenger", "tMessage", title, "tDepscription", title, "tContent", "<p>" + title + "</p>",
                "type", "text", "dDateTime", "2030-01-0" + id.charAt(id.length() - 1) + " 08:00:00")));
        d.server.relay().send(u.deviceToken, Map.of("message", title, "hidepopup", "true"));
    }

    @SuppressWarnings("unchecked")
    private static List<NotiModel> shown(Device d) {
        try {
            // This works only while the current activity is a NotiActivity. Every caller checks
            // instanceof first, and && stops before shown is reached on another screen.
            java.lang.reflect.Field f = NotiActivity.class.getDeclaredField("notiList");
            f.setAccessible(true);
            return (List<NotiModel>) f.get(d.current());
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void userPagesRefreshesMarksReadAndOpensANotification() {
        Device d = Device.start();
        User u = OtherScreensHelp.homeOf(d, "0912000201");
        // An empty token would give the relay no device to reach, and no dialog would appear.
        assertFalse(u.deviceToken.isEmpty());
        notify(d, u, "901", "Chuyến đi của bạn đã được xác nhận");
        assertTrue(d.describe(), d.waitFor(() -> d.dialog() != null, 5000));
        d.tapDialogButton("Đồng ý");
        // The first page holds 10 rows.
        assertTrue(d.waitFor(() -> d.current() instanceof NotiActivity && shown(d).size() == 10, 5000));
        assertEquals("Chuyến đi của bạn đã được xác nhận", shown(d).get(0).getTMessage());

        // Scrolling to the end loads the next page in place of the loading row.
        RecyclerView list = (RecyclerView) d.view("rvNoti");
        // The last adapter item is the loading row, and scrolling to it asks for the next page.
        // The total reaches 13, so that page adds 3 and index 12 is the last.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(d.describe(), d.waitFor(() -> shown(d).size() == 13, 5000));
        assertEquals("Khuyến mãi cuối tuần", shown(d).get(12).getTMessage());
        // Type 0 on every row shows that the loading row was replaced, not left in the list.
        for (NotiModel n : shown(d)) assertEquals(0, n.getTypeItem());

        // A new text push while the inbox is open reloads it from the first page.
        notify(d, u, "902", "Ưu đãi dành riêng cho bạn");
        assertTrue(d.waitFor(() -> d.dialog() != null, 5000));
        d.tapDialogButton("Đồng ý");
        // Back from the screen the dialog opened returns to the inbox, now reloaded: 10 rows
        // again, with the new push first.
        d.back();
        assertTrue(d.waitFor(() -> d.current() instanceof NotiActivity && shown(d).size() == 10
                && "Ưu đãi dành riêng cho bạn".equals(shown(d).get(0).getTMessage()), 5000));

        d.tap("imgCheckAll");
        assertTrue(d.waitFor(() -> "true".equals(shown(d).get(0).getIsRead()), 5000));
        View firstRow = list.findViewHolderForAdapterPosition(0).itemView;
        // A read row is drawn on plain white.
        assertEquals(Color.WHITE, ((ColorDrawable) firstRow.getBackground()).getColor());

        firstRow.performClick();
        assertTrue(d.waitFor(() -> d.current() instanceof NotiDetailActivity
                && d.shownTexts().contains("Ưu đãi dành riêng cho bạn"), 5000));
        // The detail screen gets the tapped row's id as an extra.
        assertEquals("902", d.current().getIntent().getStringExtra("iPushnotificationId"));
    }
}
