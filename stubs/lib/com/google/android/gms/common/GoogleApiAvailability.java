// Stand-in for Play services' availability check (play-services-base needs the Play services app,
// which the build replaces with stand-ins). The Google services this app calls are all provided by
// those stand-ins, so they are always available: the check answers ConnectionResult.SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
