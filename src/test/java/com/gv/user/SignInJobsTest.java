/*
 * Drives sign-in on a simulated device against the test server: phone number entry, the one-time
 * code screen, resending the code, the phone-auth setting, registering a new user, and a cancelled
 * Google sign-in. Most tests begin in atConfirmCode, which launches the app and submits a number,
 * so the server already holds a code that lastOtp reads back. d.run moves device time forward.
 * d.waitFor polls a condition until it holds or its time limit ends. d.describe() gives the
 * failure message.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.general.files.GeneralFunctions;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import backend.User;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Launches from the launcher, types the number without its leading zero, submits it and waits
     * for the code screen; reaching that screen means the server has issued a code for the number.
     */
    private static Device atConfirmCode(String phone) {
        Device d = Device.start();
        d.launch(LauncherActivity.class);
        assertTrue(d.waitFor(() -> d.current() instanceof EntryActivity, 5000));
        d.type("inputPhoneNumber", phone.substring(1));
        d.tap("next_button");
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof ConfirmCodeActivity, 5000));
        return d;
    }

    @Test
    public void registeredUserSignsInWithTheCodeTheServerSent() {
        Device d = atConfirmCode("0901234567");
        String code = d.server.store().lastOtp("0901234567");
        // Next stays disabled while no code has been typed.
        assertFalse(d.view("next_button").isEnabled());
        // Makes a wrong code by changing only the first digit, so it never equals the real one:
        // 123456 becomes 923456, and 912345 becomes 012345.
        d.type("otpView", code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
        d.tap("next_button");
        assertTrue(d.waitFor(() -> d.shownTexts().contains(d.app.getString(com.goviet.passenger.R.string.message_error_invalid_otp)), 5000));
        // Closing the error leaves the code screen open, so a second attempt can follow.
        d.tapDialogButton(AlertDialog.BUTTON_POSITIVE);

        // A fresh code is issued on the server side, and the test types whatever lastOtp returns
        // after that.
        d.server.store().issueOtp("0901234567");
        d.type("otpView", d.server.store().lastOtp("0901234567"));
        d.tap("next_button");
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
        // The member id saved on the device must be the server's id for this number, which the
        // test expects to be "1".
        assertEquals("1", new GeneralFunctions(d.app).getMemberId());
    }

    @Test
    public void anEmptyOrShortPhoneNumberIsRefused() {
        Device d = Device.start();
        d.launch(LauncherActivity.class);
        assertTrue(d.waitFor(() -> d.current() instanceof EntryActivity, 5000));
        TextInputLayout input = (TextInputLayout) d.view("inputPhoneNumber");
        // Tapping next with an empty field gives the required-field error; five digits give the
        // invalid-number error, and the screen stays.
        d.tap("next_button");
        assertEquals(d.app.getString(com.goviet.passenger.R.string.message_invalid_phone_required), input.getError());
        d.type("inputPhoneNumber", "91234");
        d.tap("next_button");
        assertEquals(d.app.getString(com.goviet.passenger.R.string.message_invalid_phone_number), input.getError());
        assertTrue(d.current() instanceof EntryActivity);
    }

    @Test
    public void theCodeCanBeSentAgainByZaloAfterTheCountdown() {
        Device d = atConfirmCode("0901234567");
        assertFalse(d.view("resend_otp_button").isEnabled());
        // Resend starts disabled; 32 s of device time let its countdown run out.
        d.run(32000);
        // Output is captured because the sent message can only be seen as printed text; the old
        // stream is put back in finally, even when an assertion fails.
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            d.tap("resend_otp_button");
            AlertDialog choice = (AlertDialog) d.dialog();
            // Picks the second item of the delivery choice list, position 1, and then confirms.
            choice.getListView().performItemClick(null, 1, 1);
            d.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
            assertTrue(d.waitFor(() -> log.toString().contains("Zalo message to 0901234567"), 5000));
        } finally {
            System.setOut(console);
        }
        d.type("otpView", d.server.store().lastOtp("0901234567"));
        d.tap("next_button");
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
    }

    @Test
    public void phoneAuthCodeSignsInThroughTheVerifiedNumber() {
        Device d = Device.start();
        // Sets the server config key useFAK to "2" for this test only; finally puts "0" back
        // whether the test passes or fails.
        d.server.store().config().put("useFAK", "2");
        try {
            d.launch(LauncherActivity.class);
            assertTrue(d.waitFor(() -> d.current() instanceof EntryActivity, 5000));
            d.type("inputPhoneNumber", "901234567");
            d.tap("next_button");
            // This path gets up to 60 s to reach the code screen, far more than the other waits.
            assertTrue(d.waitFor(() -> d.current() instanceof ConfirmCodeActivity, 60000));
            // The shown texts are joined and stripped of spaces, so the number matches however it
            // is split or spaced; the nine typed digits must follow +84.
            assertTrue(d.describe(), String.join("", d.shownTexts()).replace(" ", "").contains("+84901234567"));
            String first = d.server.store().lastOtp("0901234567");
            d.run(32000);
            d.tap("resend_otp_button");
            d.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
            // The resend counts as done only when the server's last code differs from the first
            // one.
            assertTrue(d.describe(), d.waitFor(() -> !first.equals(d.server.store().lastOtp("0901234567")), 5000));
            d.type("otpView", d.server.store().lastOtp("0901234567"));
            d.tap("next_button");
            assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
        } finally {
            d.server.store().config().put("useFAK", "0");
        }
    }

    @Test
    public void newUserRegistersWithAReferralCode() {
        Device d = atConfirmCode("0912345678");
        d.type("otpView", d.server.store().lastOtp("0912345678"));
        d.tap("next_button");
        assertTrue(d.waitFor(() -> d.current() instanceof RegisterActivity, 5000));
        d.type("name_text_input", "Lan");
        // The invite code is expected to link the new user to the server user whose id is "1", as
        // referredBy is checked below.
        d.type("invite_code_input", "LAN2024");
        d.tap("complete_button");
        assertTrue(d.describe(), d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
        User user = d.server.store().userByPhone("0912345678");
        assertTrue(user.registered);
        assertEquals("Lan", user.name);
        assertEquals("1", user.referredBy);
    }

    @Test
    public void anUnsuccessfulGoogleSignInIsReported() {
        Device d = Device.start();
        EntryActivity entry = (EntryActivity) d.launch(EntryActivity.class);
        // Calls the activity's result handler directly with request code 1, a cancelled result and
        // no data; settle lets the failure message appear.
        entry.onActivityResult(1, Activity.RESULT_CANCELED, null);
        d.settle();
        assertTrue(d.describe(), d.shownTexts().contains("Đăng nhập bằng Google không thành công."));
    }
}
