/*
 * Sends a signed-in user to Home as the only screen of a new task, passing the active trip's id
 * read from the profile; a user with no stored id goes through a full app restart instead.
 */
package com.general.files;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.gv.user.HomeActivity;

/**
 * Opens the signed-in user's first screen: Home, which goes on to the ride map when the profile
 * holds an active trip.
 */
public class LinkLauncher {
    private final Activity activity;
    private final String profileJson;
    private final GeneralFunctions generalFunctions;

    public LinkLauncher(Activity activity, String profileJson, GeneralFunctions generalFunctions) {
        this.activity = activity;
        this.profileJson = profileJson;
        this.generalFunctions = generalFunctions;
    }

    public void launch() {
        if (!generalFunctions.isUserLoggedIn()) {
            generalFunctions.restartApp();
            return;
        }
        Intent intent = new Intent(activity, HomeActivity.class);
        // The id is read from the TripDetails object inside the profile; a missing object or id
        // gives "", so no tripId extra is added.
        String tripId = GeneralFunctions.getJsonValue("iTripId", GeneralFunctions.getJsonValue("TripDetails", profileJson));
        if (!TextUtils.isEmpty(tripId)) {
            intent.putExtra("tripId", tripId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
