package com.zalnevan;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.general.files.GeneralFunctions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.goviet.passenger.R;
import com.gv.user.MainActivity;

import java.util.HashMap;
import java.util.Locale;

import app.util.passenger.PassengerUtils;

/**
 * The trip header of the ride map once a driver is assigned. It keeps the driver's marker on the
 * screen's map where the location messages put it, and a status line with a running time: the
 * driver's arrival time while coming, the waiting time once arrived, and the trip time (with the
 * time left to a set destination) once started.
 * <p>
 * Arguments: "TripData" (the driver and trip map built by the screen) and "isAppRestarted"
 * ("true" when the trip is restored from the saved profile, whose driver status then tells
 * whether the driver had arrived or the trip had started).
 */
public class DriverTimerMapFragment extends Fragment {
    /** When a driver position last came in, from a push or a location message; 0 before any. */
    public static long lastLocationUpdateTime = 0L;
    /** City speed used for the arrival and remaining times, in km/h. */
    public static final double DRIVER_SPEED_KMH = 25.0;

    public boolean driverArrived = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private HashMap<String, String> tripData = new HashMap<>();
    private GeneralFunctions generalFunctions;
    private TextView statusText;
    private TextView timerText;
    private Marker driverMarker;
    private LatLng driverPosition;
    private boolean tripStarted = false;
    private boolean tripFinished = false;
    private long arrivedAt = 0L;
    private long startedAt = 0L;
    private String statusOverride;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateTimer();
            handler.postDelayed(this, 1000L);
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getSerializable("TripData") instanceof HashMap) {
            tripData = (HashMap<String, String>) args.getSerializable("TripData");
        }
        boolean restored = args != null && "true".equals(args.getString("isAppRestarted"));
        String driverStatus = value("DriverTripStatus");
        if (restored && "On Going Trip".equalsIgnoreCase(driverStatus)) {
            tripStarted = true;
            startedAt = System.currentTimeMillis();
        } else if (restored && "Arrived".equalsIgnoreCase(driverStatus)) {
            driverArrived = true;
            arrivedAt = System.currentTimeMillis();
        }
        generalFunctions = new GeneralFunctions(getContext());
        double lat = generalFunctions.parseDouble(Double.NaN, value("DriverLatitude"));
        double lng = generalFunctions.parseDouble(Double.NaN, value("DriverLongitude"));
        if (!Double.isNaN(lat) && !Double.isNaN(lng) && (lat != 0.0 || lng != 0.0)) {
            driverPosition = new LatLng(lat, lng);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_timer_map, container, false);
        statusText = view.findViewById(R.id.driverStatusTxt);
        timerText = view.findViewById(R.id.driverTimerTxt);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showDriverMarker();
        onResumeMap();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(ticker);
        if (driverMarker != null) {
            driverMarker.remove();
            driverMarker = null;
        }
        statusText = null;
        timerText = null;
        super.onDestroyView();
    }

    /** Shows this text instead of the status worked out from the trip state. */
    public void setStatusText(String text) {
        statusOverride = text;
        updateTimer();
    }

    /** The driver's id, as the screen put it in TripData. */
    public String getDriverId() {
        return value("iDriverId");
    }

    /**
     * A driver position message (vLatitude, vLongitude, and iDriverId when it names the driver):
     * the marker moves there. Messages about another driver are ignored.
     */
    public void onLocationUpdate(String message) {
        String driverId = GeneralFunctions.getJsonValue("iDriverId", message);
        if (!TextUtils.isEmpty(driverId) && !driverId.equals(getDriverId())) {
            return;
        }
        double lat = generalFunctions.parseDouble(Double.NaN, GeneralFunctions.getJsonValue("vLatitude", message));
        double lng = generalFunctions.parseDouble(Double.NaN, GeneralFunctions.getJsonValue("vLongitude", message));
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return;
        }
        lastLocationUpdateTime = System.currentTimeMillis();
        driverPosition = new LatLng(lat, lng);
        if (driverMarker == null) {
            showDriverMarker();
        } else if (!tripFinished) {
            PassengerUtils.animateMarker(driverMarker, driverPosition, false, getMap(), true);
        }
        updateTimer();
    }

    public void onTripStarted(boolean started) {
        tripStarted = started;
        if (started && startedAt == 0L) {
            startedAt = System.currentTimeMillis();
        }
        statusOverride = null;
        updateTimer();
    }

    /** The trip is over: the driver's marker goes and the running time stops. */
    public void onTripFinished(boolean finished) {
        tripFinished = finished;
        if (finished) {
            handler.removeCallbacks(ticker);
            if (driverMarker != null) {
                driverMarker.remove();
                driverMarker = null;
            }
        }
        statusOverride = null;
        updateTimer();
    }

    /** The screen's destination changed: its marker is drawn again and the time left follows it. */
    public void refreshDestination() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.updateDestinationMarker();
        }
        updateTimer();
    }

    public void onPauseMap() {
        handler.removeCallbacks(ticker);
    }

    public void onResumeMap() {
        handler.removeCallbacks(ticker);
        if (!tripFinished && getView() != null) {
            handler.post(ticker);
        }
    }

    private void showDriverMarker() {
        GoogleMap map = getMap();
        if (map == null || driverPosition == null || tripFinished || getContext() == null) {
            return;
        }
        driverMarker = map.addMarker(new MarkerOptions()
                .position(driverPosition)
                .title("DriverId" + getDriverId())
                .zIndex(2.0f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_driver_car))));
    }

    private void updateTimer() {
        if (statusText == null || timerText == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (driverArrived && arrivedAt == 0L) {
            arrivedAt = now;
        }
        String status;
        String timer;
        if (tripFinished) {
            status = getString(R.string.text_trip_status_finished);
            timer = "";
        } else if (tripStarted) {
            status = getString(R.string.text_trip_status_started);
            timer = getString(R.string.text_trip_timer_elapsed, clock(now - startedAt));
            int minutesLeft = minutesTo(destination());
            if (minutesLeft > 0) {
                timer = timer + " · " + getString(R.string.text_trip_timer_left, minutesLeft);
            }
        } else if (driverArrived) {
            status = getString(R.string.text_trip_status_arrived);
            timer = getString(R.string.text_trip_timer_waiting, clock(now - arrivedAt));
        } else {
            status = getString(R.string.text_trip_status_coming);
            int minutes = minutesTo(pickup());
            timer = minutes > 0 ? getString(R.string.text_trip_timer_arrival, minutes) : "";
        }
        statusText.setText(TextUtils.isEmpty(statusOverride) ? status : statusOverride);
        timerText.setText(timer);
    }

    /** Minutes the driver needs to the point at city speed, at least one; 0 when either is unknown. */
    private int minutesTo(LatLng point) {
        if (point == null || driverPosition == null) {
            return 0;
        }
        float[] meters = new float[1];
        Location.distanceBetween(driverPosition.latitude, driverPosition.longitude, point.latitude, point.longitude, meters);
        return Math.max(1, (int) Math.ceil(meters[0] / 1000.0 / DRIVER_SPEED_KMH * 60.0));
    }

    private LatLng pickup() {
        double lat = generalFunctions.parseDouble(Double.NaN, value("PickUpLatitude"));
        double lng = generalFunctions.parseDouble(Double.NaN, value("PickUpLongitude"));
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : new LatLng(lat, lng);
    }

    private LatLng destination() {
        MainActivity activity = getMainActivity();
        if (activity == null || !activity.isDestinationSet()) {
            return null;
        }
        double lat = generalFunctions.parseDouble(Double.NaN, activity.getDestLatitude());
        double lng = generalFunctions.parseDouble(Double.NaN, activity.getDestLongitude());
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : new LatLng(lat, lng);
    }

    private static String clock(long millis) {
        long seconds = Math.max(0L, millis / 1000L);
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    private String value(String key) {
        String value = tripData == null ? null : tripData.get(key);
        return value == null ? "" : value;
    }

    private MainActivity getMainActivity() {
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    private GoogleMap getMap() {
        MainActivity activity = getMainActivity();
        return activity == null ? null : activity.getGoogleMap();
    }
}
