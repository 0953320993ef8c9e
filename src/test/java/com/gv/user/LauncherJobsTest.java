/*
 * Tests the launcher's start sequence: what it stores and where it goes for a new install, a
 * stored session, a referral link or sign-in link, an outdated app, and a blocked or replaced
 * session. One test chains the start checks: it removes location permission, the network and both
 * location providers, then restores each one after its alert, and the launcher must move to the
 * next check and finally to sign-in. The config change in the outdated-app test is undone in a
 * finally block.
 */
package com.gv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.general.files.GeneralFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.passenger.AppConstants;
import app.util.passenger.PreferenceStore;
import backend.User;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {

    @Test
    public void firstStartStoresTheServersLabelsAndOpensSignIn() {
        Device d = Device.start();
        d.launch(LauncherActivity.class);
        assertTrue(d.waitFor(() -> d.current() instanceof EntryActivity, 5000));
        GeneralFunctions prefs = new GeneralFunctions(d.app);
        // The saved label must equal the server's, read with an empty default, and the language
        // code must be stored as "vi".
        assertEquals(d.server.store().label("LBL_RETRY_TXT"), prefs.getLabel("", "LBL_RETRY_TXT"));
        assertEquals("vi", prefs.retrieveValue(AppConstants.LANGUAGE_CODE));
    }

    @Test
    public void storedUserIsSignedInAgainAndGoesHome() {
        Device d = Device.start();
        d.storeSession(d.server.store().signIn("0901234567"));
        d.launch(LauncherActivity.class);
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
        // The stored profile must belong to this user, found by its phone number.
        assertTrue(new GeneralFunctions(d.app).retrieveValue("User_Profile").contains("0901234567"));
    }

    @Test
    public void eachStartCheckShowsItsAlertAndRetriesWhenFixed() {
        Device d = Device.start();
        Context app = d.app;
        // Removes location permission, the network and both location providers before launch, so
        // all three start checks fail.
        shadowOf(d.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be put back later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LauncherActivity launcher = (LauncherActivity) d.launch(LauncherActivity.class);

        assertTrue(String.join(" ", d.shownTexts()).contains("truy cập thông tin vị trí"));
        d.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The alert's positive button must request fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // After granting the permissions in the shadow, answers the launcher's request code 51
        // with 0, which is PERMISSION_GRANTED, so the launcher goes on to the next check.
        launcher.onRequestPermissionsResult(51, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        d.settle();

        // The network alert comes next. The network is restored before its retry is tapped.
        assertTrue(String.join(" ", d.shownTexts()).contains("kết nối Internet"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        d.tapDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertTrue(String.join(" ", d.shownTexts()).contains("GPS"));
        // The GPS alert's button must open the location source settings. After GPS is enabled, a
        // result for that intent with code 0 (RESULT_CANCELED) returns control to the launcher,
        // which must then reach sign-in.
        d.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent settings = d.outside.get(d.outside.size() - 1);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(launcher).receiveResult(settings, 0, null);

        assertTrue(d.waitFor(() -> d.current() instanceof EntryActivity, 5000));
    }

    @Test
    public void dynamicLinkKeepsTheReferralCodeOrSignsThePassengerIn() {
        Device d = Device.start();
        // A link with a referral_code parameter leads to sign-in and keeps the code in
        // preferences.
        d.launch(new Intent(d.app, LauncherActivity.class)
                .setData(Uri.parse("https://passenger.example/invite?referral_code=LAN2024")));
        assertTrue(d.waitFor(() -> d.current() instanceof EntryActivity, 5000));
        assertEquals("LAN2024", PreferenceStore.instance.getString(d.app, "unusedReferralCode", ""));

        User user = d.server.store().signIn("0901234567");
        // A link with the passenger_id and token of a signed-in user must take the launcher
        // straight to Home.
        d.launch(new Intent(d.app, LauncherActivity.class).setData(Uri.parse(
                "https://passenger.example/open?passenger_id=" + user.id + "&token=" + user.token)));
        assertTrue(d.waitFor(() -> d.current() instanceof HomeActivity, 8000));
    }

    @Test
    public void anOutdatedAppIsSentToTheStorePage() {
        Device d = Device.start();
        // A minimum version of 99.0 must trigger the update dialog, and the finally block puts
        // back 11.0.
        d.server.store().config().put("minAppVersion", "99.0");
        try {
            d.launch(LauncherActivity.class);
            assertTrue(d.describe(), d.waitFor(() -> d.dialog() != null && d.shownTexts().contains(d.server.store().label("LBL_NEW_UPDATE_AVAIL")), 5000));
            assertTrue(d.describe(), d.shownTexts().contains(d.server.store().label("LBL_NEW_UPDATE_MSG")));
            d.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
            Intent store = d.outside.get(d.outside.size() - 1);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store intent must end with details?id= followed by the package name from the
            // server settings.
            assertTrue(store.getDataString().endsWith("details?id=" + d.server.store().setting("packageName")));
        } finally {
            d.server.store().config().put("minAppVersion", "11.0");
        }
    }

    @Test
    public void blockedAccountOrEndedSessionIsSignedOutAndRestarted() {
        Device d = Device.start();
        User blocked = d.server.store().signIn("0907654321");
        d.storeSession(blocked);
        d.launch(LauncherActivity.class);
        // The test expects this phone's account to be inactive in the store. The alert's button
        // signs the user out, which leaves the member id empty.
        assertTrue(d.describe(), d.waitFor(() -> d.shownTexts().contains(d.server.store().label("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER")), 5000));
        d.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(d.waitFor(() -> d.current() instanceof EntryActivity, 5000));
        assertEquals("", new GeneralFunctions(d.app).getMemberId());

        // Signing the same phone in again after its session is stored leaves the stored session
        // behind the server's. The launcher must show a dialog, then clear the token and return to
        // sign-in.
        User user = d.server.store().signIn("0901234567");
        d.storeSession(user);
        d.server.store().signIn("0901234567");
        d.launch(LauncherActivity.class);
        assertTrue(d.waitFor(() -> d.dialog() != null, 5000));
        d.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(d.waitFor(() -> d.current() instanceof EntryActivity, 5000));
        assertEquals("", PreferenceStore.instance.getString(d.app, "currentUserToken", ""));
    }
}
