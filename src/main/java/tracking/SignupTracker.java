package tracking;

/**
 * Marks a user who has just signed up, so the first ride request, cancel and success after the
 * sign-up are reported once each, with the time since the sign-up.
 */
public final class SignupTracker {
    public static boolean isNewUser;
    public static long signupTime;
    public static boolean trackRequested = true;
    public static boolean trackCancelled = true;
    public static boolean trackSucceeded = true;

    private SignupTracker() {
    }
}
