package com.general.files;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.App;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.goviet.passenger.R;
import com.gv.user.BaseActivity;
import com.gv.user.LauncherActivity;
import com.ui.ErrorView;
import com.ui.GenerateAlertBox;
import com.ui.SelectableRoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import app.util.passenger.AppConstants;
import app.util.passenger.PreferenceStore;

/**
 * The app's common helper: the stored values and the user session, the server's language labels,
 * JSON readers, alerts and messages, formatting, validation and device checks.
 */
public class GeneralFunctions {
    public static final String PREFS_NAME = "passenger_prefs";
    public static final String MEMBER_ID_KEY = "iMemberId";
    public static final String FOREGROUND_KEY = "isAppInForeground";
    public static final int PERMISSION_REQUEST_CODE = 51;

    private static final Pattern NAME_PATTERN = Pattern.compile("^[\\p{L} ]+$");
    private static final Pattern INVALID_CHARS_PATTERN = Pattern.compile("[^\\p{L}\\p{N} ,./&()'-]");
    private static final Pattern TAX_ID_PATTERN = Pattern.compile("^\\d{10}(-\\d{3})?$");
    private static final Pattern REPEATED_TEXT_PATTERN = Pattern.compile("(.)\\1{3,}");

    private static String parsedLabelsSource;
    private static JSONObject parsedLabels;

    private final Context context;

    public GeneralFunctions(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- JSON ----

    private static Object getJsonRaw(String key, String json) {
        if (key == null || TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Object parsed = new JSONTokener(json).nextValue();
            if (parsed instanceof JSONObject) {
                Object value = ((JSONObject) parsed).opt(key);
                return value == JSONObject.NULL ? null : value;
            }
        } catch (JSONException e) {
            // Not a JSON object: nothing to read.
        }
        return null;
    }

    /** The value under key in the JSON object text, as text; "" when it is missing. */
    public static String getJsonValue(String key, String json) {
        Object value = getJsonRaw(key, json);
        return value == null ? "" : value.toString();
    }

    /** True when the value under key is "1" or "true". */
    public static boolean getJsonBoolean(String key, String json) {
        String value = getJsonValue(key, json);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static boolean isJSONkeyAvail(String key, String json) {
        return getJsonRaw(key, json) != null;
    }

    public static JSONArray getJsonArray(String key, String json) {
        Object value = getJsonRaw(key, json);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        return value == null ? null : getJsonArray(value.toString());
    }

    public static JSONArray getJsonArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject getJsonObject(String key, String json) {
        Object value = getJsonRaw(key, json);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        try {
            return value == null ? null : new JSONObject(value.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads column col of the row of table (an array in json) whose id field equals id. The id
     * field of a row is its first field named i...Id.
     */
    public String getTableValue(String id, String table, String col, String json) {
        JSONArray rows = getJsonArray(table, json);
        if (rows == null) {
            return "";
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) {
                continue;
            }
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String field = keys.next();
                if (field.startsWith("i") && field.endsWith("Id")) {
                    if (row.optString(field).equals(id)) {
                        return row.optString(col);
                    }
                    break;
                }
            }
        }
        return "";
    }

    // ---- Labels ----

    /** The server's label under key, or def when the labels have none. */
    public String getLabel(String def, String key) {
        String source = App.languageLabels;
        if (TextUtils.isEmpty(source)) {
            source = retrieveValue(AppConstants.LANGUAGE_LABELS);
        }
        JSONObject labels;
        synchronized (GeneralFunctions.class) {
            if (!TextUtils.equals(source, parsedLabelsSource)) {
                parsedLabelsSource = source;
                try {
                    parsedLabels = TextUtils.isEmpty(source) ? null : new JSONObject(source);
                } catch (JSONException e) {
                    parsedLabels = null;
                }
            }
            labels = parsedLabels;
        }
        String value = labels == null || key == null ? "" : labels.optString(key, "");
        return TextUtils.isEmpty(value) ? def : value;
    }

    // ---- Stored values and session ----

    public String retrieveValue(String key) {
        return prefs().getString(key, "");
    }

    public void setValue(String key, String value) {
        prefs().edit().putString(key, value == null ? "" : value).apply();
    }

    public void removeValue(String key) {
        prefs().edit().remove(key).apply();
    }

    /** The signed-in user's id, sent as iUserId; "" when nobody is signed in. */
    public String getMemberId() {
        return retrieveValue(MEMBER_ID_KEY);
    }

    public void setUserId(String userId) {
        setValue(MEMBER_ID_KEY, userId);
    }

    public boolean isUserLoggedIn() {
        return !TextUtils.isEmpty(getMemberId());
    }

    /** Signs the user out: the id, token, profile and trip state are removed. */
    public void clearUserSession() {
        removeValue(MEMBER_ID_KEY);
        removeValue("User_Profile");
        removeValue(AppConstants.KEY_COMPANY_TRIP);
        PreferenceStore.instance.putString(context, "currentUserToken", "");
    }

    /** Starts the app again from its launcher, closing every screen. */
    public void restartApp() {
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ActivityCompat.finishAffinity((Activity) context);
        }
    }

    /** A flow that can't go on: back to the start of the app. */
    public void handleFailure() {
        restartApp();
    }

    /**
     * The current flow (a trip, rated) is done: the app starts over, so Home shows with the profile
     * read again, which no longer holds the trip.
     */
    public void finishFlow() {
        restartApp();
    }

    public void updateForegroundState(boolean inForeground) {
        setValue(FOREGROUND_KEY, String.valueOf(inForeground));
    }

    /** True when the profile says the user's identity was verified. */
    public boolean isUserVerified(String profileJson) {
        return getJsonBoolean("eVerified", profileJson);
    }

    public void loadProfileImage(SelectableRoundedImageView imageView, String profileJson, String key) {
        String url = getJsonValue(key, profileJson);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.ic_no_pic_user);
        } else {
            Glide.with(context).load(url).placeholder(R.drawable.ic_no_pic_user).error(R.drawable.ic_no_pic_user).into(imageView);
        }
    }

