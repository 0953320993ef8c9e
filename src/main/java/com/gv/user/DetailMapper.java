package com.gv.user;

import com.general.files.GeneralFunctions;
import com.model.response.GetDetailResponse;

import app.util.passenger.AppConstants;

import mapper.ResponseMapper;

class DetailMapper implements ResponseMapper<String, GetDetailResponse> {
    final LauncherActivity activity;

    DetailMapper(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public GetDetailResponse apply(String body) {
        GetDetailResponse detailResponse = new GetDetailResponse();

        if (body == null || body.equals("")) {
            detailResponse.setError(true);
        } else {
            activity.responseBody = body;
            boolean isSuccess = GeneralFunctions.isSuccess(AppConstants.STATUS_KEY, body);
            detailResponse.setSuccess(isSuccess);

            String link = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, body);
            detailResponse.setMessage(link);
            detailResponse.setSessionOut(link.contains("SESSION_OUT"));

            String isAppUpdate = GeneralFunctions.getJsonValue("isAppUpdate", body);
            detailResponse.setAppUpdate("".equals(isAppUpdate) ? false : "true".equals(isAppUpdate));

            detailResponse.setUpdateMessage(GeneralFunctions.getJsonValue("message_update", body));
            detailResponse.setPackageName(GeneralFunctions.getJsonValue(AppConstants.PACKAGE_NAME, body));

            if (isSuccess) {
                detailResponse.setLanguageLabels(GeneralFunctions.getJsonValue("LanguageLabels", body));
            }

        }

        return detailResponse;
    }
}
