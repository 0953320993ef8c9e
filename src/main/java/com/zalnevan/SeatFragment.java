/*
 * Runs a nine-seat picker dialog. The caller hands in one status per seat, a seat count and a new
 * status value through setSeatData before the dialog is shown, and the saved-state Bundle carries
 * the same three values across recreation. onCreateView paints each seat as free (status 0) or
 * booked, and routes every seat and both buttons to one SeatClickListener. That listener keeps the
 * picked seat indices in selectedSeats and the pick counter in selectedCount, and undoes both on
 * reset. On OK it writes the new value into seatStatus and reports the picks to the hosting
 * activity, which must implement SeatSelectionListener. Refusals go out as showSeatWarning codes
 * 1, 2 and 3.
 */
package com.zalnevan;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.attrs.SeatSelectionListener;

import com.goviet.passenger.R;

import java.util.ArrayList;

public class SeatFragment extends DialogFragment {

    RelativeLayout seat1Layout, seat2Layout,seat3Layout,seat4Layout,seat5Layout,seat6Layout,seat7Layout,seat8Layout,seat9Layout;
    Button resetButton, okButton;
    /**
     * Rises by one per pick from -1, so it equals the number of picked seats minus one.
     */
    int selectedCount = -1;  // selected Seat Count
    /**
     * Indices 0 to 8 of the seats picked in this dialog, in the order they were picked; reset
     * replaces it with a new empty list.
     */
    ArrayList<Integer> selectedSeats = new ArrayList<>();
    public SeatSelectionListener seatListener;
    /**
     * Compared with selectedCount, not with the size of selectedSeats. OK is accepted when
     * selectedCount reaches this value, which is after requiredCount + 1 picks: requiredCount 2
     * means three seats.
     */
    int requiredCount = 0; // required count of seats from user
    /**
     * Parsed with Integer.parseInt on OK and stored into seatStatus for every picked seat, so it
     * must hold an int as text or the OK click throws NumberFormatException.
     */
    String seatValue = ""; // seat new value
    /**
     * One entry per seat, 0 meaning free; onCreateView reads indices 0 to 8, so it needs at least
     * nine entries. When it comes from setSeatData it is the caller's own list, so values written
     * on OK show up there too.
     */
    ArrayList<Integer> seatStatus; // seat status
    /**
     * Filled in seat order 1 to 9, so a view's index here is its index in seatStatus and in
     * selectedSeats.
     */
    ArrayList<RelativeLayout> seatLayouts = new ArrayList<>();
    /**
     * Starts at -1 and gains one per free seat in onCreateView, so it ends one below the number of
     * free seats.
     */
    int availableCount =-1; // available seats
    public SeatFragment() {
    }

    /**
     * Must run before the dialog's view is created, since onCreateView reads seatStatus without a
     * null check; a later call does not repaint seats already drawn.
     */
    public void setSeatData(ArrayList<Integer> seatStatus, int requiredCount, String seatValue) {
        this.seatStatus = seatStatus;
        this.requiredCount = requiredCount;
        this.seatValue = seatValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TripTypeDialog);
        // Restores only when nothing was handed in, as happens when the fragment is rebuilt
        // through the empty constructor; seatStatus can still end up null if the Bundle held no
        // list.
        if (savedInstanceState != null && seatStatus == null) {
            seatStatus = savedInstanceState.getIntegerArrayList("seatStatus");
            requiredCount = savedInstanceState.getInt("requiredCount", requiredCount);
            seatValue = savedInstanceState.getString("seatValue", seatValue);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list as it is now, so statuses already overwritten by an OK click are what a
        // rebuilt dialog shows as booked.
        outState.putIntegerArrayList("seatStatus", seatStatus);
        outState.putInt("requiredCount", requiredCount);
        outState.putString("seatValue", seatValue);
    }

