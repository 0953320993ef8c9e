package app.attrs;

import java.util.ArrayList;

/**
 * Implemented by the screen that hosts the seat picker (SeatFragment). It hears about refused
 * picks and receives the chosen seats.
 */
public interface SeatSelectionListener {

    /**
     * A pick was refused: 1 = the number of seats asked for is already picked, 2 = OK was pressed
     * before enough seats were picked, 3 = the seat is already booked.
     */
    void showSeatWarning(int code);

    /**
     * The seats were chosen. result is 1 for a completed choice; seats holds zero-based seat
     * indices; requiredCount is the zero-based number of seats that was asked for.
     */
    void onSeatsSelected(int result, ArrayList<Integer> seats, int requiredCount);
}
