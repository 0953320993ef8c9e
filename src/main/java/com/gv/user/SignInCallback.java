/*
 * Handles the parsed registration reply on the main thread. onStart shows loading, and onNext or
 * onError hides it. A failed or errored reply brings back the complete button and shows a generic
 * error. A not-active or deleted status shows a non-cancelable alert. Any other status logs the
 * user in, clears a matching stored referral code and opens whatever link the message leads to.
 */
package com.gv.user;

import android.text.TextUtils;
import android.view.View;

import com.general.files.LinkLauncher;
import com.general.files.LoginResponseHandler;
import com.model.response.PagingResponse;
import com.ui.GenerateAlertBox;

import app.util.passenger.PreferenceStore;

import io.reactivex.observers.DisposableObserver;

class SignInCallback extends DisposableObserver<PagingResponse> {

    final RegisterActivity activity;
    /**
     * The referral code that was sent with this request.
     */
    final String inviteCode;

    SignInCallback(RegisterActivity activity, String inviteCode) {
        this.activity = activity;
        this.inviteCode = inviteCode;
    }

    private void onAlertResult(int which) {
        // Only button index 1 clears the session and restarts the app; any other choice leaves the
        // screen with the button still hidden.
        if (which == 1) {
            activity.generalFunc.clearUserSession();
            activity.generalFunc.restartApp();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows progress. Both onNext and onError hide it again.
        activity.showLoading(true, null);
    }

    @Override
    public void onNext(PagingResponse pagingResponse) {
        activity.showLoading(false, null);
        if (!pagingResponse.getIsFailed()) {
            String status = pagingResponse.getMessage();
            // Inactive or deleted accounts get an alert instead of being logged in
            if ("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER".equalsIgnoreCase(status) || "LBL_ACC_DELETE_TXT".equalsIgnoreCase(status)) {
                GenerateAlertBox alertBox = activity.generalFunc.createAlertBox("", activity.generalFunc.getLabel("", status));
                alertBox.setCancelable(false);
                alertBox.setButtonClickListener(SignInCallback.this::onAlertResult);
            } else {
                PreferenceStore preferenceStore = PreferenceStore.instance;
                String unusedReferralCode = preferenceStore.getString(activity, "unusedReferralCode", "");
                // For example, stored "ABC" and sent "ABC" clears it; sent "" or "XYZ" keeps it
                // for a later attempt.
                if (!TextUtils.isEmpty(unusedReferralCode) && unusedReferralCode.equals(inviteCode)) {
                    preferenceStore.putString(activity, "unusedReferralCode", "");
                }
                // Created only for its constructor's effect; the instance is not kept.
                new LoginResponseHandler(pagingResponse.getOriginalResponse(), activity.generalFunc, activity, true);
                activity.generalFunc.setValue("User_Profile", pagingResponse.getMessage());
                new LinkLauncher(activity, pagingResponse.getMessage(), activity.generalFunc).launch();
            }
        } else {
            // Makes the button usable again so the user can retry.
            activity.completeButton.setVisibility(View.VISIBLE);
            activity.completeButton.setEnabled(true);
            activity.generalFunc.showError();
        }
    }

    @Override
    public void onError(Throwable e) {
        activity.showLoading(false, null);
        activity.completeButton.setVisibility(View.VISIBLE);
        activity.completeButton.setEnabled(true);
        activity.generalFunc.showError();
    }

    @Override
    public void onComplete() {
    }
}
