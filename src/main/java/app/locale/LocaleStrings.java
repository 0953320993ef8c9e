/*
 * Turns the label JSON held in App.languageLabels into one shared object whose public String
 * fields hold UI text, with Gson mapping each JSON key to the field that names it in
 * @SerializedName. Callers go through getInstance, which parses lazily and parses again on each
 * call while the payload is still empty or "{}", so labels that arrive later are picked up by the
 * next call. Once real content has been parsed, that object is cached and handed to every caller.
 * The two static fields are read and written only inside the synchronized getInstance, so the
 * class lock guards them.
 */
package app.locale;

import android.text.TextUtils;

import com.App;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Holds the UI labels as one object that Gson fills from App.languageLabels, with one public field per label
 * key. Any key missing from the payload leaves its field null, so readers must allow for null
 * labels.
 */
public class LocaleStrings {

    /**
     * Cached parse result. It is null before the first call, and it is null again whenever Gson
     * returns null, which happens for a null or empty payload and for the JSON text "null". That
     * is why getInstance tests for null as well as reloadNeeded.
     */
    private static LocaleStrings instance = null;
    /**
     * True means the last parse saw no usable labels. It turns false only after parsing a payload
     * that is neither empty nor "{}". Nothing in this class sets it back to true, so once it is
     * false, later calls reuse instance unless instance is null.
     */
    private static boolean reloadNeeded = true;

    /**
     * Gson matches keys exactly and reflects over these fields, so the annotation string, not the
     * Java name, decides which JSON value lands here. Renaming a field is harmless, but a typo in
     * the annotation silently leaves the field null. The fields are public and non-final, so a
     * caller that overwrites one changes the label for every caller sharing the cached instance.
     */
    @SerializedName("LBL_BALANCE_TYPE")
    public String balanceType;
    /**
     * The key is spelled "REFERAL" and must stay that way to match the payload, even though the
     * field name spells it differently.
     */
    @SerializedName("LBL_SIGNUP_REFERAL_CODE")
    public String signupReferralCode;
    @SerializedName("LBL_TRIP_CANCEL_TXT")
    public String tripCancel;
    @SerializedName("LBL_CANCEL_TRIP_NOW")
    public String cancelTripNow;
    @SerializedName("LBL_REFERAL_SCHEME_TXT")
    public String referralSchemeText;
    @SerializedName("LBL_LESS_TXT")
    public String less;

