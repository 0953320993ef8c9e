package com.gv.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.general.files.MyApp;
import com.general.files.GeneralFunctions;
import com.google.android.gms.gcm.GcmListenerService;
import com.ui.GenerateAlertBox;

import app.util.passenger.AppConstants;
import app.util.passenger.PreferenceStore;
import app.util.passenger.PassengerUtils;

import logger.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    GeneralFunctions generalFunc = null;

    /**
     * Dialogs need the UI thread, so both helpers post to the current activity.
     */
    private void showMessageOnUiThread(final String message) {
        MyApp.getCurrentActivity().runOnUiThread(() -> showPopupMessage(message));
    }

    private void showAlertOnUiThread(final String message, boolean hidePopup) {
        MyApp.getCurrentActivity().runOnUiThread(() -> showAlertBox(message));
    }

    private static void showPopupMessage(String message) {
        (new GeneralFunctions(MyApp.getCurrentActivity())).showMessage("", message);
    }

    private static void openNotiActivity(int btn_id) {
        Intent intent = new Intent(MyApp.getCurrentActivity(), NotiActivity.class);
        MyApp.getCurrentActivity().startActivity(intent);
    }

    /**
     * This method is static, so it takes its context from the current activity rather than from
     * the service.
     */
    private static void showAlertBox(String message) {
        GeneralFunctions generalFunc = new GeneralFunctions(MyApp.getCurrentActivity());
        try {

            GenerateAlertBox alertBox = new GenerateAlertBox(MyApp.getCurrentActivity());
            alertBox.setContentMessage("", message);
            alertBox.setPositiveBtn(generalFunc.retrieveLangLBl("Ok", "LBL_BTN_OK_TXT"));

            alertBox.setBtnClickListener(MyGcmListenerService::openNotiActivity);
            alertBox.showAlertBox();

        } catch (Exception e) {
            AppLogger.logException(e);


        }
    }

    public boolean isJsonValid(String jsonData) {
        try {
            new JSONObject(jsonData);
        } catch (JSONException e) {
            try {
                new JSONArray(jsonData);
            } catch (JSONException ne) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String pushcode = data.getString("message");
        generalFunc = new GeneralFunctions(getApplicationContext());

        if (pushcode != null && PassengerUtils.hasText(pushcode)) {

            if (isJsonValid(pushcode)) {

                // For chat, Content is the trip id passed to the chat notification, and Text is
                // shown as a popup unless the message screen is in front.
                if (GeneralFunctions.getJsonValue("Message", pushcode).equals("Chated")) {

                    try {
                        PowerManager pm = (PowerManager) MyApp.getCurrentActivity().getSystemService(Context.POWER_SERVICE);
                        if (pm.isScreenOn()) {

                            PassengerUtils.notifyChat(this.getApplicationContext(), GeneralFunctions.getJsonValue("Content", pushcode));

                            if (!MyApp.getCurrentActivity().toString().contains("MesDetailActivity")) {
                                showMessageOnUiThread(GeneralFunctions.getJsonValue("Text", pushcode));
                            }
                        } else {
                            showMessageOnUiThread(pushcode);
                            PassengerUtils.notifyChat(this.getApplicationContext(), GeneralFunctions.getJsonValue("Content", pushcode));
                        }
                    } catch (Exception e) {

                        PassengerUtils.notifyChat(this.getApplicationContext(), GeneralFunctions.getJsonValue("Content", pushcode));
                    }
                }

                // Every JSON payload is broadcast in full after any chat handling.
                Intent chatnoti = new Intent(AppConstants.ACTION_PUSH_MESSAGE);
                chatnoti.putExtra(AppConstants.EXTRA_MESSAGE, pushcode);
                chatnoti.setPackage(getPackageName());
                sendBroadcast(chatnoti);


            } else {


                try {
                    // Text equal to the last stored text, ignoring case, is not broadcast again.
                    if (!PreferenceStore.INSTANCE.getString(this,"mesnotif", "").equals(pushcode.toLowerCase())) {
                        Intent updatelocation = new Intent(AppConstants.ACTION_TEXT_NOTIFICATION);
                        updatelocation.putExtra(AppConstants.EXTRA_MESSAGE, pushcode);
                        updatelocation.setPackage(getPackageName());
                        sendBroadcast(updatelocation);
                    }

                    PreferenceStore.INSTANCE.putString(this,"mesnotif", pushcode.toLowerCase());
                    PreferenceStore.INSTANCE.putString(this,"bmesnotif", "1");
                    // A missing hidepopup defaults to true here, whereas
                    // MyFirebaseMessagingService treats a missing value as false.
                    PreferenceStore.INSTANCE.putString(this,"hidepopup", "" + data.getBoolean("hidepopup", true));

                    PowerManager pm = (PowerManager) MyApp.getCurrentActivity().getSystemService(Context.POWER_SERVICE);
                    // When hidepopup is true, the alert shown opens NotiActivity on its button;
                    // when false, a plain message popup is shown. Both branches also post a
                    // notification.
                    if (pm.isScreenOn()) {
                        if (data.getBoolean("hidepopup", true)) {
                            showAlertOnUiThread(pushcode, true);
                            PassengerUtils.notifyMessage(this.getApplicationContext(), pushcode);
                        } else {

                            showMessageOnUiThread(pushcode);
                            PassengerUtils.notifyMessage(this.getApplicationContext(), pushcode);
                        }
                    } else {
                        PassengerUtils.notifyMessage(this.getApplicationContext(), pushcode);
                    }
                } catch (Exception e) {
                    PassengerUtils.notifyMessage(this.getApplicationContext(), pushcode);
                }
            }
        }
    }
}
