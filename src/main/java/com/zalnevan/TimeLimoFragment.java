/*
 * Dialog showing a grid of time slots. onCreateView gives the grid whatever timeAdapter holds at
 * that moment, so the field must be filled before the view is created for the grid to show items.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import app.adapters.TimeSlotAdapter;

import com.goviet.passenger.R;

public class TimeLimoFragment extends DialogFragment {
    GridView timeGrid;
    TimeSlotAdapter timeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_time_limousine, container);
        timeGrid = view.findViewById(R.id.gvTimeLimousine);
        timeGrid.setAdapter(timeAdapter);
        return view;
    }
}
