package com.gv.user;

import android.text.TextUtils;

import com.general.files.GeneralFunctions;
import com.model.response.PagingResponse;

import app.util.passenger.AppConstants;

import logging.AppLogger;

import y4.g_2;

/**
 * Turns the raw response string into a PagingResponse, whose message is the JSON value under
 * MESSAGE_KEY.
 */
class PayloadParser implements g_2<String, PagingResponse> {

    final RegisterActivity activity;

    PayloadParser(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public PagingResponse apply(String payload) {
        PagingResponse response = new PagingResponse();
        // A null or empty payload gives a failed response with no message. Only the payload length
        // is logged.
        if (!TextUtils.isEmpty(payload)) {
            AppLogger.log("Register response payload length: %d", payload.length());
            response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, payload));
            response.setOriginalResponse(payload);
        } else {
            response.setIsFailed(true);
        }
        return response;
    }
}
