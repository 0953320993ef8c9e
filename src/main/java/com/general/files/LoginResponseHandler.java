package com.general.files;

import android.app.Activity;
import android.text.TextUtils;

import com.App;

import app.util.passenger.AppConstants;
import app.util.passenger.PreferenceStore;
import tracking.SignupTracker;

/**
 * Keeps the session a sign-in reply opens: the user's id and profile, the session token and the
 * labels that came with it. A new user's first ride request, cancel and success are reported once
 * each from then on.
 */
public class LoginResponseHandler {

    public LoginResponseHandler(String response, GeneralFunctions generalFunctions, Activity activity, boolean isNewUser) {
        String profile = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
        generalFunctions.setUserId(GeneralFunctions.getJsonValue("iUserId", profile));
        generalFunctions.setValue("User_Profile", profile);

        String token = GeneralFunctions.getJsonValue("token", response);
        if (!TextUtils.isEmpty(token)) {
            PreferenceStore.instance.putString(activity, "currentUserToken", token);
        }
        String labels = GeneralFunctions.getJsonValue("LanguageLabels", response);
        if (!TextUtils.isEmpty(labels)) {
            generalFunctions.setValue(AppConstants.LANGUAGE_LABELS, labels);
            App.languageLabels = labels;
        }
        if (isNewUser) {
            SignupTracker.trackRequested = true;
            SignupTracker.trackCancelled = true;
            SignupTracker.trackSucceeded = true;
        }
    }
}
