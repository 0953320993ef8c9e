package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Test
    public void registeredUserSignsInWithTheCodeTheServerSent() {
        Device d = Device.start();
        d.launch(LauncherActivity.class);
        assertTrue(d.waitFor(() -> d.current() instanceof EntryActivity, 5000));
        d.type("inputPhoneNumber", "901234567");
        d.tap("next_button");
        assertTrue(d.waitFor(() -> d.current() instanceof ConfirmCodeActivity, 5000));
        d.type("otpView", d.server.store().lastOtp("0901234567"));
        d.tap("next_button");
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
        assertEquals("1", new com.general.files.GeneralFunctions(d.app).getMemberId());
    }
}