    @SerializedName("LBL_NO_CARD_AVAIL_NOTE")
    public String noCardAvailNote;
    @SerializedName("LBL_MESSAGE_TXT")
    public String message;
    @SerializedName("LBL_CANCELLED")
    public String cancelled;
    @SerializedName("LBL_MORE_INFO")
    public String moreInfo;
    @SerializedName("LBL_TRIP_NO")
    public String tripNo;
    @SerializedName("LBL_REQUEST_FAILED_PROCESS")
    public String requestFailed;
    @SerializedName("LBL_PICK_UP_LOCATION")
    public String pickUpLocation;
    @SerializedName("LBL_CASH_TXT")
    public String cash;
    @SerializedName("LBL_ENTER_PROMO")
    public String enterPromo;
    @SerializedName("LBL_CANCELLED_BY_DRIVER")
    public String cancelledByDriver;
    @SerializedName("LBL_PAY_BY_CASH_TXT")
    public String payByCash;
    @SerializedName("LBL_DONE_TXT")
    public String done;
    @SerializedName("LBL_NOTES")
    public String notes;
    @SerializedName("LBL_FIRST_NAME_HEADER_TXT")
    public String firstNameHeader;
    @SerializedName("LBL_LAST_NAME_HEADER_TXT")
    public String lastNameHeader;
    @SerializedName("LBL_MOBILE_NUMBER_HEADER_TXT")
    public String mobileNumberHeader;
    @SerializedName("LBL_FINISHED_TXT")
    public String finished;
    @SerializedName("LBL_UPDATE_PLAY_SERVICE_NOTE")
    public String updatePlayServiceNote;
    @SerializedName("LBL_UPCOMING")
    public String upcoming;
    @SerializedName("LBL_PAST")
    public String past;
    @SerializedName("LBL_DEMO_CARD_DESC")
    public String demoCardDesc;
    @SerializedName("LBL_CARD_PAYMENT_DETAILS")
    public String cardPaymentDetails;
    @SerializedName("LBL_ALLOW_PERMISSIONS_APP")
    public String allowPermissionsApp;
    @SerializedName("LBL_ARRIVING_TXT")
    public String arriving;
    @SerializedName("LBL_REQUESTING_TXT")
    public String requesting;
    @SerializedName("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER")
    public String contactUsNotActivePassenger;
    @SerializedName("LBL_WALLET_PROMO_NOTE")
    public String walletPromoNote;
    @SerializedName("LBL_CANCELING_TXT")
    public String canceling;
    @SerializedName("LBL_AWAY")
    public String away;
    @SerializedName("LBL_BOOKING_CANCEL_REASON")
    public String bookingCancelReason;
    @SerializedName("LBL_CONFIRM_REQUEST_CANCEL_TXT")
    public String confirmRequestCancel;
    @SerializedName("LBL_DETAILS")
    public String details;
    @SerializedName("LBL_EN_ROUTE_TXT")
    public String enRoute;
    @SerializedName("LBL_USER_BALANCE")
    public String userBalance;
    @SerializedName("LBL_ADD_CARD")
    public String addCard;
    @SerializedName("LBL_STATE_NOT_ALLOW")
    public String stateNotAllowed;
    @SerializedName("LBL_HEADER_TOPBAR_SIGN_IN_TXT")
    public String signInTopbar;
    @SerializedName("LBL_LANGUAGE_TXT")
    public String language;
    @SerializedName("LBL_NO_INTERNET_TXT")
    public String noInternet;
    @SerializedName("LBL_PLACES_HEADER_TXT")
    public String placesHeader;
    @SerializedName("LBL_SOURCE_CONFIRM_HEADER_TXT")
    public String sourceConfirmHeader;
    @SerializedName("LBL_EMAIL_LBL_TXT")
    public String email;
    @SerializedName("LBL_DRIVER_ARRIVED_NOTIFICATION")
    public String driverArrivedNotification;
    @SerializedName("LBL_RETRY_TXT")
    public String retry;
    @SerializedName("LBL_CANCEL_TXT")
    public String cancel;
    @SerializedName("LBL_ALREADY_HAVE_ACC")
    public String alreadyHaveAccount;
    @SerializedName("LBL_REQUEST_NOW")
    public String requestNow;
    @SerializedName("LBL_DRIVER_ARRIVED_TXT")
    public String driverArrived;
    @SerializedName("LBL_SELECT_LANGUAGE_HINT_TXT")
    public String selectLanguageHint;
    @SerializedName("LBL_DIS_ALLOW_EDIT_CARD")
    public String disallowEditCard;
    @SerializedName("LBL_CONTINUE_TRIP_TXT")
    public String continueTrip;
    @SerializedName("LBL_ACC_SUB_INFO")
    public String accountSubInfo;
    @SerializedName("LBL_OTHER")
    public String other;
    @SerializedName("LBL_INVALID")
    public String invalid;
    @SerializedName("LBL_BTN_NEXT_TXT")
    public String nextButton;
    @SerializedName("LBL_BTN_TRIP_CANCEL_CONFIRM_TXT")
    public String tripCancelConfirmButton;
    /**
     * Read from the same label payload as the UI text. Like every field here, it is null when the
     * key is absent, so check it before use.
     */
    @SerializedName("LBL_GOOGLE_ANDROID_SERVER_KEY1")
    public String googleAndroidServerKey;
    @SerializedName("LBL_FEILD_EMAIL_ERROR_TXT")
    public String fieldEmailError;
    @SerializedName("LBL_ADD_DEST_MSG_DELIVER_ITEM")
    public String addDestMsgDeliverItem;
    @SerializedName("LBL_PHONE_EMAIL")
    public String phoneEmail;
    @SerializedName("LBL_LOADING_TXT")
    public String loading;
    @SerializedName("LBL_CHANGE_CARD")
    public String changeCard;
    @SerializedName("LBL_INVITE_CODE_HINT")
    public String inviteCodeHint;
    @SerializedName("LBL_SHARE_BTN_TXT")
    public String shareButton;
    @SerializedName("LBL_FIILL_NAME_EMAIL_TXT")
    public String fillNameEmail;
    /**
     * This key has no LBL_ prefix. Gson compares the whole key, so the payload must carry exactly
     * "SHARE_CONTENT".
     */
    @SerializedName("SHARE_CONTENT")
    public String shareContent;
    @SerializedName("LBL_BOOKING")
    public String booking;
    @SerializedName("LBL_EDIT_PROFILE_TXT")
    public String editProfile;
    @SerializedName("LBL_NEW_UPDATE_AVAIL")
    public String newUpdateAvailable;
    @SerializedName("LBL_VIEW_MORE_TXT")
    public String viewMore;
    @SerializedName("LBL_INVITE_FRIEND_TXT")
    public String inviteFriend;
    @SerializedName("LBL_SELECT_CURRENCY")
    public String selectCurrency;
    @SerializedName("LBL_VERIFY_MOBILE_CONFIRM_MSG")
    public String verifyMobileConfirmMsg;
    @SerializedName("LBL_PROMO_CODE_ENTER_TITLE")
    public String promoCodeEnterTitle;
    @SerializedName("LBL_UPDATE")
    public String update;
    @SerializedName("LBL_CARD_NUMBER_HEADER_TXT")
    public String cardNumberHeader;
    @SerializedName("LBL_BTN_OK_TXT")
    public String okButton;
    @SerializedName("LBL_SLIDE_UP_DETAIL")
    public String slideUpDetail;
    @SerializedName("LBL_CURRENCY_TXT")
    public String currency;
    @SerializedName("LBL_NO_CARD_AVAIL_HEADER_NOTE")
    public String noCardAvailHeaderNote;
    @SerializedName("LBL_INVITE_FRIEND_SHARE_TXT")
    public String inviteFriendShare;
    @SerializedName("LBL_CARD_NUMBER_HINT_TXT")
    public String cardNumberHint;
    @SerializedName("LBL_CVV_HEADER_TXT")
    public String cvvHeader;
    @SerializedName("LBL_ARRIVED_DIALOG_BTN_CONTINUE_TXT")
    public String arrivedDialogContinue;
    @SerializedName("LBL_TITLE_PAYMENT_ALERT")
    public String paymentAlertTitle;
    @SerializedName("LBL_PROMO_APPLIED")
    public String promoApplied;
    @SerializedName("LBL_CVV_HINT_TXT")
    public String cvvHint;
    @SerializedName("LBL_NOTIFY_RESTART_APP_TO_CHANGE")
    public String notifyRestartAppToChange;
    @SerializedName("LBL_LOGIN")
    public String login;
    @SerializedName("LBL_EXP_MONTH_HINT_TXT")
    public String expMonthHint;
    @SerializedName("LBL_PROMO_USED")
    public String promoUsed;
    @SerializedName("LBL_KM_DISTANCE_TXT")
    public String kmDistance;
    @SerializedName("LBL_EXP_YEAR_HINT_TXT")
    public String expYearHint;
    @SerializedName("LBL_ERROR_PASS_LENGTH_PREFIX")
    public String passwordLengthErrorPrefix;
    @SerializedName("LBL_REFERAL_SCHEME")
    public String referralScheme;
    @SerializedName("LBL_CONFIRM_BOOKING")
    public String confirmBooking;
    @SerializedName("LBL_CANCEL_BOOKING")
    public String cancelBooking;
    @SerializedName("LBL_CARD_INFO_SECURE_NOTE")
    public String cardInfoSecureNote;
    @SerializedName("LBL_ERROR_PASS_LENGTH_SUFFIX")
    public String passwordLengthErrorSuffix;
    @SerializedName("LBL_ENTER_REASON")
    public String enterReason;
    @SerializedName("LBL_ASSIGNED")
    public String assigned;
    @SerializedName("LBL_ERROR_NO_SPACE_IN_PASS")
    public String passwordNoSpaceError;
    @SerializedName("LBL_PENDING")
    public String pending;
    @SerializedName("LBL_PASSWORD_LBL_TXT")
    public String password;
    @SerializedName("LBL_WORK_PLACE")
    public String workPlace;
    @SerializedName("LBL_FEILD_REQUIRD_ERROR_TXT")
    public String fieldRequiredError;
    @SerializedName("LBL_BTN_PROFILE_UPDATE_PAGE_TXT")
    public String profileUpdateButton;
    @SerializedName("LBL_ADD_HOME_PLACE_TXT")
    public String addHomePlace;
    @SerializedName("LBL_CALL_TXT")
    public String call;
    @SerializedName("LBL_NOTE_NO_DRIVER_REQUEST")
    public String noDriverRequestNote;
    @SerializedName("LBL_DELIVERY_CONFIRMATION_CODE_TXT")
    public String deliveryConfirmationCode;
    @SerializedName("LBL_ADD_RECIPIENT_TXT")
    public String addRecipient;
    @SerializedName("LBL_HOME_PLACE")
    public String homePlace;
    @SerializedName("LBL_SEND_REQ")
    public String sendRequest;
    @SerializedName("LBL_PROMO_INVALIED")
    public String promoInvalid;
    @SerializedName("LBL_DESCRIPTION")
    public String description;
    @SerializedName("LBL_FARE_ESTIMATE_TXT")
    public String fareEstimate;
    @SerializedName("LBL_ADD_WORK_PLACE_TXT")
    public String addWorkPlace;
    @SerializedName("LBL_REASON")
    public String reason;
    @SerializedName("LBL_BTN_SEND_TXT")
    public String sendButton;
    @SerializedName("LBL_AMOUNT")
    public String amount;
    @SerializedName("LBL_PRMO_TXT")
    public String promo;
    @SerializedName("LBL_SKIP_TXT")
    public String skip;
    @SerializedName("LBL_SELECTING_LOCATION_TXT")
    public String selectingLocation;
    @SerializedName("LBL_ENABLE_GPS")
    public String enableGps;
    @SerializedName("LBL_MIN_SMALL_TXT")
    public String minSmall;
    /**
     * Filled the same way as the other key-like field above, and null when the payload omits it.
     */
    @SerializedName("LBL_GOOGLE_SERVER_KEY_PLACE")
    public String googlePlaceServerKey;
    @SerializedName("LBL_OR")
    public String or;
    @SerializedName("LBL_BTN_CANCEL_TRIP_TXT")
    public String cancelTripButton;
    @SerializedName("LBL_DEST_LOCATION")
    public String destLocation;
    @SerializedName("LBL_SEND_STATUS_CONTENT_TXT")
    public String sendStatusContent;
    @SerializedName("LBL_BTN_REGISTER_TXT")
    public String registerButton;
    @SerializedName("LBL_NO_SERVICE_AVAILABLE_TXT")
    public String noServiceAvailable;
    @SerializedName("LBL_CHANGE")
    public String change;
    @SerializedName("LBL_SIGNUP_SIGNUP")
    public String signup;
    @SerializedName("LBL_FORGET_PASS_TXT")
    public String forgotPassword;
    @SerializedName("LBL_BTN_REQUEST_PICKUP_TXT")
    public String requestPickupButton;
    @SerializedName("LBL_SESSION_TIME_OUT")
    public String sessionTimeOut;
    @SerializedName("LBL_TRY_AGAIN_TXT")
    public String tryAgain;
    @SerializedName("LBL_PROMO_REMOVED")
    public String promoRemoved;
    @SerializedName("LBL_CARD")
    public String card;
    /**
     * The key mixes case. Because matching is case-sensitive, a payload key "LBL_STATUS" would
     * leave this field null.
     */
    @SerializedName("LBL_Status")
    public String status;
    @SerializedName("LBL_COUNTRY_TXT")
    public String country;
    @SerializedName("LBL_ADD_DESTINATION_BTN_TXT")
    public String addDestinationButton;
    @SerializedName("LBL_PROFILE_TITLE_TXT")
    public String profileTitle;
    /**
     * To add a label, add another annotated public String field. Gson finds fields by reflection,
     * so no other registration is needed.
     */
    @SerializedName("LBL_ACC_DELETE_TXT")
    public String accountDelete;

