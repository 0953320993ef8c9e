/*
 * Handles Firebase pushes for the passenger app by routing the "message" data field as either JSON
 * or plain text. JSON messages may trigger chat, payment-success or driver-nearby handling, and
 * all of them are then rebroadcast as a general push. Plain text is deduplicated, stored in
 * preferences and shown as a notification, with an alert as well in one case. Location-update
 * messages are broadcast separately with the whole data map and stamp a static time on
 * DriverTimerMapFragment. UI work goes through App.getCurrentActivity() and runOnUiThread, and the
 * try blocks fall back to a plain notification when anything throws.
 */
package com.gv.user;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zalnevan.DriverDetailFragment;
import com.zalnevan.DriverTimerMapFragment;
import com.App;
import com.general.files.GeneralFunctions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.goviet.passenger.R;
import com.ui.GenerateAlertBox;

import java.util.Map;

import app.util.passenger.AppConstants;
import app.util.passenger.PreferenceStore;
import app.util.passenger.PassengerUtils;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Moves the alert onto the current activity's UI thread, because onMessageReceived runs on a
     * background thread and dialogs must be shown from the main thread.
     */
    private void showAlertOnUiThread(final String message, boolean hidePopup) {
        App.getCurrentActivity().runOnUiThread(() -> showAlertBox(message));
    }

    /**
     * Serves as the alert box's button listener and starts NotiActivity from whichever activity is
     * current when the button is pressed.
     */
    private static void openNotiActivity(int btn_id) {
        Intent intent = new Intent(App.getCurrentActivity(), NotiActivity.class);
        App.getCurrentActivity().startActivity(intent);
    }

    /**
     * Builds an alert with an empty title and the raw message text, takes the OK label from
     * GeneralFunctions.getLabel, and makes the button open NotiActivity. Any exception while
     * building or showing the alert is only logged.
     */
    private void showAlertBox(String message) {
        GeneralFunctions generalFunc = new GeneralFunctions(this);
        try {

            GenerateAlertBox alertBox = new GenerateAlertBox(App.getCurrentActivity());
            alertBox.setContent("", message);
            alertBox.setPositiveButton(generalFunc.getLabel("Ok", "LBL_BTN_OK_TXT"));

            alertBox.setButtonClickListener(MyFirebaseMessagingService::openNotiActivity);
            alertBox.show();

        } catch (Exception e) {
            Timber.e(e);

        }
    }

    /**
     * Acts only when the current activity's toString contains "MainActivity", which guards the
     * cast below. The driver detail fragment may be absent, so it is null-checked before its badge
     * is shown.
     */
    private static void refreshDriverFragment() {
        if (App.getCurrentActivity() != null && App.getCurrentActivity().toString().contains("MainActivity")) {
            DriverDetailFragment driverDetailFragment = ((MainActivity)App.getCurrentActivity()).getDriverDetailFragment();
            if (driverDetailFragment != null) {
                driverDetailFragment.showMessageBadge();
            }
        }
    }

    /**
     * Posts the chat notification with its text first, then refreshes the badge on the UI thread,
     * because fragment views may only be touched from the main thread.
     */
    private void showChatNotification(final String tripId, final String message) {
        PassengerUtils.notifyChatMessage(this, tripId, message);

        App.getCurrentActivity().runOnUiThread(MyFirebaseMessagingService::refreshDriverFragment);

    }

    /**
     * Reads the title from the JSON "Content" field and the body from "Text" of the same message
     * string.
     */
    private void showNotification(Context context, String message) {
        final String title = GeneralFunctions.getJsonValue("Content", message);
        final String body = GeneralFunctions.getJsonValue("Text", message);
        Intent intent;
        // Prefers the intent from getRecentAppIntent. Otherwise it uses the package launch intent,
        // whose flags start a task or bring the existing one forward.
        if(PassengerUtils.getRecentAppIntent(context) != null){
            intent = PassengerUtils.getRecentAppIntent(context);
        }else {
            intent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // FLAG_IMMUTABLE is added only from API 23, where it exists. Apps targeting API 31 or
        // later must declare mutability or creating the PendingIntent throws.
        int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlag |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT updates an existing matching PendingIntent
        // instead of creating another one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                intent, pendingIntentFlag);


        NotificationCompat.Builder mBuilder;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context, PassengerUtils.ensureDriverNotificationChannel(context))
                .setSmallIcon(R.mipmap.ic_launcher_new)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new))
                .setColor(ContextCompat.getColor(context, R.color.white))
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(resultPendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        // The fixed id 11 makes each notification from this method replace the previous one. For
        // example, a payment success followed by a driver-nearby push leaves only the
        // driver-nearby notification.
        mNotificationManager.notify(11, mBuilder.build());
    }

    /**
     * Accepts text that parses as a JSON object or, failing that, as a JSON array. For example,
     * {"Message":"Chated"} and [1] return true, while hello returns false.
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
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("From: %s", remoteMessage.getFrom());

        // Pushes with an empty data map are ignored entirely, including the location-update check.
        if (remoteMessage.getData().size() > 0) {
            Timber.d("Firebase message content:.....");
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                Timber.d("%s: %s", entry.getKey(), entry.getValue());

            }
            String message = remoteMessage.getData().get("message");
            // parseBoolean is true only for "true" in any letter case, so a missing key yields
            // false.
            boolean hidepopup = Boolean.parseBoolean(remoteMessage.getData().get("hidepopup"));
            Timber.e("onMessageReceived (data message): %s", remoteMessage.getData().toString());
            if (message != null && PassengerUtils.isNonBlank(message)) {
                Timber.e("onMessageReceived message: %s", message);
                if (isJsonValid(message)) {
                    // Chat pushes carry the trip id in "Content" and the chat text in "Text".
                    if (GeneralFunctions.getJsonValue("Message", message).equals("Chated")) {
                        final String iTripId = GeneralFunctions.getJsonValue("Content", message);
                        final String tMessage = GeneralFunctions.getJsonValue("Text", message);
                        try {
                            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                            // When the screen is off, or on any exception, only the bare chat
                            // notification (no message text) is posted.
                            if (pm.isScreenOn()) {
                                // Away from the chat detail screen, the text notification is
                                // posted and the badge refreshed. On that screen, only a
                                // notification is posted, and it falls back to the textless one
                                // when "Text" is empty.
                                if (!App.getCurrentActivity().toString().contains("MesDetailActivity")) {
                                    showChatNotification(iTripId, tMessage);
                                } else {
                                    if (!TextUtils.isEmpty(tMessage)) PassengerUtils.notifyChatMessage(this, iTripId, tMessage);
                                    else PassengerUtils.notifyChat(this.getApplication(), iTripId);
                                }
                            } else {
                                PassengerUtils.notifyChat(this.getApplication(), iTripId);
                            }
                        } catch (Exception e) {
                            PassengerUtils.notifyChat(this.getApplication(), iTripId);
                        }
                    }

                    // The Message checks are independent ifs, so a JSON push of any type still
                    // reaches the general broadcast below. Payment success also broadcasts its
                    // orderCode to in-app receivers.
                    if ("PaymentTicketSuccess".equals(GeneralFunctions.getJsonValue("Message", message))) {
                        showNotification(this, message);
                        Intent paymentSuccessIntent = new Intent(AppConstants.ACTION_PAYMENT_SUCCESS);
                        final String orderCode = GeneralFunctions.getJsonValue("orderCode", message);
                        paymentSuccessIntent.putExtra("orderCode", orderCode);
                        paymentSuccessIntent.setPackage(getPackageName());
                        sendBroadcast(paymentSuccessIntent);
                    }

                    if ("DriverPickUpLocationNearBy".equals(GeneralFunctions.getJsonValue("Message", message))) {
                        showNotification(this, message);
                    }

                    // Every valid JSON message is rebroadcast in full, and setPackage keeps the
                    // broadcast inside this app.
                    Intent chatnoti = new Intent(AppConstants.ACTION_PUSH_MESSAGE);
                    chatnoti.putExtra(AppConstants.EXTRA_MESSAGE, message);
                    chatnoti.setPackage(getPackageName());
                    sendBroadcast(chatnoti);
                } else {
                    try {
                        // The text broadcast is sent only when the message differs, ignoring case,
                        // from the last stored one. For example, "Hello" after "HELLO" is not
                        // rebroadcast, though a notification is still shown below.
                        if (!PreferenceStore.instance.getString(this, "mesnotif", "").equals(message.toLowerCase())) {
                            Intent updatelocation = new Intent(AppConstants.ACTION_TEXT_NOTIFICATION);
                            updatelocation.putExtra(AppConstants.EXTRA_MESSAGE, message);
                            updatelocation.setPackage(getPackageName());
                            sendBroadcast(updatelocation);
                        }
                        // The message is stored after the comparison, so the check above always
                        // sees the previous message rather than this one.
                        PreferenceStore.instance.putString(this, "mesnotif", message.toLowerCase());
                        PreferenceStore.instance.putString(this, "bmesnotif", "1");
                        PreferenceStore.instance.putString(this, "hidepopup", "" + hidepopup);

                        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                        if (pm.isScreenOn()) {
                            // Only when the screen is on and hidepopup is true is an alert shown
                            // as well. Every other branch posts just the text notification.
                            if (hidepopup) {
                                showAlertOnUiThread(message, true);
                                PassengerUtils.showTextNotification(this, message);
                            } else {
                                PassengerUtils.showTextNotification(this, message);
                            }
                        } else {
                            PassengerUtils.showTextNotification(this, message);
                        }
                    } catch (Exception e) {
                        PassengerUtils.showTextNotification(this, message);
                    }
                }
            }
            // Location updates are keyed on MsgType, independent of the message field, so one push
            // can be handled both ways.
            if ("LocationUpdate".equals(remoteMessage.getData().get("MsgType")) || "LocationUpdateOnTrip".equals(remoteMessage.getData().get("MsgType"))) {
                // Records the receipt time in a static field shared with DriverTimerMapFragment.
                DriverTimerMapFragment.lastLocationUpdateTime = System.currentTimeMillis();
                Intent updatelocation = new Intent(AppConstants.ACTION_LOCATION_UPDATE);
                JSONObject obj = new JSONObject(remoteMessage.getData());
                updatelocation.putExtra(AppConstants.ACTION_LOCATION_UPDATE, obj.toString());
                updatelocation.setPackage(getPackageName());
                sendBroadcast(updatelocation);
            }
        }

    }

    /**
     * The refreshed token is only logged; this class does not send it anywhere.
     */
    @Override
    public void onNewToken(String token) {
        Timber.d("FCM token refreshed: %s", token);
    }
}
