// Part of the host: the start command. It runs the back-end replacement, then the app from its
// launcher (com.gv.user.LauncherActivity) under Robolectric, which stands in for the phone, and
// follows each screen the app opens. It prints what each screen shows and saves a picture of it
// under target/screens. The phone's user grants location and photo access; nothing passes the
// app's own checks.
//
// Options (system properties):
//   host.user   a phone number: the app starts with that user's stored session, as after a sign-in
//   host.steps  what the user does, separated by ';':
//               type <view id> <text> | tap <view id> | button <text> | otp <view id> <phone> |
//               wait <milliseconds> | back | row <list id> <n> | drag <list id> <from> <to> |
//               photo <width> <height> |
//               driver <arrived | start | location LAT LNG | end | cancel REASON | say TEXT>
//               (what the driver of the trip in progress does, see backend.TripApi)
package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gv.user.LauncherActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import backend.TripApi;
import backend.User;

public final class AppHost {

    private AppHost() {
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The run stopped: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        private Device device;
        private Activity shownScreen;
        private Dialog shownDialog;
        private String shownTexts = "";
        private int pictures;
        private int outsideShown;
        private final Set<Notification> notificationsShown = Collections.newSetFromMap(new IdentityHashMap<>());

        @Test
        public void start() throws Exception {
            device = Device.start();
            org.robolectric.Shadows.shadowOf(device.app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
            System.out.println("Back-end replacement at " + device.server.url());
            String phone = System.getProperty("host.user", "");
            if (!phone.isEmpty()) {
                User user = device.server.store().signIn(phone);
                device.storeSession(user);
                System.out.println("Starting with the stored session of user " + user.id + " (" + user.phone + ")");
            }
            device.launch(LauncherActivity.class);
            device.run(3000);
            report();
            for (String step : System.getProperty("host.steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    perform(step.trim());
                    report();
                }
            }
        }

        private void perform(String step) throws Exception {
            System.out.println("> " + step);
            String[] words = step.split("\\s+", 3);
            switch (words[0]) {
                case "type":
                    device.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "tap":
                    device.tap(words[1]);
                    break;
                case "button":
                    device.tapDialogButton(step.substring("button".length()).trim());
                    break;
                case "otp":
                    String code = device.server.store().lastOtp(words[2]);
                    System.out.println("  (the SMS to " + words[2] + " says " + code + ")");
                    device.type(words[1], code);
                    break;
                case "wait":
                    device.run(Long.parseLong(words[1]));
                    break;
                case "back":
                    device.back();
                    break;
                case "row":
                    device.tapRow(words[1], Integer.parseInt(words[2]));
                    break;
                case "drag":
                    String[] rows = words[2].split("\\s+");
                    device.drag(words[1], Integer.parseInt(rows[0]), Integer.parseInt(rows[1]));
                    break;
                case "photo":
                    device.pickPhoto(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    break;
                case "driver":
                    TripApi.driverStep(device.server, step.substring("driver".length()));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown step: " + step);
            }
            device.run(2000);
        }

        /**
         * Prints what the app handed outside itself (browser, store, share...) and its new
         * notifications, then the screen, and saves its picture when it changed since the last report.
         */
        private void report() throws Exception {
            for (Notification n : org.robolectric.Shadows.shadowOf(
                    (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                if (notificationsShown.add(n)) {
                    System.out.println("-> notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
            for (; outsideShown < device.outside.size(); outsideShown++) {
                Intent out = device.outside.get(outsideShown);
                Intent shown = out.hasExtra(Intent.EXTRA_INTENT) ? out.getParcelableExtra(Intent.EXTRA_INTENT) : out;
                System.out.println("-> outside the app: " + shown.getAction() + " " + (shown.getDataString() != null ? shown.getDataString() : "")
                        + (shown.hasExtra(Intent.EXTRA_TEXT) ? shown.getStringExtra(Intent.EXTRA_TEXT) : ""));
            }
            Activity screen = device.current();
            Dialog dialog = device.dialog();
            String texts = String.join(" | ", device.shownTexts());
            if (screen == shownScreen && dialog == shownDialog && texts.equals(shownTexts)) {
                return;
            }
            shownScreen = screen;
            shownDialog = dialog;
            shownTexts = texts;
            if (screen == null) {
                System.out.println("== The app closed.");
                return;
            }
            String name = screen.getClass().getSimpleName() + (dialog != null ? "-dialog" : "");
            File picture = new File("target/screens", String.format("%02d-%s.png", ++pictures, name));
            device.screenshot(picture);
            System.out.println("== " + name + " (" + screen.getTitle() + ")  picture: " + picture);
            System.out.println("   " + texts);
        }
    }
}
