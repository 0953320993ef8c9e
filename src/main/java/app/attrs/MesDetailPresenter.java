package app.attrs;

import com.model.MesDetailModel;

/**
 * What the trip chat screen asks of its presenter.
 */
public interface MesDetailPresenter {
    /** Finds the trip's conversation and streams its messages into the screen. */
    void loadMessages(String tripId);

    /** Sends one message of the passenger to the driver. */
    void sendMessage(MesDetailModel mesDetailModel);

    /** The screen now shows another trip. */
    void onTripChanged(String tripId);
}
