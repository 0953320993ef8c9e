/*
 * Turns the raw detail response body into a GetDetailResponse on the computation scheduler. A null
 * or empty body only marks the result as failed. Any other body is first saved on the activity,
 * then read key by key from its JSON. Language labels are copied only when the status flag is
 * true.
 */
package com.gv.user;

import com.general.files.GeneralFunctions;
import com.model.response.GetDetailResponse;

import app.util.passenger.AppConstants;

import io.reactivex.functions.Function;

class DetailMapper implements Function<String, GetDetailResponse> {
    final LauncherActivity activity;

    DetailMapper(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public GetDetailResponse apply(String body) {
        GetDetailResponse detailResponse = new GetDetailResponse();

        if (body == null || body.equals("")) {
            detailResponse.setIsFailed(true);
        } else {
            // Saved on the activity so its APP_UPDATE button handler and openLink can read the
            // message link later. It is written here, off the main thread.
            activity.responseBody = body;
            boolean isSuccess = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, body);
            detailResponse.setIsDataAvailable(isSuccess);

            String link = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, body);
            detailResponse.setMessage(link);
            // The session-out check is a substring match on the message, so any message containing
            // "SESSION_OUT" counts.
            detailResponse.setIsSessionOut(link.contains("SESSION_OUT"));

            String isAppUpdate = GeneralFunctions.getJsonValue("isAppUpdate", body);
            // Only the exact string "true" gives true; "" and any other value such as "TRUE" or
            // "1" give false.
            detailResponse.setIsAppUpdate("".equals(isAppUpdate) ? false : "true".equals(isAppUpdate));

            detailResponse.setMessageUpdate(GeneralFunctions.getJsonValue("message_update", body));
            detailResponse.setNewAppId(GeneralFunctions.getJsonValue(AppConstants.PACKAGE_NAME, body));

            if (isSuccess) {
                // Labels are left unset when status is false, and DetailCallback then never writes
                // them to prefs.
                detailResponse.setLanguageLabels(GeneralFunctions.getJsonValue("LanguageLabels", body));
            }

        }

        return detailResponse;
    }
}
