// Stand-in for Play services' Google sign-in result (sign-in needs the Play services app and Google's
// servers). The sign-in stand-in only ever makes unsuccessful results, so it carries just the status.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
    private final Status status;

    public GoogleSignInResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }
}
