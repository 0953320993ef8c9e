/*
 * Shows a bottom sheet that lists vehicle types from an adapter given by the caller, plus an info
 * icon. setAdapter must be called before the view is created, since onCreateView attaches whatever
 * adapter is held at that moment. Tapping the icon asks the Listener to show info and then to
 * dismiss; the dialog never closes itself here.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.goviet.passenger.R;

import app.adapters.VehicleTypeAdapter;

public class VehicleTypesDialog extends DialogFragment implements View.OnClickListener {

    private VehicleTypeAdapter adapter;
    /**
     * Optional; while none is set, taps on the info icon do nothing.
     */
    private Listener listener;

    /**
     * Only the iv_info view is routed here; the info callback always runs before the dismiss
     * request.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_info) {
            if (listener != null) {
                listener.onInfoClicked();
                listener.onDismissRequested();
            }
        }
    }

    public interface Listener {

        void onInfoClicked();

        void onDismissRequested();

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TypeOfRideDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is changed before inflation: bottom gravity, and the dim behind the sheet is
        // cleared.
        setShowsDialog(true);
        Window window =  getDialog().getWindow();
        if(window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }
        View view = inflater.inflate(R.layout.type_of_ride_dialog,container);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // A fixed size lets the list skip measuring itself again when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        ((ImageView)view.findViewById(R.id.iv_info)).setOnClickListener(this);
        return view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The list the sheet shows; the booking panel passes its own adapter so that a pick in the
     * sheet selects the vehicle in the panel too.
     */
    public void setAdapter(VehicleTypeAdapter adapter) {
        this.adapter = adapter;
    }
}
