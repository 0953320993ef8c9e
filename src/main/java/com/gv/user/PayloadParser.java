/*
 * Turns the raw registration reply into a PagingResponse on the computation thread. A non-empty
 * payload has its message field, read under AppConstants.MESSAGE_KEY, copied out and is kept whole
 * as the original response. An empty or null payload only marks the response failed, which
 * SignInCallback treats as an error.
 */
package com.gv.user;

import android.text.TextUtils;

import com.general.files.GeneralFunctions;
import com.model.response.PagingResponse;

import app.util.passenger.AppConstants;

import timber.log.Timber;

import io.reactivex.functions.Function;

class PayloadParser implements Function<String, PagingResponse> {

    final RegisterActivity activity;

    PayloadParser(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public PagingResponse apply(String payload) {
        PagingResponse response = new PagingResponse();
        if (!TextUtils.isEmpty(payload)) {
            Timber.d("Register response payload length: %d", payload.length());
            response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, payload));
            response.setOriginalResponse(payload);
        } else {
            response.setIsFailed(true);
        }
        return response;
    }
}
