package listeners;

/**
 * Receives the trip type picked in the trip-type chooser: its label and its index.
 */
public interface TripTypeListener {
    void onTripTypeSelected(String label, int index);
}
