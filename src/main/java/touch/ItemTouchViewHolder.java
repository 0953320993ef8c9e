package touch;

/**
 * A view holder that shows when its row is picked up by a drag or swipe and when it is let go.
 */
public interface ItemTouchViewHolder {

    /**
     * The row was picked up.
     */
    void onItemSelected();

    /**
     * The gesture ended and the row is back at rest.
     */
    void onItemClear();
}
