// Stand-in for Play services' Google sign-in API (it needs the Play services app and Google's servers).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
