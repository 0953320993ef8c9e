package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import util.DeepLinkHandler;

/** The car-rental hotline from the home launcher; a partner's page opened from a home suggestion's link. */
@RunWith(RobolectricTestRunner.class)
public class CarRentalAndPartnerPagesJobsTest {

    @Test
    public void userSeesTheRentalHotlineAndOpensAPartnerPage() {
        Device d = Device.start();
        OtherScreensHelp.homeOf(d, "0912000501");
        d.tap("button_rent_car");
        assertTrue(d.waitFor(() -> d.current() instanceof ThuexeActivity, 5000));
        assertTrue(d.describe(), d.shownTexts().contains("Gọi tổng đài thuê xe: 1900 1234"));
        d.tap("backImgView");
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 5000));

        // What a tap on a suggestion linking to the partner's site runs.
        assertTrue(DeepLinkHandler.handleLink(d.current(), "https://taxi-tai.com/bang-gia"));
        assertTrue(d.waitFor(() -> d.current() instanceof WebViewActivity, 5000));
        assertTrue(d.shownTexts().contains("TAXI-TẢI.COM"));
        assertEquals("https://taxi-tai.com", shadowOf((WebView) d.view("web_view")).getLastLoadedUrl());

        // A page name the screen does not know (or none) leaves it empty instead of closing the app.
        d.launch(WebViewActivity.class);
        assertNull(shadowOf((WebView) d.view("web_view")).getLastLoadedUrl());
    }
}
