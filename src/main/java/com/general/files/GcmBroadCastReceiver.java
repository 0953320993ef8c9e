/*
 * Relays the text of each push broadcast it receives to the ride screen given at construction,
 * which handles it in onGcmMessageReceived.
 */
package com.general.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gv.user.BaseRideActivity;

import app.util.passenger.AppConstants;

/**
 * Hands the messages the GCM push service broadcasts to the ride screen.
 */
public class GcmBroadCastReceiver extends BroadcastReceiver {
    private final BaseRideActivity activity;

    public GcmBroadCastReceiver(BaseRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(AppConstants.EXTRA_MESSAGE);
        // Broadcasts without the message extra are ignored, so the screen never gets null.
        if (message != null) {
            activity.onGcmMessageReceived(message);
        }
    }
}
