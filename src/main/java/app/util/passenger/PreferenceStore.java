package app.util.passenger;

import android.content.Context;
import android.content.SharedPreferences;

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
}
