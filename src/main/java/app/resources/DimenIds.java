/*
 * Holds fixed integer resource ids for two margin dimensions.
 */
package app.resources;

public final class DimenIds {
    public static final int marginLargeId = 2131165344;
    public static final int marginSmallId = 2131165343;
}
