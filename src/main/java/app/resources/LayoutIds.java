/*
 * Holds fixed integer resource ids for three layouts.
 */
package app.resources;

public final class LayoutIds {
    public static final int pageLayoutId = 2130968647;
    public static final int itemLayoutId = 2130969241;
    public static final int headerLayoutId = 2130969538;
}
