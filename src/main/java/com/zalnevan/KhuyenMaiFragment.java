/*
 * Shows the user's accumulated points above a single-column promotion list. onCreateView reads the
 * profile JSON from the arguments, takes its user_accumlate value, formats it with convertNumber
 * and appends a fixed unit suffix.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PromotionAdapter2;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

public class KhuyenMaiFragment extends Fragment {
    public GeneralFunctions utils;
    TextView pointsText;
    RecyclerView pointsList;
    String userProfileJson;

    public KhuyenMaiFragment() {
    }

    public static KhuyenMaiFragment newInstance(String str) {
        KhuyenMaiFragment fragment = new KhuyenMaiFragment();
        fragment.userProfileJson = str;
        // Kept in the arguments too, so a fragment the system re-creates still has the profile.
        Bundle args = new Bundle();
        args.putString("UserProfileJson", str);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_khuyenmai, viewGroup, false);
        pointsList = rootView.findViewById(R.id.rv_khuyenmai);
        pointsText = rootView.findViewById(R.id.tv_points);
        // A span count of one makes the grid a plain vertical list; the adapter is created without
        // any data passed in.
        pointsList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        pointsList.setAdapter(new PromotionAdapter2());
        utils = new GeneralFunctions(getActivity());
        if (getArguments() != null) {
            // Arguments replace the field when present, so the value given to newInstance survives
            // re-creation.
            userProfileJson = getArguments().getString("UserProfileJson");
        }
        // utils has to be created before this line, since it formats the number.
        String formattedText = utils.convertNumber(GeneralFunctions.getJsonValue("user_accumlate", userProfileJson)) + " \u0111i\u1ec3m";
        pointsText.setText(formattedText);
        return rootView;
    }
}