    @Override
    public void onResume() {
        // getDialog() is used without a null check, so this relies on the dialog existing when the
        // fragment resumes.
        Window window = getDialog().getWindow();
        if (window != null) {
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            int width = size.x;
            // Makes the dialog as wide as the display and 1.6 times that tall: a 1080 pixel wide
            // display gives 1080 by 1728. The height is not limited to the display height.
            window.setLayout((int) (width), (int) (width * 1.6));
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.gravity = Gravity.CENTER;
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
            windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
        super.onResume();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The cast throws ClassCastException when the host activity does not implement
        // SeatSelectionListener; every warning and the final result go through this reference.
        seatListener = (SeatSelectionListener) getActivity();
        selectedCount = -1;
        View view = inflater.inflate(R.layout.frag_pick_seat, container);
        seat1Layout = view.findViewById(R.id.seat1);
        seat2Layout = view.findViewById(R.id.seat2);
        seat3Layout = view.findViewById(R.id.seat3);
        seat4Layout = view.findViewById(R.id.seat4);
        seat5Layout = view.findViewById(R.id.seat5);
        seat6Layout = view.findViewById(R.id.seat6);
        seat7Layout = view.findViewById(R.id.seat7);
        seat8Layout = view.findViewById(R.id.seat8);
        seat9Layout = view.findViewById(R.id.seat9);
        resetButton = view.findViewById(R.id.btnReset);
        okButton = view.findViewById(R.id.btnOk);
        // Order matters: position i here must be the view for seatStatus index i, both for
        // painting below and for indexOf in the click listener.
        seatLayouts.add(seat1Layout);
        seatLayouts.add(seat2Layout);
        seatLayouts.add(seat3Layout);
        seatLayouts.add(seat4Layout);
        seatLayouts.add(seat5Layout);
        seatLayouts.add(seat6Layout);
        seatLayouts.add(seat7Layout);
        seatLayouts.add(seat8Layout);
        seatLayouts.add(seat9Layout);
        // Reads exactly indices 0 to 8 of seatStatus; a shorter list throws
        // IndexOutOfBoundsException.
        for (int i = 0; i<9;i++){
            if (seatStatus.get(i) == 0){ // seat is available for use
                seatLayouts.get(i).setBackground(getResources().getDrawable(R.drawable.rounded_seat_normal));
                availableCount++;
            }
            else {  // seat is already booked
                seatLayouts.get(i).setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                seatLayouts.get(i).setClickable(false);
            }
        }
        SeatClickListener seatClickListener = new SeatClickListener();
        // setOnClickListener makes a view clickable again, so booked seats set unclickable above
        // still reach the listener, which answers them with warning 3.
        seat1Layout.setOnClickListener(seatClickListener);
        seat2Layout.setOnClickListener(seatClickListener);
        seat3Layout.setOnClickListener(seatClickListener);
        seat4Layout.setOnClickListener(seatClickListener);
        seat5Layout.setOnClickListener(seatClickListener);
        seat6Layout.setOnClickListener(seatClickListener);
        seat7Layout.setOnClickListener(seatClickListener);
        seat8Layout.setOnClickListener(seatClickListener);
        seat9Layout.setOnClickListener(seatClickListener);
        resetButton.setOnClickListener(seatClickListener);
        okButton.setOnClickListener(seatClickListener);
        return view;
    }

    /**
     * Handles all eleven views. The steps in onClick run in order on every click, and only the
     * step whose view matches acts, since the buttons match no seat and seats match neither
     * button.
     */
    public class SeatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The repeat-pick check below only concerns seats: for the reset and OK buttons
            // indexOf returns -1, which selectedSeats never holds, so button clicks always get
            // past it.
            int id = view.getId();
            // A seat already picked in this dialog is not picked again.
            if (selectedSeats.contains(seatLayouts.indexOf(view))) {
                seatListener.showSeatWarning(3);
                return;
            }
            /* Click on Any of the seat */
            if (selectedCount < requiredCount) {  // Selected seats are less than requires seats
                // Each seat branch does the same with its own index: if the status is 0, paint it
                // as picked, count it and record the index; otherwise send warning 3. With
                // requiredCount 1, picks of seats 3 then 6 take selectedCount from -1 to 0 to 1,
                // and a third seat click fails the test above.
                if (id == seat1Layout.getId()) {
                    if (seatStatus.get(0) == 0){ // seat is available
                        seat1Layout.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(0);
                    }
                    else { // seat is already booked
                        seatListener.showSeatWarning(3); // sending Code 3;  = Already selected
                    }
                } else if (id == seat2Layout.getId()) {
                    if (seatStatus.get(1) == 0){ // seat is available
                        seat2Layout.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(1);
                    }
                    else { // seat is already booked
                        seatListener.showSeatWarning(3); // sending Code 3;  = Already selected
                    }
                } else if (id == seat3Layout.getId()) {
                    if (seatStatus.get(2) == 0){ // seat is available
                        seat3Layout.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(2);
                    }
                    else { // seat is already booked
                        seatListener.showSeatWarning(3); // sending Code 3;  = Already selected
                    }
                } else if (id == seat4Layout.getId()) {
                    if (seatStatus.get(3) == 0){ // seat is available
                        seat4Layout.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(3);
                    }
                    else { // seat is already booked
                        seatListener.showSeatWarning(3); // sending Code 3;  = Already selected
                    }
                } else if (id == seat5Layout.getId()) {
                    if (seatStatus.get(4) == 0){ // seat is available
                        seat5Layout.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(4);
                    }
                    else { // seat is already booked
                        seatListener.showSeatWarning(3); // sending Code 3;  = Already selected
                    }
                } else if (id == seat6Layout.getId()) {
                    if (seatStatus.get(5) == 0){ // seat is available
                        seat6Layout.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(5);
                    }
                    else { // seat is already booked
                        seatListener.showSeatWarning(3); // sending Code 3;  = Already selected
                    }
                } else if (id == seat7Layout.getId()) {
                    if (seatStatus.get(6) == 0){ // seat is available
                        seat7Layout.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(6);
                    }
                    else { // seat is already booked
                        seatListener.showSeatWarning(3); // sending Code 3;  = Already selected
                    }
                } else if (id == seat8Layout.getId()) {
                    if (seatStatus.get(7) == 0){ // seat is available
                        seat8Layout.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(7);
                    }
                    else { // seat is already booked
                        seatListener.showSeatWarning(3); // sending Code 3;  = Already selected
                    }
                } else if (id == seat9Layout.getId()) {
                    if (seatStatus.get(8) == 0){ // seat is available
                        seat9Layout.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(8);
                    }
                    else { // seat is already booked
                        seatListener.showSeatWarning(3); // sending Code 3;  = Already selected
                    }
                }
            }
            else if (seatLayouts.contains(view)) {  // already selected the required amount of seats
                // Reached when selectedCount has reached requiredCount and the click came from a
                // seat; button clicks fall through to the checks below.
                seatListener.showSeatWarning(1); // sending Code 1
            }


            /* Click on reset button */
            if (id == resetButton.getId()){
                // With no pick (selectedCount -1) reset does nothing. Otherwise every picked seat
                // is repainted as free and both counter and list start over; seatStatus is left as
                // it was.
                if (selectedCount >= 0){ // seat is selected
                    for (int i= 0; i<selectedSeats.size();i++){
                        seatLayouts.get(selectedSeats.get(i)).setBackground(getResources().getDrawable(R.drawable.rounded_seat_normal));
                    }
                    selectedCount = -1;
                    selectedSeats = new ArrayList<>();
                }

            }


            /*  Click on OK Button */
            if (id == okButton.getId()){
                // With requiredCount 1, two picks (selectedCount -1, 0, 1) are needed before this
                // passes; any other count sends warning 2 and keeps the dialog open.
                if (selectedCount == requiredCount) {
                    for (int i = 0; i<selectedSeats.size();i++){
                        seatStatus.set(selectedSeats.get(i), Integer.parseInt(seatValue)); // set new value of seat
                    }
                    // Passes the selectedSeats list object itself, not a copy, along with
                    // requiredCount as the caller gave it.
                    seatListener.onSeatsSelected(1, selectedSeats, requiredCount); // sending seat data to activity
                    getDialog().dismiss();
                }
                else {
                    seatListener.showSeatWarning(2);
                }
            }
        }
    }
}
