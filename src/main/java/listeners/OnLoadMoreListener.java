package listeners;

/**
 * Called when a list scrolled to its end and the next page should load.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
