/*
 * Handles GCM pushes by taking the "message" string from the data bundle and treating JSON as chat
 * or push content and anything else as a plain text notice. JSON chat pushes post a chat
 * notification and may show a popup, and every JSON push is rebroadcast in-app. Text pushes are
 * deduplicated against the stored last message, persisted, and shown as a notification, plus a
 * popup or alert when the screen is on. UI steps run on the current activity's UI thread, and each
 * try block falls back to a notification if anything throws.
 */
package com.gv.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.App;
import com.general.files.GeneralFunctions;
import com.google.android.gms.gcm.GcmListenerService;
import com.ui.GenerateAlertBox;

import app.util.passenger.AppConstants;
import app.util.passenger.PreferenceStore;
import app.util.passenger.PassengerUtils;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Recreated from the application context on every message. The static helpers build their own
     * from the current activity instead.
     */
    GeneralFunctions generalFunc = null;

    private void showMessageOnUiThread(final String message) {
        App.getCurrentActivity().runOnUiThread(() -> showPopupMessage(message));
    }

    private void showAlertOnUiThread(final String message, boolean hidePopup) {
        App.getCurrentActivity().runOnUiThread(() -> showAlertBox(message));
    }

    /**
     * Shows a plain message with an empty title through a GeneralFunctions bound to the current
     * activity. Unlike showAlertBox, it attaches no button action.
     */
    private static void showPopupMessage(String message) {
        (new GeneralFunctions(App.getCurrentActivity())).showMessage("", message);
    }

    private static void openNotiActivity(int btn_id) {
        Intent intent = new Intent(App.getCurrentActivity(), NotiActivity.class);
        App.getCurrentActivity().startActivity(intent);
    }

    /**
     * Builds an alert with the message and an OK button that opens NotiActivity. Any exception
     * while building or showing it is only logged.
     */
    private static void showAlertBox(String message) {
        GeneralFunctions generalFunc = new GeneralFunctions(App.getCurrentActivity());
        try {

            GenerateAlertBox alertBox = new GenerateAlertBox(App.getCurrentActivity());
            alertBox.setContent("", message);
            alertBox.setPositiveButton(generalFunc.getLabel("Ok", "LBL_BTN_OK_TXT"));

            alertBox.setButtonClickListener(MyGcmListenerService::openNotiActivity);
            alertBox.show();

        } catch (Exception e) {
            Timber.e(e);


        }
    }

    /**
     * Returns true when the text parses as a JSON object or, failing that, as a JSON array.
     */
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

        if (pushcode != null && PassengerUtils.isNonBlank(pushcode)) {

            if (isJsonValid(pushcode)) {

                if (GeneralFunctions.getJsonValue("Message", pushcode).equals("Chated")) {

                    try {
                        // The power manager is reached through the current activity, so with no
                        // current activity the exception lands in the catch, which posts only the
                        // chat notification.
                        PowerManager pm = (PowerManager) App.getCurrentActivity().getSystemService(Context.POWER_SERVICE);
                        // With the screen on, the chat text pops up unless the chat detail screen
                        // is current. With the screen off, the popup is still queued before the
                        // notification.
                        if (pm.isScreenOn()) {

                            PassengerUtils.notifyChat(this.getApplicationContext(), GeneralFunctions.getJsonValue("Content", pushcode));

                            if (!App.getCurrentActivity().toString().contains("MesDetailActivity")) {
                                showMessageOnUiThread(GeneralFunctions.getJsonValue("Text", pushcode));
                            }
                        } else {
                            showMessageOnUiThread(GeneralFunctions.getJsonValue("Text", pushcode));
                            PassengerUtils.notifyChat(this.getApplicationContext(), GeneralFunctions.getJsonValue("Content", pushcode));
                        }
                    } catch (Exception e) {

                        PassengerUtils.notifyChat(this.getApplicationContext(), GeneralFunctions.getJsonValue("Content", pushcode));
                    }
                }

                // Every valid JSON push is rebroadcast in full, and setPackage keeps the broadcast
                // inside this app.
                Intent chatnoti = new Intent(AppConstants.ACTION_PUSH_MESSAGE);
                chatnoti.putExtra(AppConstants.EXTRA_MESSAGE, pushcode);
                chatnoti.setPackage(getPackageName());
                sendBroadcast(chatnoti);


            } else {


                try {
                    // Broadcasts only when the text differs, ignoring case, from the stored
                    // previous message. The new value is stored after this check.
                    if (!PreferenceStore.instance.getString(this,"mesnotif", "").equals(pushcode.toLowerCase())) {
                        Intent updatelocation = new Intent(AppConstants.ACTION_TEXT_NOTIFICATION);
                        updatelocation.putExtra(AppConstants.EXTRA_MESSAGE, pushcode);
                        updatelocation.setPackage(getPackageName());
                        sendBroadcast(updatelocation);
                    }

                    PreferenceStore.instance.putString(this,"mesnotif", pushcode.toLowerCase());
                    PreferenceStore.instance.putString(this,"bmesnotif", "1");
                    // Any value except "false" (ignoring case) counts as true, including a missing
                    // key, which String.valueOf turns into "null". For example, an absent key
                    // gives true and "FALSE" gives false.
                    boolean hidepopup = !"false".equalsIgnoreCase(String.valueOf(data.get("hidepopup")));
                    PreferenceStore.instance.putString(this,"hidepopup", "" + hidepopup);

                    PowerManager pm = (PowerManager) App.getCurrentActivity().getSystemService(Context.POWER_SERVICE);
                    // With the screen on, hidepopup chooses an alert whose button opens
                    // NotiActivity or a plain popup, and both also post the notification. With the
                    // screen off, only the notification is posted.
                    if (pm.isScreenOn()) {
                        if (hidepopup) {
                            showAlertOnUiThread(pushcode, true);
                            PassengerUtils.showTextNotification(this.getApplicationContext(), pushcode);
                        } else {

                            showMessageOnUiThread(pushcode);
                            PassengerUtils.showTextNotification(this.getApplicationContext(), pushcode);
                        }
                    } else {
                        PassengerUtils.showTextNotification(this.getApplicationContext(), pushcode);
                    }
                } catch (Exception e) {
                    PassengerUtils.showTextNotification(this.getApplicationContext(), pushcode);
                }
            }
        }
    }
}
