/*
 * Shows a trip-type picker anchored at the bottom of the screen. Each of seven clickable areas
 * sends one fixed label and an index from 0 to 6 to the host activity through TripTypeListener,
 * then closes the dialog. The listener is taken from the activity in onCreateView, so the host
 * activity must implement that interface. onResume sizes the window from the display width and
 * removes the dimmed backdrop.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.goviet.passenger.R;

import listeners.TripTypeListener;

public class TripTypeFragment extends DialogFragment {
    RelativeLayout nowArea;
    RelativeLayout reserveArea;
    RelativeLayout formAirportArea;
    RelativeLayout toAirportArea;
    RelativeLayout tourArea;
    RelativeLayout limousineArea;
    LinearLayout areaLayout;
    /**
     * Reassigned from the activity on every onCreateView, so any value set from outside is
     * replaced.
     */
    public TripTypeListener listener;

    /**
     * Each handler reports before dismissing, so the listener runs while the dialog is still
     * showing.
     */
    private void selectInCity(View view) {
        listener.onTripTypeSelected("Trong Ph\u1ed1", 0);
        getDialog().dismiss();
    }

    private void selectIntercity(View view) {
        listener.onTripTypeSelected("\u0110i T\u1ec9nh", 1);
        getDialog().dismiss();
    }

    private void selectAirportPickup(View view) {
        listener.onTripTypeSelected("\u0110\u00f3n S\u00e2n Bay", 2);
        getDialog().dismiss();
    }

    private void selectAirportDropoff(View view) {
        listener.onTripTypeSelected("\u0110\u01b0a S\u00e2n Bay", 3);
        getDialog().dismiss();
    }

    private void selectLimousineTicket(View view) {
        listener.onTripTypeSelected("V\u00e9 xe Limousine", 4);
        getDialog().dismiss();
    }

    private void selectDriverHire(View view) {
        listener.onTripTypeSelected("Thu\u00ea l\u00e1i xe", 5);
        getDialog().dismiss();
    }

    /**
     * The only handler that sends an empty label; the listener must tell it apart by its index, 6.
     */
    private void selectOtherType(View view) {
        listener.onTripTypeSelected("", 6);
        getDialog().dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the look comes from the TripTypeDialog style.
        setStyle(STYLE_NO_TITLE, R.style.TripTypeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the activity does not implement TripTypeListener.
        listener = (TripTypeListener)getActivity();
        View rootView = inflater.inflate(R.layout.trip_type_fragment, container);
        nowArea = rootView.findViewById(R.id.nowArea);
        reserveArea = rootView.findViewById(R.id.reserArea);
        formAirportArea = rootView.findViewById(R.id.formAirportArea);
        toAirportArea = rootView.findViewById(R.id.toAirportArea);
        areaLayout = rootView.findViewById(R.id.area);
        tourArea = rootView.findViewById(R.id.tourArea);
        limousineArea = rootView.findViewById(R.id.limousineArea);

        // Index order: nowArea 0, reserveArea 1, formAirportArea 2, toAirportArea 3, limousineArea
        // 4, tourArea 5 and areaLayout 6.
        nowArea.setOnClickListener(view -> selectInCity(view));
        reserveArea.setOnClickListener(view -> selectIntercity(view));
        formAirportArea.setOnClickListener(view -> selectAirportPickup(view));
        toAirportArea.setOnClickListener(view -> selectAirportDropoff(view));
        limousineArea.setOnClickListener(view -> selectLimousineTicket(view));
        tourArea.setOnClickListener(view -> selectDriverHire(view));
        areaLayout.setOnClickListener(view -> selectOtherType(view));
        return rootView;
    }

    /**
     * The height is derived from the width, not from the screen height; e.g. a 1080-pixel-wide
     * display gives a 1080 by 1728 window.
     */
    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        if(window != null){
            Point size = new Point();

            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);

            int width = size.x;
            int height = (int)(width*1.6);

            window.setLayout(width,height);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // Clearing FLAG_DIM_BEHIND keeps the screen behind the sheet undimmed.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }
        // The super call comes after the window changes, so the dialog resumes with the new size
        // and position.
        super.onResume();
    }
}
