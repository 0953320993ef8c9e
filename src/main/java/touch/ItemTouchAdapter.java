package touch;

/**
 * An adapter whose rows can be moved by drag and removed by swipe. ItemTouchCallback forwards the
 * gestures here; the adapter updates its data and notifies.
 */
public interface ItemTouchAdapter {

    /**
     * A dragged row passed over another one. Returns true when the move was applied.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * A row was swiped away.
     */
    void onItemDismiss(int position);
}
