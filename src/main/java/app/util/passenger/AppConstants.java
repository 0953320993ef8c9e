package app.util.passenger;

/**
 * Keys of the server's JSON replies and of the stored values, the app's user type, and the
 * broadcast actions that carry pushes to the screens.
 */
public final class AppConstants {

    private AppConstants() {
    }

    // Reply keys.
    public static final String STATUS_KEY = "Action";
    public static final String MESSAGE_KEY = "message";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String POPUP_ACTIVE_KEY = "isActive";
    public static final String POPUP_MESSAGE_KEY = "popupMessage";

    // The app and the user type sent with requests.
    public static final String APP_TYPE = "Passenger";
    public static final String USER_TYPE_KEY = "USER_TYPE";
    public static final String USER_TYPE_VALUE = "Passenger";
    public static final String DEVICE_ID_KEY = "DEVICE_ID";
    public static final String DEVICE_TYPE_KEY = "DEVICE_TYPE";
    public static final String contactQueryId = "Passenger";

    // Stored configuration.
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
    public static final String FORGOT_PASSWORD_LINK = "LINK_FORGET_PASS_PAGE_PASSENGER";
    public static final String GOOGLE_SENDER_ID = "GOOGLE_SENDER_ID";
    public static final String MOBILE_VERIFICATION_ENABLE = "MOBILE_VERIFICATION_ENABLE";
    public static final String CURRENCY_LIST = "LIST_CURRENCY";
    public static final String CURRENCY_NAME = "DEFAULT_CURRENCY_VALUE";
    public static final String GOOGLE_MAP_LANGUAGE_CODE = "GOOGLE_MAP_LANGUAGE_CODE_KEY";
    public static final String REFERRAL_SCHEME_ENABLE = "REFERRAL_SCHEME_ENABLE";
    public static final String SITE_TYPE = "SITE_TYPE";
    public static final String LANGUAGE_LABELS = "LANGUAGE_LABELS";
    public static final String LANGUAGE_LIST = "LIST_LANGUAGES";
    public static final String LANGUAGE_TYPE = "LANGUAGE_IS_RTL_KEY";
    public static final String LANGUAGE_CODE = "LANGUAGE_CODE_KEY";
    public static final String LANGUAGE_TITLE = "DEFAULT_LANGUAGE_VALUE";
    public static final String DIRECTION_KEY = "DIRECTION";
    public static final String ROTATED_DIRECTION = "rtl";
    public static final String KEY_DESTINATION_MODE = "APP_DESTINATION_MODE";
    public static final String DESTINATION_MODE_REQUIRED = "Strict";
    public static final String KEY_COMPANY_TRIP = "isCompanyTrip";
    public static final String READ_NOTIFICATION_IDS = "readNotificationIds";

    // Screens reported to analytics.
    public static final String BOOKING_DETAIL_SCREEN = "booking_detail";
    public static final String TRIP_DETAIL_KEY = "trip_detail";

    // Server messages that end a session.
    public static final String MSG_RESTART_APP = "DO_RESTART";
    public static final String MSG_SESSION_EXPIRED = "SESSION_OUT";

    // Broadcast actions of the push services and their extra.
    public static final String ACTION_PUSH_MESSAGE = "com.goviet.passenger.PUSH_MESSAGE";
    public static final String ACTION_LOCATION_UPDATE = "com.goviet.passenger.LOCATION_UPDATE";
    public static final String ACTION_TEXT_NOTIFICATION = "com.goviet.passenger.TEXT_NOTIFICATION";
    public static final String ACTION_PAYMENT_SUCCESS = "com.goviet.passenger.PAYMENT_SUCCESS";
    public static final String ACTION_GCM_MESSAGE = ACTION_PUSH_MESSAGE;
    public static final String ACTION_FCM_MESSAGE = ACTION_LOCATION_UPDATE;
    // A text push is a new notification in the inbox, so it also refreshes the inbox screens.
    public static final String NOTIFICATION_REFRESH_ACTION = ACTION_TEXT_NOTIFICATION;
    public static final String EXTRA_MESSAGE = "message";
}
