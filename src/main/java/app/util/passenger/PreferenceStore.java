package app.util.passenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Small values the app keeps between starts (tokens, the last phone number, one-off flags).
 */
public final class PreferenceStore {

    public static final PreferenceStore instance = new PreferenceStore();

    private static final String FILE_NAME = "passenger_store";

    private PreferenceStore() {
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** This device's id: Android's id for the app, or one made once and kept when it has none. */
    public String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getString(context, "deviceId", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                putString(context, "deviceId", deviceId);
            }
        }
        return deviceId;
    }

    /** Whether the server's popup was already checked since the app started. */
    public boolean isPopupShown(Context context) {
        return prefs(context).getBoolean("popupShown", false);
    }

    public void setPopupShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("popupShown", shown).apply();
    }

    public void setStaticPageSeen(Context context, boolean seen) {
        prefs(context).edit().putBoolean("staticPageSeen", seen).apply();
    }
}
