/*
 * Turns the raw getDetail reply into a GetDetailResponse inside DriverDetailFragment's request
 * chain, on the computation scheduler.
 */
package com.zalnevan;

import com.general.files.GeneralFunctions;
import com.model.response.GetDetailResponse;

import app.util.passenger.AppConstants;

import io.reactivex.functions.Function;

class GetDetailMapper implements Function<String, GetDetailResponse> {
    final DriverDetailFragment fragment;

    GetDetailMapper(DriverDetailFragment ddf) {
        fragment = ddf;
    }

    @Override
    public GetDetailResponse apply(String str) {
        GetDetailResponse getDetailResponse = new GetDetailResponse();
        // A null or empty reply only sets the failed flag, and nothing else is parsed.
        if ((str == null) || (str.equals(""))) {
            getDetailResponse.setIsFailed(true);
        } else {
            boolean isDataAvailable = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, str);
            String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, str);
            getDetailResponse.setIsDataAvailable(isDataAvailable);
            getDetailResponse.setMessage(message);
            // Session-out is detected by the substring SESSION_OUT anywhere in the message.
            boolean isSessionOut = message.contains("SESSION_OUT");
            boolean isAppUpdate = false;
            getDetailResponse.setIsSessionOut(isSessionOut);
            // The app-update flag is set only when the status is false, and it is true only for
            // the exact string true; when the status is true, the flag is never set.
            if (!isDataAvailable) {
                String appUpdateValue = GeneralFunctions.getJsonValue("isAppUpdate", str);
                if (!"".equals(appUpdateValue) && "true".equals(appUpdateValue)) {
                    isAppUpdate = true;
                }
                getDetailResponse.setIsAppUpdate(isAppUpdate);
            }
        }
        return getDetailResponse;
    }
}
