package app.util.passenger;

import android.content.Context;

import com.general.files.ActivityNavigator;

/**
 * Opens a web page in the browser.
 */
public final class BrowserUtils {

    private BrowserUtils() {
    }

    public static void openUrl(Context context, String url) {
        new ActivityNavigator(context).openUrl(url);
    }
}
