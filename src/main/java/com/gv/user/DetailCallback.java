package com.gv.user;

import android.os.Handler;

import com.App;
import com.general.files.LinkLauncher;
import com.model.response.GetDetailResponse;
import com.ui.GenerateAlertBox;

import java.util.Calendar;

import app.util.passenger.AppConstants;

import observer.ResponseObserver;

class DetailCallback extends ResponseObserver<GetDetailResponse> {
    final LauncherActivity activity;

    DetailCallback(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(GetDetailResponse detailResponse) {
        activity.hideLoading();

        if (!detailResponse.isError()) {
            activity.prefs.setValue(AppConstants.PACKAGE_NAME, detailResponse.getPackageName());
            if (detailResponse.isSessionOut()) {
                activity.prefs.removeValue(AppConstants.LANGUAGE_CODE);
                activity.prefs.removeValue(AppConstants.CURRENCY_NAME);
                activity.lastAutoLoginTime = 0;
                GenerateAlertBox alertBox = activity.prefs.createAlertBox("", activity.prefs.getLanguageText("Vui lòng thử lại.", ""));
                alertBox.setCancelable(false);
                alertBox.setOnAlertButtonClick(this::onRetryAlertResult);
            }

            if (detailResponse.isSuccess()) {
                activity.prefs.setValue("User_Profile", detailResponse.getMessage());
                activity.prefs.setValue(AppConstants.LANGUAGE_LABELS, detailResponse.getLanguageLabels());

                if (detailResponse.isAppUpdate()) {
                    activity.showUpdateAlert(
                            activity.prefs.getLanguageText(
                                    "New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.",
                                    detailResponse.getUpdateMessage()
                            )
                    );
                } else {
                    long diff = Calendar.getInstance().getTimeInMillis() - activity.lastAutoLoginTime;
                    // if autoLogin started less than 2 seconds ago, launch after a 2 second delay
                    if (diff < 2000) {
                        new Handler().postDelayed(
                                () -> openDetailLink(detailResponse),
                                2000
                        );
                    } else {
                        new LinkLauncher(
                                activity,
                                detailResponse.getMessage(),
                                activity.prefs
                        ).launch();
                    }
                }
            } else {
                activity.lastAutoLoginTime = 0;
                if (detailResponse.isAppUpdate()) {
                    activity.showUpdateAlert(
                            activity.prefs.getLanguageText(
                                    "New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.",
                                    detailResponse.getUpdateMessage()
                            )
                    );
                } else if ("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER".equalsIgnoreCase(detailResponse.getMessage()) ||
                        "LBL_ACC_DELETE_TXT".equalsIgnoreCase(detailResponse.getMessage())) {
                    GenerateAlertBox alertBox = activity.prefs.createAlertBox(
                            "",
                            activity.prefs.getLanguageText("", detailResponse.getMessage())
                    );
                    alertBox.setCancelable(false);
                    alertBox.setOnAlertButtonClick(this::onContactAlertResult);
                } else {
                    GenerateAlertBox alertBox = activity.prefs.createAlertBox(
                            "",
                            activity.prefs.getLanguageText(
                                    activity.prefs.getLanguageText("Vui lòng thử lại.", ""),
                                    detailResponse.getMessage()
                            )
                    );

                    alertBox.setCancelable(false);
                    alertBox.setOnAlertButtonClick(this::onErrorAlertResult);
                }
            }

            App.languageLabels = activity.prefs.getValue(AppConstants.LANGUAGE_LABELS);
        } else {
            activity.lastAutoLoginTime = 0;
            activity.showRetryDialog();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        activity.hideLoading();
        activity.showRetryDialog();
    }

    @Override
    public void onComplete() {

    }

    private void onErrorAlertResult(int btnId) {
        if (btnId == 1) {
            activity.prefs.clearUserSession();
            activity.prefs.restartApp();
        }
    }

    private void openDetailLink(GetDetailResponse response) {
        new LinkLauncher(
                activity,
                response.getMessage(),
                activity.prefs
        ).launch();
    }

    private void onContactAlertResult(int btnId) {
        if (btnId == 1) {
            activity.prefs.clearUserSession();
            activity.prefs.restartApp();
        }
    }

    private void onRetryAlertResult(int btnId) {
        if (btnId == 1) {
            activity.prefs.clearUserSession();
            activity.prefs.restartApp();
        }
    }
}
