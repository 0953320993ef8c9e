// Stand-in for Play services' Auth entry point (Google sign-in needs the Play services app and
// Google's servers, so it is a plain sign-in stand-in): its GoogleSignInApi never signs anyone in.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // No sign-in screen ever ran: a missing answer is a cancel, any other is "not signed in".
            if (data == null) {
                return new GoogleSignInResult(new Status(CommonStatusCodes.CANCELED, "Google sign-in was cancelled"));
            }
            return new GoogleSignInResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Google sign-in is not available"));
        }
    };

    private Auth() {
    }
}
