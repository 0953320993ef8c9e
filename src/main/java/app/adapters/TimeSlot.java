/*
 * Holds one bookable time slot: a title, a remaining seat count, a capacity and a seat list.
 * getSeats returns the stored list itself.
 */
package app.adapters;

import java.util.ArrayList;

public class TimeSlot {
    ArrayList<Integer> seats;
    private String title;
    private int remaining;
    private int capacity;

    public TimeSlot(String title, int remaining, int capacity, ArrayList<Integer> seats) {
        this.title = title;
        this.remaining = remaining;
        this.capacity = capacity;
        this.seats = seats;
    }

    public ArrayList<Integer> getSeats() {
        return seats;
    }

    public int getRemaining() {
        return remaining;
    }

    public String getTitle() {
        return title;
    }
}
