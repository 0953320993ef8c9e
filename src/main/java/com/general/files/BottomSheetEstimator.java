package com.general.files;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.event.RefreshCabsFinishedEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.goviet.passenger.R;
import com.gv.user.MainActivity;
import com.model.response.AvailableCabResponse;
import com.network.APIService;
import com.zalnevan.RideInfoFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import api.ApiClient;
import app.util.passenger.AppConstants;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The nearby-cabs part of the ride map. For the pickup it loads the available cabs
 * (loadAvailableCab): the area's vehicle types go to the screen's vehicleList, the online drivers
 * of the chosen vehicle type to its driver list and onto the map as "DriverId" + id markers, and a
 * refused area makes the screen report the service as unavailable. Its bottom sheet shows how far
 * the nearest driver is and, once the booking panel has a route, the trip's length and time.
 * <p>
 * While resumed the cabs are loaded again every minute, and whenever the pickup moves or another
 * vehicle type is chosen. While a request is out (setEstimating(true)) the list is kept as it is,
 * so the drivers being asked don't change under the request.
 */
public class BottomSheetEstimator {
    public static final long REFRESH_INTERVAL_MS = 60000L;
    /** A pickup that moved less than this many metres is not loaded again. */
    public static final float RELOAD_DISTANCE_M = 50f;
    /** City speed used for the nearest driver's arrival time, in km/h. */
    public static final double DRIVER_SPEED_KMH = 25.0;

    public String pickupAddress = "";

