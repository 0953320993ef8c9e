package app.attrs;

/**
 * Receives the push messages the app's push services hand to the screen in front.
 */
public interface AppEventListener {
    void onMessageReceived(String message);
}
