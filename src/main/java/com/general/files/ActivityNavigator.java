package com.general.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the app's screens and outside links from any context.
 */
public class ActivityNavigator {
    private final Context context;

    public ActivityNavigator(Context context) {
        this.context = context;
    }

    private Intent intentFor(Class<?> screen, Bundle extras) {
        Intent intent = new Intent(context, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public void startActivity(Class<?> screen, Bundle extras) {
        context.startActivity(intentFor(screen, extras));
    }

    public void startActivityForResult(Class<?> screen, Bundle extras, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intentFor(screen, extras), requestCode);
        } else {
            startActivity(screen, extras);
        }
    }

    /** Starts a system screen by its action, for a result. */
    public void startActionForResult(String action, int requestCode) {
        if (context instanceof Activity) {
            try {
                ((Activity) context).startActivityForResult(new Intent(action), requestCode);
            } catch (ActivityNotFoundException e) {
                // No screen for this action on this device.
            }
        }
    }

    /** Opens the link in the app that handles it; false when none does. */
    public boolean openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | NullPointerException e) {
            return false;
        }
    }

    /** Marks the current screen's work as done, so the screen that opened it reloads. */
    public void navigate() {
        if (context instanceof Activity) {
            ((Activity) context).setResult(Activity.RESULT_OK);
        }
    }
}