    private final MainActivity activity;
    private final GeneralFunctions generalFunctions;
    private final APIService apiService;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ArrayList<Marker> driverMarkers = new ArrayList<>();
    private GoogleMap map;
    private Location location;
    private Location loadedLocation;
    private String cabTypeId;
    private long loadedAt = 0L;
    private boolean estimating = false;
    private boolean resumed = false;
    private boolean visible = false;
    private boolean notifyPending = false;
    private String routeDistance;
    private String routeDuration;
    private double nearestDriverMeters = -1;
    private int driverCount = 0;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (resumed) {
                load();
                handler.postDelayed(this, REFRESH_INTERVAL_MS);
            }
        }
    };

    public BottomSheetEstimator(MainActivity activity, GeneralFunctions generalFunctions, String cabTypeId,
                                Location location, GoogleMap map, String profileJson) {
        this.activity = activity;
        this.generalFunctions = generalFunctions;
        this.cabTypeId = cabTypeId == null ? "" : cabTypeId;
        this.location = location;
        this.map = map;
        this.apiService = ApiClient.create(activity, generalFunctions);
        // The creator loads at once (updateEstimate); the periodic reload starts a minute later.
        resumed = true;
        handler.postDelayed(refresh, REFRESH_INTERVAL_MS);
    }

    /**
     * Loads the cabs again. notifyWhenLoaded posts RefreshCabsFinishedEvent once the answer is in
     * (also when it failed), which lets the booking panel go on. showEstimate shows the sheet; a
     * non-null distance (metres) and duration (seconds) of the booked route are shown on it.
     */
    public void updateEstimate(boolean notifyWhenLoaded, boolean showEstimate, String distance, String duration) {
        if (distance != null) {
            routeDistance = distance;
        }
        if (duration != null) {
            routeDuration = duration;
        }
        if (notifyWhenLoaded) {
            notifyPending = true;
        }
        if (showEstimate) {
            setVisible(true);
        }
        showSheetTexts();
        if (!load()) {
            notifyLoaded();
        }
    }

    /** A new pickup: the cabs are loaded again when it moved far enough from the last one loaded. */
    public void updateLocation(Location location) {
        if (location == null) {
            return;
        }
        this.location = location;
        if (loadedLocation == null || loadedLocation.distanceTo(location) >= RELOAD_DISTANCE_M) {
            load();
        } else {
            showSheetTexts();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        View sheet = activity.findViewById(R.id.estimateSheet);
        if (sheet != null) {
            sheet.setVisibility(visible && !estimating ? View.VISIBLE : View.GONE);
        }
    }

    /** Another vehicle type: its drivers are loaded. */
    public void setCabType(String cabTypeId) {
        String typeId = cabTypeId == null ? "" : cabTypeId;
        if (!typeId.equals(this.cabTypeId)) {
            this.cabTypeId = typeId;
            load();
        }
    }

    public String getSelectedCabTypeId() {
        return cabTypeId;
    }

    /** True while a request is out: no reloads, and the sheet is hidden. */
    public void setEstimating(boolean estimating) {
        this.estimating = estimating;
        if (estimating) {
            disposables.clear();
            notifyPending = false;
        }
        setVisible(visible);
    }

    public void resume() {
        if (resumed) {
            return;
        }
        resumed = true;
        long age = System.currentTimeMillis() - loadedAt;
        handler.postDelayed(refresh, age >= REFRESH_INTERVAL_MS ? 0 : REFRESH_INTERVAL_MS - age);
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(refresh);
    }

    /** The markers of the drivers on the map; the screen moves and removes them in place. */
    public ArrayList<Marker> getDriverMarkers() {
        return driverMarkers;
    }

    /** Starts a load; false when none could start (no pickup yet, or a request is out). */
    private boolean load() {
        if (location == null || estimating || activity.isFinishing()) {
            return false;
        }
        final Location requested = new Location(location);
        final String requestedType = cabTypeId;
        String rideType = "Deliver".equals(activity.getRideType()) ? "Deliver" : "Ride";
        disposables.clear();
        disposables.add(apiService.loadAvailableCab(String.valueOf(requested.getLatitude()), String.valueOf(requested.getLongitude()),
                generalFunctions.getMemberId(), pickupAddress, activity.stateName, activity.countryName,
                activity.cabTypeName, requestedType, rideType, TextUtils.isEmpty(requestedType) ? "0" : "1", 0)
                .subscribeOn(Schedulers.io())
                .map(reply -> parse(reply, requested))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<AvailableCabResponse>() {
                    @Override
                    public void onNext(AvailableCabResponse response) {
                        if (response.getIsFailed()) {
                            notifyLoaded();
                            return;
                        }
                        if (response.getIsSessionOut()) {
                            generalFunctions.clearUserSession();
                            generalFunctions.restartApp();
                            return;
                        }
                        loadedLocation = requested;
                        loadedAt = System.currentTimeMillis();
                        apply(response);
                        notifyLoaded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        notifyLoaded();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
        return true;
    }

    /** Posted on the main looper, so it never reaches the panel inside its own click handling. */
    private void notifyLoaded() {
        if (notifyPending) {
            notifyPending = false;
            handler.post(() -> EventBus.getDefault().post(new RefreshCabsFinishedEvent()));
        }
    }

    /** Reads a loadAvailableCab reply; the drivers' list goes in the response's data map. */
    private AvailableCabResponse parse(String reply, Location pickup) {
        AvailableCabResponse response = new AvailableCabResponse();
        if (TextUtils.isEmpty(reply)) {
            response.setIsFailed(true);
            return response;
        }
        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, reply);
        response.setMessage(message);
        if (message.contains("SESSION_OUT")) {
            response.setIsSessionOut(true);
            return response;
        }
        response.setStateAllow(GeneralFunctions.getJsonValue("stateAllow", reply));
        response.setStateNotAllowMessage(GeneralFunctions.getJsonValue("stateNotAllowMessage", reply));
        response.setCurrentCity(GeneralFunctions.getJsonValue("CurrentCity", reply));
        response.setCurrentCountry(GeneralFunctions.getJsonValue("CurrentCountry", reply));
        ArrayList<String> vehicleTypes = new ArrayList<>();
        JSONArray typeArray = GeneralFunctions.getJsonArray("VehicleTypes", reply);
        for (int i = 0; typeArray != null && i < typeArray.length(); i++) {
            JSONObject type = typeArray.optJSONObject(i);
            if (type != null) {
                vehicleTypes.add(type.toString());
            }
        }
        response.setTempCabTypesArrList(vehicleTypes);
        ArrayList<HashMap<String, String>> drivers = new ArrayList<>();
        JSONArray driverArray = GeneralFunctions.getJsonArray("AvailableCabList", reply);
        for (int i = 0; driverArray != null && i < driverArray.length(); i++) {
            JSONObject driver = driverArray.optJSONObject(i);
            if (driver == null) {
                continue;
            }
            HashMap<String, String> entry = new HashMap<>();
            Iterator<String> keys = driver.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                entry.put(key, driver.optString(key, ""));
            }
            // The distance the dispatch by "Distance" sorts on, in metres, when the server left it out.
            if (TextUtils.isEmpty(entry.get("DIST_TO_PICKUP"))) {
                double lat = generalFunctions.parseDouble(Double.NaN, entry.get("Latitude"));
                double lng = generalFunctions.parseDouble(Double.NaN, entry.get("Longitude"));
                if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                    float[] result = new float[1];
                    Location.distanceBetween(pickup.getLatitude(), pickup.getLongitude(), lat, lng, result);
                    entry.put("DIST_TO_PICKUP", String.valueOf(result[0]));
                }
            }
            drivers.add(entry);
        }
        response.setDataMap(drivers);
        response.setHasVehicle(!drivers.isEmpty());
        response.setIsDataAvailable(true);
        return response;
    }

    private void apply(AvailableCabResponse response) {
        // Any stateAllow other than "1" (when the server sends one) means the area isn't served.
        String stateAllow = response.getStateAllow();
        boolean allowed = TextUtils.isEmpty(stateAllow) || "1".equals(stateAllow);
        activity.setServiceAvailable(allowed, response.getStateNotAllowMessage());

        boolean typesChanged = !activity.vehicleList.equals(response.getTempCabTypesArrList());
        activity.vehicleList.clear();
        activity.vehicleList.addAll(response.getTempCabTypesArrList());

        ArrayList<HashMap<String, String>> drivers = response.getDataMap();
        activity.setDrivers(drivers);
        drawDriverMarkers(drivers);
        nearestDriverMeters = -1;
        for (HashMap<String, String> driver : drivers) {
            double distance = generalFunctions.parseDouble(-1, driver.get("DIST_TO_PICKUP"));
            if (distance >= 0 && (nearestDriverMeters < 0 || distance < nearestDriverMeters)) {
                nearestDriverMeters = distance;
            }
        }
        driverCount = drivers.size();
        if (activity.driverTracker != null) {
            activity.driverTracker.subscribe(activity.getDriverChannels());
        }
        showSheetTexts();

        RideInfoFragment panel = activity.rideInfoFragment;
        if (typesChanged && panel != null && panel.getView() != null) {
            // The panel's list is built from the vehicle types, so it is built again and its fares
            // asked for again.
            panel.rebuildVehicleList();
            panel.refreshVehicleList();
            panel.updateNoServiceVisibility();
            if (!TextUtils.isEmpty(activity.getExtraInfo())) {
                panel.estimateFare(activity.getExtraInfo(), panel.selectedFare);
            }
        }
    }

    private void drawDriverMarkers(ArrayList<HashMap<String, String>> drivers) {
        for (Marker marker : driverMarkers) {
            marker.remove();
        }
        driverMarkers.clear();
        if (map == null) {
            map = activity.getGoogleMap();
        }
        if (map == null) {
            return;
        }
        for (HashMap<String, String> driver : drivers) {
            double lat = generalFunctions.parseDouble(Double.NaN, driver.get("Latitude"));
            double lng = generalFunctions.parseDouble(Double.NaN, driver.get("Longitude"));
            if (Double.isNaN(lat) || Double.isNaN(lng)) {
                continue;
            }
            driverMarkers.add(map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .title("DriverId" + driver.get("driver_id"))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_driver_car)))));
        }
    }

    private void showSheetTexts() {
        TextView etaText = activity.findViewById(R.id.estimateEtaTxt);
        TextView routeText = activity.findViewById(R.id.estimateRouteTxt);
        if (etaText != null) {
            if (nearestDriverMeters < 0) {
                etaText.setText(loadedAt == 0L ? activity.getString(R.string.text_estimate_loading)
                        : activity.getString(R.string.text_estimate_no_driver));
            } else {
                etaText.setText(activity.getString(R.string.text_estimate_nearest_driver, driverCount,
                        minutesFor(nearestDriverMeters / 1000.0 / DRIVER_SPEED_KMH * 3600.0)));
            }
        }
        if (routeText != null) {
            double meters = generalFunctions.parseDouble(-1, routeDistance);
            double seconds = generalFunctions.parseDouble(-1, routeDuration);
            if (meters > 0 && seconds >= 0) {
                routeText.setVisibility(View.VISIBLE);
                routeText.setText(activity.getString(R.string.text_estimate_route,
                        String.format(Locale.US, "%.1f", meters / 1000.0), minutesFor(seconds)));
            } else {
                routeText.setVisibility(View.GONE);
            }
        }
    }

    /** Whole minutes, at least one. */
    private static int minutesFor(double seconds) {
        return Math.max(1, (int) Math.ceil(seconds / 60.0));
    }
}