    /**
     * Returns the shared label object and parses App.languageLabels again until it has held real content. Once
     * a non-empty payload other than "{}" has been parsed, the same instance is returned from then
     * on, and later changes to App.languageLabels are not picked up. The method is synchronized so that
     * concurrent first callers do not parse at the same time or overwrite instance with separate
     * objects.
     */
    public static synchronized LocaleStrings getInstance() {
        // Worked example: with App.languageLabels set to "", the first call gets null from Gson
        // and reloadNeeded stays true. A later call with {"LBL_CASH_TXT":"Cash"} parses again,
        // sets cash to "Cash" and makes reloadNeeded false. A third call skips this block and
        // returns the same object even if the payload has changed.
        if (instance == null || reloadNeeded) {
            // A fresh Gson parse replaces the whole object, so while reloads are still happening,
            // edits callers made to the previous instance are lost. Malformed JSON throws
            // JsonSyntaxException out of getInstance before the next line runs. Both static fields
            // then keep their earlier values, and the next call tries again.
            instance = new Gson().fromJson(App.languageLabels, LocaleStrings.class);
            // This tests the raw string, not the parsed result. It uses an exact comparison, so "{
            // }" or "{}" followed by a newline count as real content: reloading stops even though
            // every label is null. It also reads App.languageLabels a second time rather than
            // reusing the value just parsed.
            reloadNeeded = TextUtils.isEmpty(App.languageLabels) || "{}".equals(App.languageLabels);
        }

        // This can be null: an empty or null payload yields null rather than an object, while "{}"
        // yields an object whose labels are all null. Callers must handle both cases.
        return instance;
    }
}
