/*
 * Once a phone number is verified, fetches the Firebase instance token and then asks the back end
 * whether the number has an account. startVerification has to run first: it hands the token to
 * checkPhone, or null when the token task fails or has no result. checkPhone sends the request on
 * the io scheduler and handles the answer on the main thread. A true status goes to
 * LoginResponseHandler and the answer's message to LinkLauncher.launch. A DO_REGISTER message
 * opens RegisterActivity, and any other answer or a failed request shows an error. The request
 * joins the caller's CompositeDisposable, so clearing that drops an answer still in flight.
 */
package com.general.files;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.goviet.passenger.R;
import com.gv.user.RegisterActivity;
import com.network.APIService;

import app.util.passenger.AppConstants;
import app.util.passenger.PreferenceStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Goes on from a verified phone number: a registered user is signed in and sent to Home, a new
 * one to the registration screen.
 */
public class OtpVerifier {
    /**
     * The message the back end sends, with a false status, for a number that has no account yet.
     */
    public static final String DO_REGISTER = "DO_REGISTER";

    private final Activity activity;
    private final CompositeDisposable disposables;
    private final APIService apiService;
    private final GeneralFunctions generalFunctions;

    public OtpVerifier(Activity activity, CompositeDisposable disposables, APIService apiService) {
        this.activity = activity;
        this.disposables = disposables;
        this.apiService = apiService;
        this.generalFunctions = new GeneralFunctions(activity);
    }

    public void startVerification(String phone) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(activity, task -> {
            // A failed or empty token task still goes on with a null token, so the phone check
            // runs whether or not a token was obtained.
            String token = task.isSuccessful() && task.getResult() != null ? task.getResult().getToken() : null;
            checkPhone(phone, token);
        });
    }

    private void checkPhone(String phone, String firebaseToken) {
        disposables.add(apiService.checkPhoneNumber(phone, firebaseToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
                        if (GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response)) {
                            new LoginResponseHandler(response, generalFunctions, activity, false);
                            new LinkLauncher(activity, message, generalFunctions).launch();
                        } else if (DO_REGISTER.equals(message)) {
                            Bundle extras = new Bundle();
                            // RegisterActivity gets the stored currentUserToken as vId, an empty
                            // string when none is stored, and the checked number as vPhone.
                            extras.putString("vId", PreferenceStore.instance.getString(activity, "currentUserToken", ""));
                            extras.putString("vPhone", phone);
                            activity.startActivity(new Intent(activity, RegisterActivity.class).putExtras(extras));
                        } else {
                            // The server's message is passed as the label key, with the general
                            // error text as its fallback.
                            generalFunctions.showMessage("", generalFunctions.getLabel(
                                    activity.getString(R.string.message_general_error), message));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
