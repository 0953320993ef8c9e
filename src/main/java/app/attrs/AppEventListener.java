package app.attrs;

/**
 * Receives the push messages the app's push services hand to the screen in front.
 */
public interface AppEventListener {
    void onMessageReceived(String message);

    /** A driver position message (MsgType LocationUpdate or LocationUpdateOnTrip). */
    default void onLocationMessage(String message) {
        onMessageReceived(message);
    }

    /** A driver status message (MsgType such as DriverArrived or TripRequestCancel). */
    default void onDriverStatusMessage(String message) {
        onMessageReceived(message);
    }

    /** Shows the server's static info page; screens without one ignore it. */
    default void openStaticPage() {
    }

    /** A banner's action of the given type; screens without banner actions ignore it. */
    default void onBannerAction(String action, int type) {
    }
}
