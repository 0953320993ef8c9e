/*
 * Connects RecyclerView's ItemTouchHelper to an ItemTouchAdapter and its rows'
 * ItemTouchViewHolder. The helper asks this callback which movements are allowed, passes finished
 * drags and swipes on to the adapter, and reports when a row is lifted and when it is released.
 * One flag, dragEnabled, gates every gesture, so flipping it turns the list between fixed and
 * editable.
 */
package sorting;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import touch.ItemTouchAdapter;
import touch.ItemTouchViewHolder;

/**
 * Drag-to-reorder (long press, up and down) and swipe-to-remove (either side) for a list whose
 * adapter is an ItemTouchAdapter. Both gestures are off until setDragEnabled(true), so the list
 * only changes by touch while the screen is in sort mode.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;
    /**
     * Starts false, so a newly attached helper ignores long presses and swipes until sort mode
     * turns this on.
     */
    private boolean dragEnabled = false;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return dragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // With no flags, the helper refuses any drag or swipe of this row.
        if (!dragEnabled) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types are never swapped; returning false leaves the dragged row
        // in place.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's answer tells the helper whether the move happened; positions are read at
        // each step, so they already include earlier moves in the same drag.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Both swipe directions remove the row, so direction is ignored.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The end of a gesture arrives as IDLE, so only the start of a drag or swipe lifts the
        // row; the release is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The helper's default reset runs first, then the holder restores its own resting look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }
}
