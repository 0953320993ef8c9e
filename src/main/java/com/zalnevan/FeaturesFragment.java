package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.goviet.passenger.R;

/**
 * One page of the home screen's service launcher. Its buttons report their clicks to the listener
 * given to newInstance, which tells them apart by view id.
 */
public class FeaturesFragment extends Fragment {
    private static final String ARG_POSITION = "position";

    private static final int[] LAUNCHER_BUTTONS = {
            R.id.button_car, R.id.button_bike, R.id.button_taxi, R.id.button_electric_car,
            R.id.button_truck, R.id.button_reserve_car, R.id.button_delivery, R.id.button_rent_car,
            R.id.button_airplane, R.id.button_invite_friend
    };

    private View.OnClickListener clickListener;

    public static FeaturesFragment newInstance(int position, View.OnClickListener clickListener) {
        FeaturesFragment fragment = new FeaturesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        fragment.clickListener = clickListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_features, container, false);
        // A page the system re-creates has lost its listener; the hosting fragment takes it over.
        View.OnClickListener listener = clickListener;
        if (listener == null && getParentFragment() instanceof View.OnClickListener) {
            listener = (View.OnClickListener) getParentFragment();
        }
        for (int id : LAUNCHER_BUTTONS) {
            View button = view.findViewById(id);
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
        return view;
    }
}
