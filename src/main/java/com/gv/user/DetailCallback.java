/*
 * Handles the parsed auto-login detail response on the main thread and decides what the launcher
 * does next. Depending on the response, it stores values in prefs, shows an update alert, launches
 * the returned link, or opens a blocking alert. A failed body or a stream error ends in the
 * activity's retry dialog. It reads and writes the activity's prefs and lastAutoLoginTime fields,
 * so it must be built with the LauncherActivity that sent the request. Each alert button handled
 * here clears the user session and restarts the app when button id 1 is pressed.
 */
package com.gv.user;

import android.os.Handler;

import com.App;
import com.general.files.LinkLauncher;
import com.model.response.GetDetailResponse;
import com.ui.GenerateAlertBox;

import java.util.Calendar;

import app.util.passenger.AppConstants;

import io.reactivex.observers.DisposableObserver;

/**
 * Subscribed after DetailMapper in LauncherActivity.onFirebaseTokenTask, with
 * observeOn(mainThread), so every callback here may touch views and dialogs.
 */
class DetailCallback extends DisposableObserver<GetDetailResponse> {
    /**
     * The launcher that started the request; its package-private fields are read and changed
     * directly.
     */
    final LauncherActivity activity;

    DetailCallback(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(GetDetailResponse detailResponse) {
        activity.hideLoading();

        // isFailed is set by DetailMapper only for a null or empty body, so any non-empty body,
        // even one with status false, goes down this branch.
        if (!detailResponse.getIsFailed()) {
            // Stored before any branching so the activity's APP_UPDATE button handler can read it
            // later; if it is empty there, that handler falls back to the installed package name.
            activity.prefs.setValue(AppConstants.PACKAGE_NAME, detailResponse.getNewAppId());
            // Session-out comes from DetailMapper finding "SESSION_OUT" in the message. Clearing
            // the language code and currency makes the next fetchGeneralConfig write the default
            // values again, because it only fills them when they are empty.
            if (detailResponse.getIsSessionOut()) {
                activity.prefs.removeValue(AppConstants.LANGUAGE_CODE);
                activity.prefs.removeValue(AppConstants.CURRENCY_NAME);
                // A zero timestamp makes any later "now - lastAutoLoginTime" check large, so no 2
                // second delay is applied.
                activity.lastAutoLoginTime = 0;
                GenerateAlertBox alertBox = activity.prefs.createAlertBox("", activity.prefs.getLabel("Vui lòng thử lại.", ""));
                alertBox.setCancelable(false);
                // Button 1 clears the session and restarts the app; other buttons do nothing.
                alertBox.setButtonClickListener(this::onRetryAlertResult);
                // Returning here also skips the App.languageLabels refresh at the end of the
                // success branch.
                return;
            }

            if (detailResponse.getIsDataAvailable()) {
                // The same message string is stored as the profile and also used below as the link
                // to launch.
                activity.prefs.setValue("User_Profile", detailResponse.getMessage());
                activity.prefs.setValue(AppConstants.LANGUAGE_LABELS, detailResponse.getLanguageLabels());

                // An update takes priority over launching the link. The activity's APP_UPDATE
                // button handler launches the link later from responseBody.
                if (detailResponse.getIsAppUpdate()) {
                    activity.showUpdateAlert(
                            activity.prefs.getLabel(
                                    "New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.",
                                    detailResponse.getMessageUpdate()
                            )
                    );
                } else {
                    // Example: autoLogin starts at t=10000 ms and this runs at t=11500 ms, so diff
                    // is 1500 ms. That is under 2000, so the link opens about 2000 ms from now, at
                    // t=13500 ms.
                    long diff = Calendar.getInstance().getTimeInMillis() - activity.lastAutoLoginTime;
                    // if autoLogin started less than 2 seconds ago, launch after a 2 second delay
                    if (diff < 2000) {
                        // Handler() binds to the current thread's looper, which here is the main
                        // thread because of observeOn(mainThread).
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
                // Status false means there is no session to resume, so the timestamp is cleared.
                activity.lastAutoLoginTime = 0;
                if (detailResponse.getIsAppUpdate()) {
                    activity.showUpdateAlert(
                            activity.prefs.getLabel(
                                    "New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.",
                                    detailResponse.getMessageUpdate()
                            )
                    );
                } else if ("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER".equalsIgnoreCase(detailResponse.getMessage()) ||
                        "LBL_ACC_DELETE_TXT".equalsIgnoreCase(detailResponse.getMessage())) {
                    // These two message keys get a blocking alert whose text is the label looked
                    // up by the message key, with an empty default.
                    GenerateAlertBox alertBox = activity.prefs.createAlertBox(
                            "",
                            activity.prefs.getLabel("", detailResponse.getMessage())
                    );
                    alertBox.setCancelable(false);
                    alertBox.setButtonClickListener(this::onContactAlertResult);
                } else {
                    // The label is looked up by the server message as its key. The fallback is the
                    // generic retry text, itself passed through getLabel with an empty key.
                    GenerateAlertBox alertBox = activity.prefs.createAlertBox(
                            "",
                            activity.prefs.getLabel(
                                    activity.prefs.getLabel("Vui lòng thử lại.", ""),
                                    detailResponse.getMessage()
                            )
                    );

                    alertBox.setCancelable(false);
                    alertBox.setButtonClickListener(this::onErrorAlertResult);
                }
            }

            // Reloads the global labels from prefs. On the status-true path they were just
            // overwritten; on the status-false path the stored value is reused.
            App.languageLabels = activity.prefs.retrieveValue(AppConstants.LANGUAGE_LABELS);
        } else {
            // Reached only for a null or empty body.
            activity.lastAutoLoginTime = 0;
            activity.showRetryDialog();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Network or mapping failures land here instead of onNext, and get the same retry dialog
        // as an empty body.
        activity.hideLoading();
        activity.showRetryDialog();
    }

    @Override
    public void onComplete() {

    }

    /**
     * Button 1 clears the session and restarts the app; any other id leaves the alert's outcome to
     * the alert box.
     */
    private void onErrorAlertResult(int btnId) {
        if (btnId == 1) {
            activity.prefs.clearUserSession();
            activity.prefs.restartApp();
        }
    }

    /**
     * Run through the delayed Handler post so the response captured in the lambda is launched
     * after the 2 second wait.
     */
    private void openDetailLink(GetDetailResponse response) {
        new LinkLauncher(
                activity,
                response.getMessage(),
                activity.prefs
        ).launch();
    }

    /**
     * Button 1 on the inactive or deleted account alert clears the session and restarts the app.
     */
    private void onContactAlertResult(int btnId) {
        if (btnId == 1) {
            activity.prefs.clearUserSession();
            activity.prefs.restartApp();
        }
    }

    /**
     * Button 1 on the session-out alert clears the session and restarts the app.
     */
    private void onRetryAlertResult(int btnId) {
        if (btnId == 1) {
            activity.prefs.clearUserSession();
            activity.prefs.restartApp();
        }
    }
}