    public void trackScreen(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        App.getInstance().getAnalytics().logEvent("screen_view", params);
    }

    // ---- Alerts and messages ----

    /** Shows an alert with an OK button and returns it, so callers can add a listener. */
    public GenerateAlertBox createAlertBox(String title, String message) {
        GenerateAlertBox alertBox = new GenerateAlertBox(context);
        alertBox.setContent(title, message);
        alertBox.setPositiveButton(getLabel(context.getString(R.string.text_ok), "LBL_BTN_OK_TXT"));
        alertBox.show();
        return alertBox;
    }

    public GenerateAlertBox createAlertBox(Context context) {
        return new GenerateAlertBox(context);
    }

    public void showAlertBox(GenerateAlertBox alertBox, String message) {
        alertBox.setContent("", message);
        alertBox.setPositiveButton(getLabel(context.getString(R.string.text_ok), "LBL_BTN_OK_TXT"));
        alertBox.setButtonClickListener(btnId -> alertBox.dismiss());
        alertBox.show();
    }

    public void showMessage(String title, String message) {
        GenerateAlertBox alertBox = createAlertBox(title, message);
        alertBox.setButtonClickListener(btnId -> alertBox.dismiss());
    }

    public void showMessage(View view, String message) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    public View getCurrentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public String getDialogTitle(Context context) {
        return context.getString(R.string.title_notification);
    }

    public void showError() {
        showMessage("", getLabel(context.getString(R.string.message_general_error), "LBL_TRY_AGAIN_TXT"));
    }

