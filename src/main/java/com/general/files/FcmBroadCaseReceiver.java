package com.general.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gv.user.BaseRideActivity;

/**
 * Hands the messages the Firebase push service broadcasts to the ride screen. The message travels
 * in an extra named like the broadcast's action.
 */
public class FcmBroadCaseReceiver extends BroadcastReceiver {
    private final BaseRideActivity activity;

    public FcmBroadCaseReceiver(BaseRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(intent.getAction());
        if (message != null) {
            activity.onFcmMessageReceived(message);
        }
    }
}
