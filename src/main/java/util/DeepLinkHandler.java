package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.general.files.ActivityNavigator;
import com.gv.user.WebViewActivity;

/**
 * Opens a banner's link. A partner page that WebViewActivity shows opens there, a link one of the
 * app's own screens handles opens that screen, and any other web link opens in the browser. An
 * "action:" value that no screen handles opens nothing.
 */
public final class DeepLinkHandler {

    private DeepLinkHandler() {
    }

    /** Returns false when nothing could open the link. */
    public static boolean handleLink(Activity activity, String link) {
        if (activity == null || TextUtils.isEmpty(link) || TextUtils.isEmpty(link.trim())) {
            return false;
        }
        Uri uri = Uri.parse(link.trim());
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }

        String page = partnerPage(uri.getHost());
        if (page != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("PAGE", page);
            activity.startActivity(intent);
            return true;
        }

        Intent inApp = new Intent(Intent.ACTION_VIEW, uri);
        inApp.setPackage(activity.getPackageName());
        if (inApp.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(inApp);
            return true;
        }

        if ("action".equalsIgnoreCase(scheme)) {
            return false;
        }
        return new ActivityNavigator(activity).openUrl(uri.toString());
    }

    /** The WebViewActivity page that shows this host's site, or null. */
    private static String partnerPage(String host) {
        if (host == null) {
            return null;
        }
        host = host.toLowerCase();
        if (host.equals("taxi-tai.com") || host.endsWith(".taxi-tai.com")) {
            return "gotruck";
        }
        if (host.equals("vexere.com") || host.endsWith(".vexere.com")) {
            return "vexere";
        }
        return null;
    }
}
