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

import androidx.core.app.r_2;

import com.zalnevan.DriverDetailFragment;
import com.zalnevan.DriverTimerMapFragment;
import com.general.files.MyApp;
import com.general.files.GeneralFunctions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.goviet.passenger.R;
import com.ui.GenerateAlertBox;

import java.util.Map;

import app.util.passenger.AppConstants;
import app.util.passenger.PreferenceStore;
import app.util.passenger.PassengerUtils;

import logger.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Messages arrive off the main thread, so the alert is built on the current activity's UI
     * thread.
     */
    private void showAlertOnUiThread(final String message, boolean hidePopup) {
        MyApp.getCurrentActivity().runOnUiThread(() -> showAlertBox(message));
    }

    private static void openNotiActivity(int btn_id) {
        Intent intent = new Intent(MyApp.getCurrentActivity(), NotiActivity.class);
        MyApp.getCurrentActivity().startActivity(intent);
    }

    /**
     * Any failure while building or showing the alert is logged and swallowed so that push
     * handling carries on.
     */
    private void showAlertBox(String message) {
        GeneralFunctions generalFunc = new GeneralFunctions(this);
        try {

            GenerateAlertBox alertBox = new GenerateAlertBox(MyApp.getCurrentActivity());
            alertBox.setContentMessage("", message);
            alertBox.setPositiveBtn(generalFunc.retrieveLangLBl("Ok", "LBL_BTN_OK_TXT"));

            // Pressing the button opens NotiActivity from the current activity.
            alertBox.setBtnClickListener(MyFirebaseMessagingService::openNotiActivity);
            alertBox.showAlertBox();

        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    private static void refreshDriverFragment() {
        // The cast below only holds because the foreground activity's toString contains
        // MainActivity.
        if (MyApp.getCurrentActivity() != null && MyApp.getCurrentActivity().toString().contains("MainActivity")) {
            DriverDetailFragment driverDetailFragment = ((MainActivity)MyApp.getCurrentActivity()).getDriverDetailFragment();
            if (driverDetailFragment != null) {
                driverDetailFragment.showMessageBadge();
            }
        }
    }

    private void showChatNotification(final String tripId, final String message) {
        PassengerUtils.notifyChatMessage(this, tripId, message);

        // The badge refresh touches views, so it is posted to the UI thread after the
        // notification.
        MyApp.getCurrentActivity().runOnUiThread(MyFirebaseMessagingService::refreshDriverFragment);

    }

    /**
     * The message is a JSON string: its Content field becomes the title and its Text field the
     * body.
     */
    private void showNotification(Context context, String message) {
        final String title = GeneralFunctions.getJsonValue("Content", message);
        final String body = GeneralFunctions.getJsonValue("Text", message);
        Intent intent;
        // With no app-specific launch intent, the package launch intent is used and brought to the
        // front in a new task.
        if(PassengerUtils.getLaunchIntent(context) != null){
            intent = PassengerUtils.getLaunchIntent(context);
        }else {
            intent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // FLAG_IMMUTABLE exists only from API 23, so earlier versions get FLAG_UPDATE_CURRENT
        // alone.
        int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlag |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with an equal intent means every call reuses and updates the same
        // PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                intent, pendingIntentFlag);


        r_2.e_2 mBuilder;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new r_2.e_2(context, PassengerUtils.getChannelId(context))
                .u(R.mipmap.ic_launcher_new)
                .o(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new))
                .h(androidx.core.content.a_2.c(context, R.color.white))
                .k(title)
                .j(body)
                .i(resultPendingIntent)
                .w(new r_2.c_2())
                .l(Notification.PRIORITY_LOW)
                .f(true);

        // The fixed id 11 makes each notification from this method replace the previous one.
        mNotificationManager.notify(11, mBuilder.b());
    }

    /**
     * Accepts either a JSON object or a JSON array; plain text returns false.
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
        AppLogger.debug("From: %s", remoteMessage.getFrom());

        // A message with an empty data map is ignored here.
        if (remoteMessage.getData().size() > 0) {
            AppLogger.debug("Firebase message content:.....");
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                AppLogger.debug("%s: %s", entry.getKey(), entry.getValue());

            }
            String message = remoteMessage.getData().get("message");
            // A missing hidepopup value, or anything other than "true", parses as false.
            boolean hidepopup = Boolean.parseBoolean(remoteMessage.getData().get("hidepopup"));
            AppLogger.error("onMessageReceived (data message): %s", remoteMessage.getData().toString());
            if (message != null && PassengerUtils.hasText(message)) {
                AppLogger.error("onMessageReceived message: %s", message);
                // JSON payloads are dispatched on their Message field, and anything else is
                // treated as plain text.
                if (isJsonValid(message)) {
                    // For chat, Content holds the trip id and Text holds the message body.
                    if (GeneralFunctions.getJsonValue("Message", message).equals("Chated")) {
                        final String iTripId = GeneralFunctions.getJsonValue("Content", message);
                        final String tMessage = GeneralFunctions.getJsonValue("Text", message);
                        try {
                            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                            // When the screen is off, or on any exception, only the bare chat
                            // notification keyed by trip id is posted.
                            if (pm.isScreenOn()) {
                                if (!MyApp.getCurrentActivity().toString().contains("MesDetailActivity")) {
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

                    // Payment success posts a notification and tells in-app receivers which order
                    // code was paid.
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

                    // Every JSON payload, whatever its Message field, is also broadcast in full.
                    Intent chatnoti = new Intent(AppConstants.ACTION_PUSH_MESSAGE);
                    chatnoti.putExtra(AppConstants.EXTRA_MESSAGE, message);
                    chatnoti.setPackage(getPackageName());
                    sendBroadcast(chatnoti);
                } else {
                    try {
                        // Text equal to the last stored text, ignoring case, skips the broadcast
                        // but is still notified below.
                        if (!PreferenceStore.INSTANCE.getString(this, "mesnotif", "").equals(message.toLowerCase())) {
                            Intent updatelocation = new Intent(AppConstants.ACTION_TEXT_NOTIFICATION);
                            updatelocation.putExtra(AppConstants.EXTRA_MESSAGE, message);
                            updatelocation.setPackage(getPackageName());
                            sendBroadcast(updatelocation);
                        }
                        // The text is stored after the check, so the next identical message counts
                        // as a repeat.
                        PreferenceStore.INSTANCE.putString(this, "mesnotif", message.toLowerCase());
                        PreferenceStore.INSTANCE.putString(this, "bmesnotif", "1");
                        PreferenceStore.INSTANCE.putString(this, "hidepopup", "" + hidepopup);

                        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                        // Every branch posts the notification; only a screen-on message with
                        // hidepopup true also gets the in-app alert.
                        if (pm.isScreenOn()) {
                            if (hidepopup) {
                                showAlertOnUiThread(message, true);
                                PassengerUtils.notifyMessage(this, message);
                            } else {
                                PassengerUtils.notifyMessage(this, message);
                            }
                        } else {
                            PassengerUtils.notifyMessage(this, message);
                        }
                    } catch (Exception e) {
                        PassengerUtils.notifyMessage(this, message);
                    }
                }
            }
            // This check is independent of "message", so a single payload can trigger both kinds
            // of handling.
            if ("LocationUpdate".equals(remoteMessage.getData().get("MsgType")) || "LocationUpdateOnTrip".equals(remoteMessage.getData().get("MsgType"))) {
                // Records when the last location push arrived.
                DriverTimerMapFragment.lastLocationUpdateTime = System.currentTimeMillis();
                Intent updatelocation = new Intent(AppConstants.ACTION_LOCATION_UPDATE);
                // The data map is forwarded as a JSON string in the same form that MyFCMClass
                // sends.
                JSONObject obj = new JSONObject(remoteMessage.getData());
                updatelocation.putExtra(AppConstants.ACTION_LOCATION_UPDATE, obj.toString());
                updatelocation.setPackage(getPackageName());
                sendBroadcast(updatelocation);
            }
        }

    }

    @Override
    public void onNewToken(String token) {
        AppLogger.debug("FCM token refreshed: %s", token);
    }
}
