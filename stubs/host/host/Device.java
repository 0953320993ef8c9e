// Part of the host: Robolectric stands in for the phone. A Device runs the app's screens as Android
// would (starting each activity the app starts, handing results back, closing finished ones), does
// what a user does (grants permissions, types, taps) and reads what each screen shows.
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.App;
import app.locale.LocaleStrings;
import com.general.files.GeneralFunctions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.gv.user.MyFirebaseMessagingService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util.passenger.AppConstants;
import app.util.passenger.PreferenceStore;
import backend.BackendServer;
import backend.Json;
import backend.TestServer;
import backend.User;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    /** Where the device stands: Ho Chi Minh City, District 1. */
    public static final double LATITUDE = 10.7769;
    public static final double LONGITUDE = 106.7009;

    public final BackendServer server;
    public final Application app;
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private MyFirebaseMessagingService messaging;
    /** The intents the app started that no screen of the app answers (browser, store, dialer, settings...). */
    public final List<Intent> outside = new ArrayList<>();

    private Device(BackendServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
    }

    /** A phone with location granted and on, pointed at the back-end replacement. */
    public static Device start() {
        Device device = new Device(TestServer.start());
        device.forgetEarlierScreens();
        ShadowApplication shadowApp = shadowOf(device.app);
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        device.setLocation(LATITUDE, LONGITUDE);
        return device;
    }

    /**
     * A new phone starts the app in a new process. In one JVM the app's process-wide state stays:
     * screens of an earlier phone stay registered on the event bus (a static default instance) and
     * would answer this phone's events, and the labels LocaleStrings keeps for good once read would
     * be the earlier ones. Both start empty.
     */
    private void forgetEarlierScreens() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field labels = LocaleStrings.class.getDeclaredField("instance");
            labels.setAccessible(true);
            labels.set(null, null);
            App.languageLabels = "";
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Stores a signed-in session of the user on the phone, as a sign-in on it would have left it. */
    public void storeSession(User user) {
        GeneralFunctions generalFunctions = new GeneralFunctions(app);
        generalFunctions.setUserId(user.id);
        generalFunctions.setValue(AppConstants.LANGUAGE_LABELS, Json.write(server.labels()));
        PreferenceStore.instance.putString(app, "currentUserToken", user.token);
        App.languageLabels = "";
    }

    /** Starts the app's screen as the launcher would and follows what it opens. */
    public Activity launch(Class<? extends Activity> screen) {
        return launch(new Intent(app, screen));
    }

    public Activity launch(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) classOf(intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.push(controller);
        settle();
        return current();
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** Lets time pass on the phone for the given milliseconds, following the screens meanwhile. */
    public void run(long millis) {
        long steps = Math.max(1, millis / 100);
        for (long i = 0; i < steps; i++) {
            step();
        }
    }

    /** Lets the app work until nothing has happened on the main thread for a few steps. */
    public void settle() {
        long end = System.currentTimeMillis() + 1500;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            quiet = step() ? 0 : quiet + 1;
        }
    }

    /** Lets the app work until the condition holds; false when it didn't within the time. */
    public boolean waitFor(BooleanSupplier condition, long realMillis) {
        // A loaded machine takes fewer steps in the same real time: the wait lasts at least the
        // steps an idle machine takes in that time (the phone's time must pass too), at most ten
        // times the real time.
        long start = System.currentTimeMillis();
        long minSteps = realMillis / 20;
        for (long steps = 0; ; steps++) {
            long elapsed = System.currentTimeMillis() - start;
            if ((steps >= minSteps && elapsed >= realMillis) || elapsed >= 10 * realMillis) {
                return condition.getAsBoolean();
            }
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
    }

    /** One slice of the phone's time; true when the main thread had work or a screen changed. */
    private boolean step() {
        Activity before = current();
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        deliverPushes();
        follow();
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return busy || current() != before;
    }

    /** Hands the pushes the relay holds for this phone to the app's messaging service, as Firebase does. */
    public void deliverPushes() {
        List<Map<String, String>> pushes = server.relay().take(FirebaseInstanceId.getInstance().getToken());
        for (Map<String, String> data : pushes) {
            if (messaging == null) {
                messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
            }
            android.os.Bundle bundle = new android.os.Bundle();
            data.forEach(bundle::putString);
            bundle.putString("from", "back-end");
            messaging.onMessageReceived(new RemoteMessage(bundle));
        }
    }

    /** Starts the activities the app asked for, hands results back and closes finished screens. */
    private void follow() {
        ShadowApplication shadowApp = shadowOf(app);
        while (true) {
            Intent next = nextStarted(shadowApp);
            if (next != null) {
                Class<?> screen = classOf(next);
                if (screen != null && Activity.class.isAssignableFrom(screen)) {
                    open(next, screen);
                } else {
                    outside.add(next);
                }
                continue;
            }
            List<ActivityController<? extends Activity>> below = new ArrayList<>(screens);
            for (int i = 1; i < below.size(); i++) {
                if (below.get(i).get().isFinishing()) {
                    screens.remove(below.get(i));
                    tearDown(below.get(i));
                }
            }
            if (screens.isEmpty() || !screens.peek().get().isFinishing()) {
                return;
            }
            Activity done = screens.peek().get();
            tearDown(screens.pop());
            if (!screens.isEmpty()) {
                Activity caller = current();
                ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
                if (request != null) {
                    shadowOf(caller).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                screens.peek().start().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Class<?> screen) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!screens.isEmpty()) {
                tearDown(screens.pop());
            }
        } else if (!screens.isEmpty() && !current().isFinishing()) {
            screens.peek().pause().stop();
        }
        screens.push(Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup());
    }

    private Intent nextStarted(ShadowApplication shadowApp) {
        Intent intent = shadowApp.getNextStartedActivity();
        if (intent == null) {
            for (ActivityController<? extends Activity> controller : screens) {
                intent = shadowOf(controller.get()).peekNextStartedActivity();
                if (intent != null) {
                    return shadowOf(controller.get()).getNextStartedActivity();
                }
            }
        }
        return intent;
    }

    private static void tearDown(ActivityController<? extends Activity> screen) {
        try {
            screen.pause().stop().destroy();
        } catch (RuntimeException e) {
            // A screen that can't be torn down cleanly is dropped as it is.
        }
    }

    private static Class<?> classOf(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    // ---- What the user sees and does ----

    /** The dialog on top of the screen, if one shows. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    /** The view with that id name on the dialog in front, else on the screen. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View found = id == 0 ? null : root().findViewById(id);
        if (found == null && id != 0) {
            found = current().getWindow().getDecorView().findViewById(id);
        }
        if (found == null) {
            throw new AssertionError("No view " + idName + " on " + describe());
        }
        return found;
    }

    public void type(String idName, String text) {
        View view = view(idName);
        EditText edit = view instanceof EditText ? (EditText) view : firstEditText(view);
        edit.requestFocus();
        edit.setText(text);
        settle();
    }

    /**
     * Taps the view; one that doesn't answer is tapped in its edit box (a text field) or its only
     * child (a wrapper), else its parent is.
     */
    public void tap(String idName) {
        View view = view(idName);
        EditText box = view instanceof EditText ? null : firstEditText(view);
        View only = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 1 ? ((ViewGroup) view).getChildAt(0) : null;
        if (!view.performClick() && (box == null || !box.performClick()) && (only == null || !only.performClick())
                && view.getParent() instanceof View) {
            ((View) view.getParent()).performClick();
        }
        settle();
    }

    /** Taps row n of a list as it shows (or the n-th child of any group: a chip, a tab...). */
    public void tapRow(String idName, int n) {
        View row = ((ViewGroup) view(idName)).getChildAt(n);
        if (row == null) {
            throw new AssertionError("No row " + n + " in " + idName + " on " + describe());
        }
        row.performClick();
        settle();
    }

    /** Long-presses row `from` of a list and drags it onto row `to`, as a finger would. */
    public void drag(String idName, int from, int to) {
        ViewGroup list = (ViewGroup) view(idName);
        View row = list.getChildAt(from);
        View target = list.getChildAt(to);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        float end = target.getTop() + target.getHeight() * (to > from ? 0.9f : 0.1f);
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        run(700);
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700 + i * 20, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 10, 0));
            run(100);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, end, 0));
        settle();
    }

    /** Answers the picture the screen asked the gallery for with a new PNG of that size, as the user picking one would. */
    public void pickPhoto(int width, int height) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(current()).getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("No picture asked for on " + describe());
        }
        File file = File.createTempFile("picked", ".png", app.getCacheDir());
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        Intent result = new Intent().setData(android.net.Uri.fromFile(file));
        shadowOf(current()).receiveResult(request.intent, Activity.RESULT_OK, result);
        settle();
    }

    /** Taps the dialog's positive (AlertDialog.BUTTON_POSITIVE) or negative button. */
    public void tapDialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        settle();
    }

    /** Taps the button of the dialog in front whose text is the given one. */
    public void tapDialogButton(String text) {
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                View button = ((AlertDialog) dialog).getButton(which);
                if (button instanceof TextView && text.contentEquals(((TextView) button).getText())) {
                    button.performClick();
                    settle();
                    return;
                }
            }
        }
        for (TextView view : texts(root())) {
            if (text.contentEquals(view.getText()) && view.isClickable()) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No button \"" + text + "\" on " + describe());
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    /** Turns the phone: the screen in front is recreated from its saved state, as the system does. */
    public void rotate() {
        screens.peek().recreate();
        settle();
    }

    /** The texts the screen (or the dialog in front) shows, in layout order. */
    public List<String> shownTexts() {
        List<String> shown = new ArrayList<>();
        for (TextView view : texts(root())) {
            CharSequence text = view.getText();
            if (text != null && text.length() > 0) {
                shown.add(text.toString());
            } else if (view instanceof EditText && view.getHint() != null) {
                shown.add("[" + view.getHint() + "]");
            }
        }
        return shown;
    }

    public String describe() {
        Activity activity = current();
        Dialog dialog = dialog();
        return (activity == null ? "no screen" : activity.getClass().getSimpleName())
                + (dialog != null ? " + dialog" : "") + " " + shownTexts();
    }

    /** Draws the screen (and the dialog in front) into a PNG file. */
    public void screenshot(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        int width = Math.max(1, decor.getWidth());
        int height = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate(Math.max(0, (width - dialogView.getWidth()) / 2f), Math.max(0, (height - dialogView.getHeight()) / 2f));
            dialogView.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<TextView> texts(View view) {
        List<TextView> found = new ArrayList<>();
        collect(view, found);
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