    public void hideLoader() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading(false, null);
        }
    }

    /** Tells the user that the place server could not be reached. */
    public void notifyLoadFailed() {
        Toast.makeText(context, getLabel(context.getString(R.string.message_general_error), "LBL_TRY_AGAIN_TXT"), Toast.LENGTH_LONG).show();
    }

    public void setErrorView(ErrorView errorView, String titleKey, String messageKey) {
        errorView.setTitle(getLabel(context.getString(R.string.title_error), titleKey));
        errorView.setMessage(getLabel(context.getString(R.string.message_general_error), messageKey));
        errorView.setRetryText(getLabel(context.getString(R.string.retry), "LBL_RETRY_TXT"));
    }

    /** Dialogs are laid out right to left when the user's language is. */
    public boolean shouldAdjustDialog() {
        return "rtl".equalsIgnoreCase(retrieveValue(AppConstants.LANGUAGE_TYPE));
    }

    public void adjustDialog(AlertDialog dialog) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public static String buildHtmlContent(Context context, String body) {
        int color = ContextCompat.getColor(context, R.color.primary_text_color);
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{font-family:sans-serif;font-size:14px;color:#"
                + String.format(Locale.US, "%06X", color & 0xFFFFFF)
                + ";margin:0;padding:0;}img{max-width:100%;}</style></head><body>"
                + (body == null ? "" : body) + "</body></html>";
    }

    // ---- Formatting ----

    private Locale userLocale() {
        String code = retrieveValue(AppConstants.LANGUAGE_CODE);
        return new Locale(TextUtils.isEmpty(code) ? "vi" : code);
    }

    /** The number as the user's language writes its digits; no grouping is added. */
    public String convertNumber(String value) {
        if (value == null) {
            return "";
        }
        char zero = DecimalFormatSymbols.getInstance(userLocale()).getZeroDigit();
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            out.append(c >= '0' && c <= '9' ? (char) (zero + (c - '0')) : c);
        }
        return out.toString();
    }

    /** The date text rewritten from one pattern to another; the text itself when it doesn't parse. */
    public String formatDate(String value, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(value);
            return new SimpleDateFormat(toPattern, userLocale()).format(date);
        } catch (ParseException | IllegalArgumentException e) {
            return value;
        }
    }

    public double parseDouble(double defaultValue, String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public int parseIntValue(int defaultValue, String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /** True when now lies between the two HH:mm times; an empty window never matches. */
    public boolean isTimeInRange(String start, String end) {
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
            Calendar now = Calendar.getInstance();
            int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            Calendar from = Calendar.getInstance();
            from.setTime(format.parse(start));
            Calendar to = Calendar.getInstance();
            to.setTime(format.parse(end));
            int fromMinute = from.get(Calendar.HOUR_OF_DAY) * 60 + from.get(Calendar.MINUTE);
            int toMinute = to.get(Calendar.HOUR_OF_DAY) * 60 + to.get(Calendar.MINUTE);
            return fromMinute <= toMinute
                    ? minute >= fromMinute && minute <= toMinute
                    : minute >= fromMinute || minute <= toMinute;
        } catch (ParseException e) {
            return false;
        }
    }

    // ---- Validation ----

    public boolean isValidName(String name) {
        return name != null && NAME_PATTERN.matcher(name.trim()).matches();
    }

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Addresses that can't receive an invoice: a local host or a domain without a dot. */
    public boolean isRejectedEmail(String email) {
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase(Locale.US);
        return !domain.contains(".") || domain.equals("localhost") || domain.endsWith(".local");
    }

    /** A Vietnamese tax code: ten digits, with a three-digit branch suffix after a dash. */
    public boolean isValidTaxId(String taxId) {
        return taxId != null && TAX_ID_PATTERN.matcher(taxId).matches();
    }

    public boolean hasInvalidChars(String text) {
        return text == null || INVALID_CHARS_PATTERN.matcher(text).find();
    }

    /** Text that isn't a real name: no letter at all, or one character repeated four times. */
    public boolean hasInvalidText(String text) {
        return text == null || !text.matches(".*\\p{L}.*") || REPEATED_TEXT_PATTERN.matcher(text).find();
    }

    // ---- Device ----

    /** True when location may be used; when it may not and request is set, asks for it. */
    public boolean hasLocationPermission(boolean request) {
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!granted && request && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        }
        return granted;
    }

    public void requestAppPermissions() {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CODE);
        }
    }

    /** True when the camera may be used; when it may not, asks for it. */
    public boolean isCameraPermissionGranted() {
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!granted && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
        return granted;
    }

    public boolean isGpsEnabled() {
        return isGpsEnabled(false);
    }

    /** True when a location provider is on; when none is and askUser is set, opens its settings. */
    public boolean isGpsEnabled(boolean askUser) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = manager != null
                && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (!enabled && askUser) {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return enabled;
    }

    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
