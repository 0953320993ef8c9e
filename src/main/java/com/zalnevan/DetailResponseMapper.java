/*
 * Turns the raw string body of the detail request into a GetDetailResponse, which the fragment's
 * pipeline then passes on to DeliveryDetailResponseObserver.
 */
package com.zalnevan;

import com.general.files.GeneralFunctions;
import com.model.response.GetDetailResponse;

import app.util.passenger.AppConstants;

import io.reactivex.functions.Function;

class DetailResponseMapper implements Function<String, GetDetailResponse> {
    final InputDeliveryInformationFragment fragment;

    DetailResponseMapper(InputDeliveryInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public GetDetailResponse apply(String s) {
        GetDetailResponse getDetailResponse = new GetDetailResponse();
        // A null or empty body marks the response as failed and leaves the flag and message unset.
        // Otherwise the status key becomes the data flag and the message key becomes the message.
        if (s != null && !s.equals("")) {
            boolean isDataAvail = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, s);
            String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, s);
            getDetailResponse.setIsDataAvailable(isDataAvail);
            getDetailResponse.setMessage(message);
        } else {
            getDetailResponse.setIsFailed(true);
        }
        return getDetailResponse;
    }
}
