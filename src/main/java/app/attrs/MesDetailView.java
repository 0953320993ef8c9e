package app.attrs;

import android.content.Context;

/**
 * The trip chat screen as its presenter sees it.
 */
public interface MesDetailView {
    Context getContext();

    /** The id of the driver the messages go to. */
    String getReceiverId();
}
