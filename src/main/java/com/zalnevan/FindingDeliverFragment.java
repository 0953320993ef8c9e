/*
 * Shows a searching screen with an animated image, a ripple animation and a map centred on the
 * sender's coordinates. newInstance puts the coordinates into the arguments, onCreate reads them
 * back, and onMapReady, reached through getMapAsync in onCreateView, moves the camera there with
 * gestures turned off. The back card and the toolbar home item both open the same yes/no dialog.
 * Confirming closes that dialog, calls the CancelListener given to setCancelListener if there is
 * one, then dismisses this fragment. The ripple starts in onCreateView and stops in onDestroyView.
 */
package com.zalnevan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.goviet.passenger.R;
import com.skyfishjy.library.RippleBackground;

public class FindingDeliverFragment extends BaseDialogFragment implements OnMapReadyCallback, View.OnClickListener {
    private GoogleMap googleMap;

    /**
     * Read from the arguments in onCreate; without arguments both stay 0.0, so the camera would
     * centre on latitude 0, longitude 0.
     */
    private double senderLatitude;
    private double senderLongitude;

    private SupportMapFragment mapFragment;
    private CardView backCardView;
    /**
     * Held only in a field, so it is not restored if the system recreates the fragment; the host
     * has to call setCancelListener again. While it is null, cancelling still dismisses the
     * screen.
     */
    private CancelListener cancelListener;
    private RippleBackground rippleBackground;
    public interface CancelListener {
        void onCancel();
    }
    /**
     * The order is: close the confirmation dialog, notify the listener, then dismiss this
     * fragment. The listener therefore runs while this fragment is still attached.
     */
    private void confirmCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(cancelListener != null){
            cancelListener.onCancel();
        }

        dismiss();
    }
    /**
     * The "no" choice only closes the confirmation dialog and leaves the searching screen open.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The keys must match the ones onCreate reads. Passing the coordinates through arguments lets
     * them survive the system recreating the fragment, unlike plain fields.
     */
    public static FindingDeliverFragment newInstance(double latitude, double longitude) {
        FindingDeliverFragment fragment = new FindingDeliverFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("sender_latitude", latitude);
        bundle.putDouble("sender_longitude", longitude);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Matches on the view id, so onOptionsItemSelected can reuse this path by passing
        // backCardView itself. setCancelable(false) means a tap outside does not close the dialog;
        // the user must pick yes or no.
        if(view.getId() == backCardView.getId()){
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.title_cancel_request)
                    .setCancelable(false)
                    .setMessage(R.string.message_cancel_requesting_confirm)
                    .setPositiveButton(getString(R.string.text_yes), (dialog, which) -> confirmCancel(dialog, which))
                    .setNegativeButton(getString(R.string.text_no),  (dialog, which) -> dismissDialog(dialog, which))
                    .show();
        }
    }


    public FindingDeliverFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.GVTaxiTheme_App);

        if (getArguments() != null) {
            senderLatitude = getArguments().getDouble("sender_latitude");
            senderLongitude = getArguments().getDouble("sender_longitude");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_finding_deliver, container, false);

        ImageView gifImage = rootView.findViewById(R.id.finding_gif_image);
        Glide.with(requireContext())
                .load(R.drawable.finding_driver)
                .into(gifImage);

        // The book button is shown only in a disabled state with muted colours, and nothing in
        // this class enables it.
        Button buttonBookNow = rootView.findViewById(R.id.button_book_now);
        buttonBookNow.setEnabled(false);
        buttonBookNow.setBackgroundColor(getResources().getColor(R.color.secondary_01));
        buttonBookNow.setTextColor(getResources().getColor(R.color.secondary_06));

        // Map
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map is looked up among child fragments, so it must be declared in this layout. If it
        // is missing, onMapReady never runs and the camera never moves to the sender.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        backCardView = rootView.findViewById(R.id.back_card_view);
        backCardView.setOnClickListener(this);

        // Animation
        rippleBackground = rootView.findViewById(R.id.ripple_background);
        rippleBackground.startRippleAnimation();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // rippleBackground is assigned in onCreateView, so this relies on a view having been
        // created.
        rippleBackground.stopRippleAnimation();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Equal 16dp padding at the top and bottom keeps the camera target vertically centred
        // inside the padded area.
        googleMap.setPadding(0, getResources().getDimensionPixelSize(R.dimen.spacing_16dp), 0, getResources().getDimensionPixelSize(R.dimen.spacing_16dp));
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        // moveCamera jumps straight to the sender, then animateCamera zooms to level 15 around
        // that point. Reversing the two would animate the zoom at the old position.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(senderLatitude, senderLongitude)));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home/up item goes through the same confirmation as the back card instead of closing
        // at once.
        if (item.getItemId() == android.R.id.home) {
            onClick(backCardView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

}
