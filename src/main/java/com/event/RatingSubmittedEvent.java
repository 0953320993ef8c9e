package com.event;

/**
 * Posted when the rating of a trip was sent.
 */
public class RatingSubmittedEvent {
    private final String tripId;

    public RatingSubmittedEvent(String tripId) {
        this.tripId = tripId;
    }

    public String getTripId() {
        return tripId;
    }
}
