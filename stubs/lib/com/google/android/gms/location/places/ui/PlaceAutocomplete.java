// Stand-in for the old Places autocomplete picker (play-services-places is not served here, and its
// search needs Google's servers). Nothing here picks a place: an error answer's status is read from
// its intent, and an answer without one reports that the picker is unavailable.
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class PlaceAutocomplete {
    public static final int RESULT_ERROR = 2;
    private static final String EXTRA_STATUS = "status";

    private PlaceAutocomplete() {
    }

    public static Status getStatus(Context context, Intent intent) {
        Status status = intent == null ? null : intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status
                : new Status(CommonStatusCodes.ERROR, "Place search is not available");
    }
}
