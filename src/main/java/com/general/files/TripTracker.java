/*
 * Polls the back end for the assigned driver's position while a trip is on screen. The constructor
 * schedules the poll runnable on the main looper. Each run reschedules itself whatever
 * fetchDriverLocation decided, so polling goes on until release removes it. A fetch is skipped
 * unless the trip fragment exists, the activity is resumed and not finishing, and no pushed
 * position is newer than the interval. Otherwise the driver's locations are requested, turned into
 * messages by DriverTracker.toLocationMessages off the main thread, and handed one by one to
 * MainActivity.onLocationMessage. release sets a flag that onNext checks, so nothing is delivered
 * once tracking has stopped.
 */
package com.general.files;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.gv.user.MainActivity;
import com.network.APIService;
import com.zalnevan.DriverTimerMapFragment;

import java.util.List;

import api.ApiClient;
import app.util.passenger.AppConstants;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Live tracking of the assigned driver during a trip, used when the live-location setting
 * (ENABLE_PUBNUB) is on. While a trip is followed on the ride map and no driver position has come
 * in for 10 s (pushes stamp DriverTimerMapFragment.lastLocationUpdateTime), the driver's position
 * is fetched from the server and handed to the screen as a "LocationUpdateOnTrip" message.
 */
public class TripTracker {
    /**
     * Serves as both the poll period and the staleness limit: a pushed position younger than 10000
     * ms cancels that run's fetch.
     */
    public static final long POLL_INTERVAL_MS = 10000L;

    private final MainActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final APIService apiService;
    private boolean released = false;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            fetchDriverLocation();
            // Rescheduled after every run, including runs that returned early, so only release
            // ends the loop.
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public TripTracker(MainActivity activity) {
        this.activity = activity;
        this.apiService = ApiClient.create(activity, activity.generalFunctions);
        // The first fetch comes one full interval after construction, not at once.
        handler.postDelayed(poll, POLL_INTERVAL_MS);
    }

    /** Stops the tracking for good. */
    public void release() {
        released = true;
        handler.removeCallbacks(poll);
        // Clearing disposes of a request still in flight; the released flag also stops an answer
        // that has already reached onNext.
        disposables.clear();
    }

    private void fetchDriverLocation() {
        DriverTimerMapFragment tripFragment = activity.getDriverTimerFragment();
        // Example: a push 7000 ms ago gives a difference of 7000, below 10000, so this run skips
        // the fetch; at 10000 ms or more it goes ahead.
        if (tripFragment == null || activity.isFinishing()
                || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                || System.currentTimeMillis() - DriverTimerMapFragment.lastLocationUpdateTime < POLL_INTERVAL_MS) {
            return;
        }
        String driverId = tripFragment.getDriverId();
        if (TextUtils.isEmpty(driverId)) {
            return;
        }
        // At most one location request is kept: an earlier, slower one is disposed of before the
        // new one starts.
        disposables.clear();
        disposables.add(apiService.getDriverLocations(driverId, AppConstants.APP_TYPE)
                .subscribeOn(Schedulers.io())
                .map(reply -> DriverTracker.toLocationMessages(reply, "LocationUpdateOnTrip"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<String>>() {
                    @Override
                    public void onNext(List<String> messages) {
                        if (released) {
                            return;
                        }
                        for (String message : messages) {
                            activity.onLocationMessage(message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
