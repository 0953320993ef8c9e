package com.general.files;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.event.LocationChangeEvent;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.network.APIService;

import org.greenrobot.eventbus.EventBus;

import api.ApiClient;
import app.util.passenger.PassengerUtils;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Follows the device's location for the screen that creates it, from the fused location provider.
 * Each fix is posted as the sticky LocationChangeEvent, so subscribers (the ride map) get the last
 * one even when they register later; a host that implements LocationChangeListener and is not on
 * the EventBus hears it directly. When live tracking is on (ENABLE_PUBNUB), the fix is also sent
 * to the server as the passenger's position, at most every 30 s.
 * <p>
 * Updates start at once when location may be used. A host that is a LifecycleOwner gets them
 * started again on resume (after the permission was granted there) and stopped when it is
 * destroyed; stopUpdates can also be called directly.
 */
public class LocationUpdateTask implements LifecycleEventObserver {
    public static final long UPDATE_INTERVAL_MS = 10000L;
    public static final long SERVER_UPDATE_INTERVAL_MS = 30000L;

    public interface LocationChangeListener {
        void onLocationChanged(Location location);
    }

    private final Context context;
    private final GeneralFunctions generalFunctions;
    private final FusedLocationProviderClient client;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private APIService apiService;
    private boolean running = false;
    private boolean stopped = false;
    private long lastServerUpdate = 0L;

    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            if (result != null) {
                publish(result.getLastLocation());
            }
        }
    };

    public LocationUpdateTask(Context context) {
        this.context = context;
        this.generalFunctions = new GeneralFunctions(context);
        this.client = LocationServices.getFusedLocationProviderClient(context);
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }
        startUpdates();
    }

    /** Starts listening when it isn't already and location may be used; the last known fix goes out first. */
    public void startUpdates() {
        if (running || stopped || !generalFunctions.hasLocationPermission(false)) {
            return;
        }
        running = true;
        client.getLastLocation().addOnSuccessListener(this::publish);
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MS).build();
        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
                .addOnFailureListener(e -> {
                    running = false;
                    Timber.e(e);
                });
    }

    /** Stops the updates for good, and any position still being sent. */
    public void stopUpdates() {
        stopped = true;
        running = false;
        client.removeLocationUpdates(callback);
        disposables.clear();
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().removeObserver(this);
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            startUpdates();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            stopUpdates();
        }
    }

    private void publish(Location location) {
        if (location == null || stopped) {
            return;
        }
        EventBus bus = EventBus.getDefault();
        bus.postSticky(new LocationChangeEvent(location));
        if (context instanceof LocationChangeListener && !bus.isRegistered(context)) {
            ((LocationChangeListener) context).onLocationChanged(location);
        }
        sendToServer(location);
    }

    private void sendToServer(Location location) {
        long now = System.currentTimeMillis();
        String memberId = generalFunctions.getMemberId();
        if (TextUtils.isEmpty(memberId) || now - lastServerUpdate < SERVER_UPDATE_INTERVAL_MS
                || !PassengerUtils.isPubnubEnabled(generalFunctions)) {
            return;
        }
        lastServerUpdate = now;
        if (apiService == null) {
            apiService = ApiClient.create(context, generalFunctions);
        }
        disposables.add(apiService.updatePassengerLocation(memberId, String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()))
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String result) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The next fix tries again.
                        lastServerUpdate = 0L;
                        Timber.e(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
