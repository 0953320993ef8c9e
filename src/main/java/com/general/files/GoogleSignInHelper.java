package com.general.files;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.network.APIService;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Handles the answer of Google sign-in. Only a successful sign-in goes on; any other answer tells
 * the user that signing in with Google did not work.
 */
public class GoogleSignInHelper {
    private final Activity activity;

    public GoogleSignInHelper(Activity activity) {
        this.activity = activity;
    }

    public void handleResult(CompositeDisposable disposables, APIService apiService, GoogleSignInResult result) {
        if (result == null || !result.isSuccess()) {
            GeneralFunctions generalFunctions = new GeneralFunctions(activity);
            generalFunctions.showMessage("", generalFunctions.getLabel("Đăng nhập bằng Google không thành công.", "LBL_GOOGLE_SIGN_IN_FAILED"));
        }
    }
}
