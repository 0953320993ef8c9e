/*
 * Static helpers for an Android client: map geometry and marker animation, locale and date
 * formatting, media permissions, status-bar notifications, text-field checks, reverse and forward
 * geocoding, and tax-invoice parsing. The geocoding path starts in updateLocationFromGeocode. It
 * runs the platform Geocoder off the main thread through geocodeTask and geocodeLocation, then
 * hands the result to LocationStore.updateLocation on the main thread. When geocoding fails and
 * the caller allows it, it falls back to updateLocationViaPlaceApi. Shared state lives in the
 * static lastTarget, written by animateMarker, and in the tax info that getTaxInfo caches on the
 * App singleton. Both notification builders post under the same notification id, so a newer
 * notification replaces an older one still on screen.
 */
package app.util.passenger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import api.ApiClient;
import com.App;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.general.files.LocationStore;
import com.general.files.ProgressDialogHelper;
import com.general.files.GeneralFunctions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.goviet.passenger.R;
import com.gv.user.BaseActivity;
import com.model.GVGeocodeItem;
import com.model.TaxInfo;
import com.model.response.GVGeocodeResponse;
import com.model.response.GeocodeResponse;
import com.network.APIService;
import com.ui.editBox.MaterialEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class PassengerUtils {
    /**
     * Set by animateMarker only when isAddBearing is true. Being static, one value is shared by
     * all markers and callers, so it holds whichever bearing animation started last.
     */
    public static LatLng lastTarget;
    public static String appSessionKey = "APP_SESSION_ID";
    public static String deviceSessionKey = "DEVICE_SESSION_ID";
    /**
     * Patterns for formatDate. dateFormatDmy gives day-month-year with dashes, and dateTimePattern
     * a sortable 24-hour timestamp. displayDateTimePattern uses a 12-hour clock with an am/pm
     * marker whose text depends on the locale, which formatDate fixes to vi-VN. timeDatePattern
     * puts the 24-hour time before the date.
     */
    public static String dateFormatDmy = "dd-MM-yyyy";
    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    public static String displayDateTimePattern = "dd/MM/yyyy hh:mm a";
    public static String timeDatePattern = "HH:mm dd-MM-yyyy";

    /**
     * Great-circle distance in kilometres by the haversine formula on a sphere, with degrees as
     * input. Example: two points one degree of latitude apart on the equator give dLat ≈ 0.017453
     * rad, a ≈ 7.615e-5 and c ≈ 0.017453, so the result is about 111.19 km. Longitude differences
     * are not normalised, but sin² makes a 360-degree shift give the same value.
     */
    public static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        int EARTH_RADIUS = 6371; // Approx Earth radius in KM
        double dLat = Math.toRadians((lat2 - lat1));
        double dLon = Math.toRadians((lon2 - lon1));

        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2)
                        + Math.cos(Math.toRadians(lat1))
                        * Math.cos(Math.toRadians(lat2))
                        * Math.sin(dLon / 2)
                        * Math.sin(dLon / 2);
        // c is the central angle in radians between the two points, and multiplying by the radius
        // turns it into an arc length.
        double c = 2 * Math.asin(Math.sqrt(a));

        return (EARTH_RADIUS * c);
    }

    /**
     * Distance in metres from Location.distanceTo, which measures on the WGS84 ellipsoid rather
     * than a sphere, so it can differ slightly from haversineKm times 1000. The provider strings
     * only label the two temporary Location objects, and the float result is widened to double.
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        Location loc1 = new Location("location A");
        loc1.setLatitude(lat1);
        loc1.setLongitude(lon1);

        Location loc2 = new Location("location B");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lon2);
        return loc1.distanceTo(loc2);
    }

    /**
     * Animates a marker to a LatLng position using linear interpolation.
     * Animation follows a linear path between starting position and end position.
     *
     * @param mMarker                   Marker to be animated
     * @param finalPosition             Final position of the marker
     */
    public static void animateMarker(Marker mMarker, LatLng finalPosition,
                                     boolean isHideMarker, GoogleMap mMap,
                                     boolean isAddBearing) {
        // Any null argument makes the call a no-op, with no movement, no visibility change and no
        // rotation.
        if (mMarker == null || finalPosition == null || mMap == null) return;

        // The Handler binds to the calling thread's looper, so the call needs a thread with a
        // looper, normally the main thread, and every frame runs there.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();

        // Start position is converted to a whole screen pixel and back. The animation therefore
        // starts from the marker position rounded to a pixel of the current projection, not from
        // its exact LatLng.
        Point startPoint = proj.toScreenLocation(mMarker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t;

                // Linear progress over 500 ms: at 250 ms t is 0.5 and the marker sits halfway
                // between start and end. t is not clamped, so a frame arriving after 500 ms gives
                // t of 1 or more.
                t = interpolator.getInterpolation((float) elapsed / (float) 500);

                // Latitude and longitude are blended separately, so the path is a straight line in
                // degree space rather than a great-circle arc. For example, moving from longitude
                // 179 to -179 passes through 0.
                double lng = t * finalPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * finalPosition.latitude + (1 - t) * startLatLng.latitude;

                if ((double) t < 1.0) {
                    mMarker.setPosition(new LatLng(lat, lng));
                    // Reschedules about every 16 ms, roughly 60 frames per second, until t reaches
                    // 1.
                    handler.postDelayed(this, 16);
                } else {
                    // The last frame snaps to the exact target instead of the interpolated value
                    // for t at or past 1. Visibility is only set here at the end, so a hidden
                    // marker stays hidden while it moves.
                    mMarker.setPosition(new LatLng(finalPosition.latitude, finalPosition.longitude));
                    if (isHideMarker) {
                        mMarker.setVisible(false);
                    } else {
                        mMarker.setVisible(true);
                    }
                }
            }
        });

        // Rotation runs alongside the move on its own one-second timer. It aims at the bearing
        // from the pixel-rounded start to the target.
        if (isAddBearing) {
            lastTarget = finalPosition;
            float toRotation = (float) computeBearing(startLatLng, finalPosition);

            animateRotation(mMarker, toRotation);
        }
    }

    // Rotates the marker towards the given angle over one second
    public static void animateRotation(final Marker myMarker, final float toRotation) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        // Starts from the marker's current rotation, which may be partway through an earlier
        // rotation. A second call does not cancel the first, so both runnables keep setting the
        // rotation until each one finishes.
        final float startRotation = myMarker.getRotation();
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / 1000);
                // Plain linear blend with no wrap-around: going from 350 to 10 degrees turns 340
                // degrees backwards rather than 20 forwards. A blended value below -180 is halved
                // before it is applied, so -200 is set as -100.
                float rotation = t * toRotation + (1 - t) * startRotation;
                myMarker.setRotation(-rotation > 180 ? rotation / 2 : rotation);
                if (t < 1.0) {
                    // Keeps rescheduling about every 16 ms until one second has passed.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * For bearing
     */
    public static double computeBearing(LatLng from, LatLng to) {
        double lat1 = from.latitude * 3.14159 / 180.0;
        double lng1 = from.longitude * 3.14159 / 180.0;
        double lat2 = to.latitude * 3.14159 / 180.0;
        double lng2 = to.longitude * 3.14159 / 180.0;
        double y = Math.sin(lng2 - lng1) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1);
        double bearing = Math.toDegrees(Math.atan2(y, x));

        // atan2 yields -180 to 180 degrees, so adding 360 and taking the remainder maps the result
        // into [0, 360): -45 becomes 315 and 90 stays 90.
        return (bearing + 360) % 360;
    }


    /**
     * Changes the JVM-wide default Locale, which later formatting without an explicit locale picks
     * up. It also pushes a fresh Configuration carrying that locale into this context's resources,
     * so strings loaded from them afterwards resolve against vi-VN resources, while views already
     * inflated keep their text.
     */
    public static void setVietnameseLocale(Context context) {
        Locale locale = new Locale("vi", "VN");
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * True only for a non-null GeneralFunctions whose stored ENABLE_PUBNUB value equals "Yes"
     * ignoring case, so "yes" and "YES" count and a missing value counts as false.
     */
    public static boolean isPubnubEnabled(GeneralFunctions generalFunctions) {
        return generalFunctions != null && "Yes".equalsIgnoreCase(generalFunctions.retrieveValue("ENABLE_PUBNUB"));
    }

    /**
     * inJustDecodeBounds makes decodeFile read only the image header and fill outWidth and
     * outHeight without allocating pixels. If the file cannot be decoded, the sizes are -1 and the
     * result is false. Both sides must reach 256, so 300×200 fails and 256×256 passes.
     */
    public static boolean isImageLargeEnough(String path) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        return (photoW >= 256 && photoH >= 256);
    }

    /**
     * Sets the field's error and returns false, so a validator can report the failure and stop
     * with a single return showFieldError(...) statement.
     */
    public static boolean showFieldError(MaterialEditText edt, String errorMessage) {
        edt.setError(errorMessage);
        return false;
    }


    /**
     * Builds and shows the rating dialog with a threshold of 4 and a session count of 1 when
     * isForStar, otherwise 20. Feedback typed into the form is sent through apiService as a
     * contact query with a fixed subject. The request joins disposables, so disposing them cancels
     * it. Any exception while building or showing the dialog is printed and swallowed.
     */
    public static void showRatingDialog(Context context, final CompositeDisposable disposables, final APIService apiService, final String userEmail, boolean isForStar) {
        try {
            new RatingDialog.Builder(context)
                    .threshold(4.0F)
                    .session(isForStar ? 1 : 20)
                    .title(String.format(context.getString(R.string.rating_title), context.getString(R.string.app_name)))
                    .titleTextColor(R.color.black)
                    .positiveButtonText(context.getString(R.string.rating_not_now))
                    .negativeButtonText(context.getString(R.string.rating_never))
                    .positiveButtonTextColor(R.color.appThemeColor_2)
                    .negativeButtonTextColor(R.color.gray_darker)
                    .formTitle(context.getString(R.string.rating_submit_feedback_title))
                    .formHint(context.getString(R.string.rating_feedback_hint))
                    .formSubmitText(context.getString(R.string.rating_submit))
                    .formCancelText(context.getString(R.string.rating_cancel))
                    .ratingBarColor(R.color.appThemeColor_3)
                    .playstoreUrl("market://details?id=" + context.getPackageName())
                    .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String commentStr) {
                            // The request runs on the io scheduler and its callbacks run on the
                            // main thread, where the Toast has to be shown. The observer keeps
                            // context referenced until the request ends or is disposed.
                            disposables.add(apiService.sendContactQuery(AppConstants.contactQueryId,
                                    userEmail, commentStr, "[APP_RATING] Feedback").subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new DisposableObserver<String>() {
                                        @Override
                                        protected void onStart() {
                                            super.onStart();
                                        }

                                        @Override
                                        public void onNext(String response) {
                                            Toast.makeText(context, context.getString(R.string.message_thank_you_for_your_feedback), Toast.LENGTH_LONG)
                                                    .show();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Shows the same thank-you toast as onNext, so the
                                            // user sees no difference when sending fails.
                                            Toast.makeText(context, context.getString(R.string.message_thank_you_for_your_feedback), Toast.LENGTH_LONG)
                                                    .show();
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    })

                            );
                        }
                    })
                    .build()
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the permission set by platform level. Level 34 and up asks for images plus partial
     * selection, so the user may grant access to chosen photos only. Level 33 asks for images
     * alone, and anything lower asks for external-storage read. The outcome arrives through the
     * launcher's registered callback, not from this call.
     */
    public static void requestMediaPermissions(ActivityResultLauncher<String[]> mPermissionResultLauncher) {
        if (Build.VERSION.SDK_INT >= 34) {
            mPermissionResultLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED});
        } else if (Build.VERSION.SDK_INT == 33) {
            mPermissionResultLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES});
        } else {
            mPermissionResultLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }

    /**
     * Checks run from the newest model to the oldest. On 33 and up, image or video access passes;
     * on 34 and up, partial selection also passes. In every other case, on any level, a legacy
     * external-storage grant passes. For example, on 34 with only partial selection granted, the
     * first test fails and the second returns true.
     */
    public static boolean hasMediaPermission(Context context) {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= 33
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED)) {
            isGranted = true;
        } else if (Build.VERSION.SDK_INT >= 34
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
            isGranted = true;
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            isGranted = true;

        return isGranted;
    }

    /**
     * A new SimpleDateFormat per call means threads never share one instance of that
     * non-thread-safe class. The fixed vi-VN locale decides the am/pm marker and any month or day
     * names.
     */
    public static String formatDate(String dateFormatPattern, Date date){
        return new SimpleDateFormat(dateFormatPattern, new Locale("vi", "VN")).format(date);
    }

    /**
     * Returns the channel id a caller should post under. Before Android O there are no channels,
     * so the default id is returned and nothing is created. On O and up, creation is skipped when
     * the channel already exists. Later edits to its name, importance or vibration here therefore
     * do not reach devices that already have it.
     */
    public static String ensureDriverNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "com.goviet.passenger";
        }

        String CHANNEL_ID = "com.goviet.passenger" + "_driver_pick_up_location_near_by_notification_id";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // High importance lets notifications on this channel appear as heads-up banners. The
            // name is the label users see for the channel in system settings.
            NotificationChannel ch = new NotificationChannel(CHANNEL_ID, "Th\u00f4ng b\u00e1o t\u00e0i x\u1ebf \u0111\u1ebfn g\u1ea7n \u0111i\u1ec3m \u0111\u00f3n", NotificationManager.IMPORTANCE_HIGH);
            ch.setVibrationPattern(new long[]{0});
            ch.enableVibration(true);
            notificationManager.createNotificationChannel(ch);
        }
        return CHANNEL_ID;
    }

    /**
     * Posts the message with the app name as title through showAppNotification.
     */
    public static void showDefaultNotification(Context context, String message) {
        showAppNotification(context, context.getString(R.string.app_name), message);
    }

    /** A chat message of the trip: its text under the app's name, or a plain new-message text without one. */
    public static void notifyChatMessage(Context context, String tripId, String message) {
        // TextUtils.isEmpty covers both null and "", so the null from notifyChat falls back to the
        // new-chat string. A whitespace-only message is still shown as it is.
        showDefaultNotification(context, TextUtils.isEmpty(message) ? context.getString(R.string.message_new_chat) : message);
    }

    /** A chat message of the trip whose text isn't at hand. */
    public static void notifyChat(Context context, String tripId) {
        notifyChatMessage(context, tripId, null);
    }

    /**
     * Shows a progress dialog before posting and hides it afterwards. The notification uses the
     * default channel id and the fixed id 11, so it replaces any earlier one from this method or
     * showTextNotification still on screen. An empty or null title becomes the app name.
     */
    public static void showAppNotification(Context context, String title, String message) {
        ProgressDialogHelper.show(context);
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        Intent intent;
        // Prefers the intent that started this app's existing task, so a tap returns to it.
        // Otherwise it uses the launcher intent with flags that bring an existing task to the
        // front rather than stacking a new copy.
        if (getRecentAppIntent(context) != null) {
            intent = getRecentAppIntent(context);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification here share one
        // PendingIntent, whose extras are replaced by the latest intent. FLAG_IMMUTABLE exists
        // only from M, hence the version check.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
                        | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "com.goviet.passenger")
                        .setSmallIcon(R.mipmap.ic_launcher_new) // notification icon
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new))
                        .setColor(ContextCompat.getColor(context, R.color.white))
                        .setContentTitle(title) // title for notification
                        .setContentText(message) // message for notification
                        .setContentIntent(contentIntent) // set intent
                        .setStyle(new NotificationCompat.BigTextStyle())
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(11, notificationBuilder.build());
        ProgressDialogHelper.hide();

    }

    /**
     * Works like showAppNotification, but the title is always the app name. The text comes from a
     * Text field in message when one is found and is non-empty; otherwise the raw message is shown
     * whole.
     */
    public static void showTextNotification(Context context, String message) {
        ProgressDialogHelper.show(context);
        Intent intent;
        if (getRecentAppIntent(context) != null) {
            intent = getRecentAppIntent(context);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
                        | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        String title = context.getString(R.string.app_name);
        String text = GeneralFunctions.getJsonValue("Text", message);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "com.goviet.passenger")
                        .setSmallIcon(R.mipmap.ic_launcher_new) // notification icon
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new)) // notification large icon
                        .setColor(ContextCompat.getColor(context, R.color.white))
                        .setContentTitle(title) // title for notification
                        .setContentText(TextUtils.isEmpty(text) ? message : text) // message for notification
                        .setContentIntent(contentIntent) // set intent
                        .setStyle(new NotificationCompat.BigTextStyle())
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(11, notificationBuilder.build());
        ProgressDialogHelper.hide();
    }

    /**
     * Returns ids for views created in code that do not clash with resource ids generated at build
     * time.
     */
    public static int newViewId() {
        return View.generateViewId();
    }

    /**
     * Trims before testing, so "   " counts as blank. The string must be non-null because trim is
     * called first.
     */
    public static boolean isNonBlank(String string) {
        return !string.trim().equals("") && !TextUtils.isEmpty(string);
    }

    /**
     * Returns true for every event, marking each touch as handled, for use by makeNonEditable.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Whitespace-only text counts as empty, because the text is trimmed before the comparison.
     */
    public static boolean isEditTextFilled(EditText editText) {
        return !getEditTextText(editText).trim().equals("");
    }

    /**
     * The second check uses the untrimmed text, but anything that passes the trimmed test is
     * already non-empty, so the result matches the trimmed test alone.
     */
    public static boolean isMaterialTextFilled(MaterialEditText edt) {
        return !getMaterialText(edt).trim().equals("") && !TextUtils.isEmpty(edt.getText());
    }

    public static String getMaterialText(MaterialEditText editText) {
        return editText.getText().toString().trim();
    }

    public static String getEditTextText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Each run of whitespace, including newlines and tabs, becomes one space, but the ends are not
     * trimmed: " a\n\tb " becomes " a b ".
     */
    public static String collapseWhitespace(String text) {
        return text.replaceAll("\\s+", " ");
    }

    /**
     * Makes the field display-only. It cannot take focus, and its touch listener consumes every
     * touch, so the view's own touch handling, including click detection, never runs.
     */
    public static void makeNonEditable(EditText dateTxtField) {
        // TYPE_NULL keeps the soft keyboard from opening for this field.
        dateTxtField.setInputType(InputType.TYPE_NULL);
        // Without focus in touch mode, a tap never places a cursor in the field.
        dateTxtField.setFocusableInTouchMode(false);
        dateTxtField.setFocusable(false);
        dateTxtField.setOnTouchListener(PassengerUtils::consumeTouch);
    }

    /**
     * applyDimension multiplies by the display density, and the int cast truncates. So 1.5 dp at
     * density 1.5 gives 2.25 and returns 2, while 16 dp at density 3 gives 48.
     */
    public static int dpToPx(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Divides by densityDpi over 160 and rounds. At 480 dpi the scale is 3, so 90 px gives 30 dp
     * and 100 px gives 33.
     */
    public static int pxToDp(Context context, float px) {
        float dpi = context.getResources().getDisplayMetrics().densityDpi;
        final float scale = dpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(px / scale);
    }

    /**
     * A null activity is ignored. The soft-input mode takes effect when the window next receives
     * input focus.
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) return;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Replaces every character except the last four with "X"
    public static String maskAllButLast4(String number) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            // Keeps index i when i > length - 5, which is the last four positions. "1234567890"
            // has length 10, so indices 6 to 9 stay and the result is XXXXXX7890. With four
            // characters or fewer, length - 5 is negative and every character stays.
            if (i > number.length() - 5) {
                builder.append(number.charAt(i));
            } else {
                builder.append("X");
            }
        }

        return builder.toString();
    }

    // Returns the base intent of this app's task among the recent tasks, or null
    public static Intent getRecentAppIntent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to 1024 recent tasks. On newer platforms this call returns only the caller's
        // own tasks.
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(1024, 0);

        String packageName = context.getPackageName();
        Intent i = null;
        if (!recentTasks.isEmpty()) {
            for (int j = 0; j < recentTasks.size(); j++) {
                ActivityManager.RecentTaskInfo recentTaskInfo = recentTasks.get(j);
                // Each match overwrites i, so the last matching task in list order wins. setFlags
                // replaces all flags on that base intent with NEW_TASK alone, which starting an
                // activity from a non-activity context requires.
                if (recentTaskInfo.baseIntent.getComponent().getPackageName().equals(packageName)) {
                    i = recentTaskInfo.baseIntent;
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        }
        return i;
    }


    /**
     * Runs a forward or reverse lookup with the platform Geocoder and returns a response instead
     * of throwing. Reverse lookup is chosen only when location is empty and both coordinates are
     * non-zero, so a point with latitude or longitude exactly 0 goes to name lookup. Any
     * exception, including get(0) on an empty result list, yields a failed response carrying the
     * input text and coordinates back.
     */
    private static GeocodeResponse geocodeLocation(Context context, String location,
                                                   final double locationLat, final double locationLon) {
        final GeocodeResponse geocodeResponse = new GeocodeResponse();
        try {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses;
            if (TextUtils.isEmpty(location) && locationLat != 0 && locationLon != 0) {
                addresses = geocoder.getFromLocation(locationLat, locationLon, 1);
            } else {
                addresses = geocoder.getFromLocationName(location, 1);
            }

            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // getMaxAddressLineIndex is the last valid index, hence <=. It is -1 when there are no
            // lines, which leaves the formatted address empty.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            String stateName = address.getAdminArea();
            String countryName = address.getCountryName();

            geocodeResponse.setIsFailed(false);
            geocodeResponse.setOriginalResponse(address.toString());
            geocodeResponse.setFormattedAddress(TextUtils.join(", ", addressFragments));
            // Reverse lookup keeps the caller's coordinates; name lookup takes the geocoder's.
            geocodeResponse.setLocationLat(TextUtils.isEmpty(location) ? locationLat : address.getLatitude());
            geocodeResponse.setLocationLon(TextUtils.isEmpty(location) ? locationLon : address.getLongitude());
            geocodeResponse.setStateName(stateName);
            geocodeResponse.setCountryName(countryName);

        } catch (Exception e) {
            e.printStackTrace();
            geocodeResponse.setIsFailed(true);
            geocodeResponse.setFormattedAddress(location);
            geocodeResponse.setLocationLat(locationLat);
            geocodeResponse.setLocationLon(locationLon);
        }
        return geocodeResponse;
    }

    /**
     * defer postpones the blocking geocoder call until subscription, so it runs on the scheduler
     * given to subscribeOn rather than on the thread that builds the chain. geocodeLocation
     * catches Exception itself, so failures normally arrive as a response with isFailed set rather
     * than through onError.
     */
    private static Observable<GeocodeResponse> geocodeTask(Context context, String location, double locationLat,
                                                       double locationLon) {
        return Observable.defer(new Callable<ObservableSource<? extends GeocodeResponse>>() {
            @Override
            public ObservableSource<? extends GeocodeResponse> call() {
                try {
                    return Observable.just(geocodeLocation(context, location, locationLat, locationLon));
                } catch (Exception ex) {
                    return Observable.error(ex);
                }
            }
        });
    }

    /**
     * Fills the LocationStore entry for markerId and tag from a geocode of address, or of lat and
     * lon. On success the store gets the geocoded address and coordinates. On failure with
     * enablePlaceApi set, the Place API path updates the store from its own response and is told
     * to show its own loader. Otherwise the store gets the raw address, or a fixed fallback text
     * when address is null, with the input coordinates and empty city, state and country.
     * freshAddress and region only matter on the Place API path.
     */
    public static void updateLocationFromGeocode(final Context context, CompositeDisposable disposables,
                                                 String address, String freshAddress,
                                                 String region,
                                                 double lat, double lon,
                                                 final String markerId,
                                                 final Object tag,
                                                 final LocationStore store,
                                                 final boolean enablePlaceApi,
                                                 final boolean isShowLoader) {
        // subscribeOn runs the deferred geocode on an io thread, and observeOn brings each
        // callback to the main thread, where the loader and the store are touched. Disposing
        // disposables before the result arrives skips every store update.
        disposables.add(geocodeTask(context, address, lat, lon).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<GeocodeResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The loader is only touched when the context is a BaseActivity and
                        // isShowLoader is set. Every path that shows it also hides it in onNext or
                        // onError.
                        if (context instanceof BaseActivity && isShowLoader)
                            ((BaseActivity) context).showLoading(true, null);
                    }

                    @Override
                    public void onNext(GeocodeResponse geocodeResponse) {
                        if (context instanceof BaseActivity && isShowLoader)
                            ((BaseActivity) context).showLoading(false, null);

                        if (geocodeResponse.getIsFailed()) {
                            if (enablePlaceApi) {
                                updateLocationViaPlaceApi(context, disposables, new GeneralFunctions(context), address,
                                        freshAddress, region, lat, lon, markerId, tag, store, true);
                            } else
                                store.updateLocation(address == null ? "V\u1ecb tr\u00ed ghim" : address,
                                        lat, lon, "", "", "", markerId, tag);
                        } else {
                            store.updateLocation(geocodeResponse.getFormattedAddress(),
                                    geocodeResponse.getLocationLat(), geocodeResponse.getLocationLon(),
                                    geocodeResponse.getCityName(), geocodeResponse.getStateName(),
                                    geocodeResponse.getCountryName(), markerId, tag);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (context instanceof BaseActivity && isShowLoader)
                            ((BaseActivity) context).showLoading(false, null);

                        // onError takes the same fallback as a response marked failed.
                        if (enablePlaceApi) {
                            updateLocationViaPlaceApi(context, disposables, new GeneralFunctions(context), address, freshAddress,
                                    region, lat, lon, markerId, tag, store, true);
                        } else
                            store.updateLocation(address == null ? "V\u1ecb tr\u00ed ghim" : address,
                                    lat, lon, "", "", "", markerId, tag);

                    }

                    @Override
                    public void onComplete() {

                    }

                }));
    }


    /**
     * Tries MimeTypeMap on the file URI first, then falls back to the text after the last dot. No
     * dot gives i = 0 and a trailing dot gives i = length, and both leave the extension empty.
     * Non-empty results are lowercased, so "photo.JPG" gives "jpg" and "notes." gives "".
     */
    public static String getFileExtension(String filePath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(filePath)).toString());
        if (TextUtils.isEmpty(extension)) {
            int i = filePath.lastIndexOf(".") + 1;
            if (i > 0 && i < filePath.length())
                extension = filePath.substring(i);
        }
        return TextUtils.isEmpty(extension) ? extension : extension.toLowerCase();
    }

    /**
     * Geocodes through an HTTP place service whose base URL and key are read through getLabel.
     * Lookup by coordinates is used only when address is empty and both coordinates are non-zero;
     * otherwise it looks up by name with freshAddress and region. Only the first result updates
     * the store, with an empty city and a null country. An empty or null result list leaves the
     * store unchanged without reporting anything, while a request error calls notifyLoadFailed.
     */
    public static void updateLocationViaPlaceApi(final Context context,final CompositeDisposable disposables, final GeneralFunctions generalFunctions,
                                                 String address, String freshAddress,
                                                 String region,
                                                 double lat, double lon,
                                                 final String markerId,
                                                 final Object tag,
                                                 final LocationStore store,
                                                 boolean isShowLoader) {
        String placeApiUrl = generalFunctions.getLabel("https://place.example/", "LBL_PLACE_API");
        String placeApiKey = generalFunctions.getLabel("https://place.example/", "LBL_PLACE_API_KEY");
        Observable<GVGeocodeResponse> geocodeResponse;

        if (TextUtils.isEmpty(address) && lat != 0 && lon != 0) {
            geocodeResponse = ApiClient.create(placeApiUrl).getGeocodeLocationByLatlng(placeApiKey, lat, lon, region);
        } else {
            geocodeResponse = ApiClient.create(placeApiUrl).getGeocodeLocationByName(placeApiKey, address, freshAddress, region);
        }

        disposables.add(
                geocodeResponse.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<GVGeocodeResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        if (context instanceof BaseActivity && isShowLoader)
                            ((BaseActivity) context).showLoading(true, null);
                    }

                    @Override
                    public void onNext(GVGeocodeResponse gvGeocodeResponse) {
                        if (context instanceof BaseActivity && isShowLoader)
                            ((BaseActivity) context).showLoading(false, null);

                        if (gvGeocodeResponse.getResults() != null
                                && gvGeocodeResponse.getResults().size() > 0) {
                            final GVGeocodeItem geocodeItem = gvGeocodeResponse.getResults().get(0);

                            store.updateLocation(
                                    geocodeItem.getFormattedAddress(),
                                    geocodeItem.getLocationLat(),
                                    geocodeItem.getLocationLon(),
                                    "",
                                    geocodeItem.getStateName(),
                                    null,
                                    markerId, tag);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (context instanceof BaseActivity && isShowLoader)
                            ((BaseActivity) context).showLoading(false, null);
                        generalFunctions.notifyLoadFailed();


                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Returns invoice details parsed from a JSON string, cached on the App singleton. Once a
     * record is cached, infoStr is ignored, so later calls return that first complete record even
     * when a different string is passed.
     */
    public static TaxInfo getTaxInfo(String infoStr) {
        TaxInfo info = null;
        if (App.getInstance().getSavedTaxInfo() == null) {
            String invoice_full_name = GeneralFunctions.getJsonValue("invoice_fullName", infoStr);
            String invoice_company_name = GeneralFunctions.getJsonValue("invoice_companyName", infoStr);
            String invoice_company_address = GeneralFunctions.getJsonValue("invoice_companyAddress", infoStr);
            String invoice_tax_code = GeneralFunctions.getJsonValue("invoice_taxCode", infoStr);
            String invoice_email = GeneralFunctions.getJsonValue("invoice_email", infoStr);

            // All five fields must be non-empty; if any one is missing, the result is null.
            if (!TextUtils.isEmpty(invoice_full_name)
                    && !TextUtils.isEmpty(invoice_company_name)
                    && !TextUtils.isEmpty(invoice_company_address)
                    && !TextUtils.isEmpty(invoice_tax_code)
                    && !TextUtils.isEmpty(invoice_email)) {
                info = new TaxInfo();
                info.setFullName(invoice_full_name);
                info.setCompanyName(invoice_company_name);
                info.setCompanyAddress(invoice_company_address);
                info.setTaxCode(invoice_tax_code);
                info.setEmail(invoice_email);
            }
            // Null is stored too when a field is missing, so the null check at the top passes
            // again on the next call and that call parses its own argument.
            App.getInstance().setSavedTaxInfo(info);
        } else {
            info = App.getInstance().getSavedTaxInfo();
        }
        return info;
    }

    /**
     * Builds a TaxInfo only when all seven entries are non-empty; a missing key or empty value
     * gives null.
     */
    public static TaxInfo taxInfoFromMap(HashMap<String, String> dataTaxInfo) {
        TaxInfo info = null;
        if (dataTaxInfo == null) return null;
        
        String taxId = dataTaxInfo.get("id");
        String fullName = dataTaxInfo.get("fullName");
        String companyName = dataTaxInfo.get("companyName");
        String companyAddress = dataTaxInfo.get("companyAddress");
        String taxCode = dataTaxInfo.get("taxCode");
        String email = dataTaxInfo.get("email");
        String iDefault = dataTaxInfo.get("iDefault");

        if (!TextUtils.isEmpty(taxId)
                && !TextUtils.isEmpty(fullName)
                && !TextUtils.isEmpty(companyName)
                && !TextUtils.isEmpty(companyAddress)
                && !TextUtils.isEmpty(taxCode)
                && !TextUtils.isEmpty(email)
                && !TextUtils.isEmpty(iDefault)) {
            info = new TaxInfo();
            info.setId(taxId);
            info.setFullName(fullName);
            info.setCompanyName(companyName);
            info.setCompanyAddress(companyAddress);
            info.setTaxCode(taxCode);
            info.setEmail(email);
            // Only the exact string "1" marks the record as default, so "0", "true" and " 1" all
            // give false.
            info.setDefault("1".equals(iDefault));
        }
        return info;
    }

    /**
     * Returns a fixed string, not a value read from the installed package info.
     */
    public static String getVersionName() {
        return "11.1";
    }
}
