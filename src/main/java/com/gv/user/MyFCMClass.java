/*
 * Forwards each incoming Firebase data message as a JSON object string in an app-private
 * broadcast, using the location-update action both as the action and as the extra's key.
 */
package com.gv.user;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.passenger.AppConstants;

import org.json.JSONObject;

public class MyFCMClass extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent updatelocation = new Intent(AppConstants.ACTION_LOCATION_UPDATE);
        JSONObject obj = new JSONObject(remoteMessage.getData());
        updatelocation.putExtra(AppConstants.ACTION_LOCATION_UPDATE, obj.toString());
        updatelocation.setPackage(getPackageName());
        sendBroadcast(updatelocation);
    }
}
