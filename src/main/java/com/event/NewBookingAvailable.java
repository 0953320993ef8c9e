package com.event;

/**
 * Posted when a booking was made, so the lists of bookings reload.
 */
public class NewBookingAvailable {
    private String action;
    private String message;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
