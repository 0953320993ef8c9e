package com.general.files;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.gv.user.MainActivity;
import com.network.APIService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import app.util.passenger.AppConstants;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Follows the online drivers around the pickup on the ride map. Each driver is a channel
 * "ONLINE_DRIVER_LOC_" + id; while the screen is in front, their positions are fetched from the
 * server (getDriverLocations with the ids comma-joined) every 10 s and handed to the screen as
 * "LocationUpdate" messages, which move the drivers' markers.
 */
public class DriverTracker {
    public static final String CHANNEL_PREFIX = "ONLINE_DRIVER_LOC_";
    public static final long POLL_INTERVAL_MS = 10000L;

    private final MainActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final APIService apiService;
    private final ArrayList<String> channels = new ArrayList<>();
    private boolean subscribed = false;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            fetchLocations();
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public DriverTracker(MainActivity activity) {
        this.activity = activity;
        this.apiService = ApiClient.create(activity, activity.generalFunctions);
    }

    /** Follows these channels from now on, starting the polling if it isn't running. */
    public void subscribe(ArrayList<String> channels) {
        update(channels);
        if (!subscribed) {
            subscribed = true;
            handler.post(poll);
        }
    }

    /** Replaces the channels followed, without starting or stopping anything. */
    public void update(ArrayList<String> channels) {
        this.channels.clear();
        if (channels != null) {
            this.channels.addAll(channels);
        }
    }

    public void stop() {
        subscribed = false;
        handler.removeCallbacks(poll);
        disposables.clear();
        channels.clear();
    }

    private void fetchLocations() {
        if (channels.isEmpty() || activity.isFinishing()
                || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (String channel : channels) {
            String id = channel.startsWith(CHANNEL_PREFIX) ? channel.substring(CHANNEL_PREFIX.length()) : channel;
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        disposables.clear();
        disposables.add(apiService.getDriverLocations(TextUtils.join(",", ids), AppConstants.APP_TYPE)
                .subscribeOn(Schedulers.io())
                .map(reply -> toLocationMessages(reply, "LocationUpdate"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<String>>() {
                    @Override
                    public void onNext(List<String> messages) {
                        if (!subscribed) {
                            return;
                        }
                        for (String message : messages) {
                            activity.onLocationMessage(message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The next poll tries again.
                        Timber.e(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Turns a getDriverLocations reply ({"Action":"1","message":[{"iDriverId","vLatitude",
     * "vLongitude"},...]}) into one push-style message per driver with the given MsgType. A failed
     * reply or a driver without a position gives nothing.
     */
    public static List<String> toLocationMessages(String reply, String msgType) {
        List<String> messages = new ArrayList<>();
        if (TextUtils.isEmpty(reply) || !GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, reply)) {
            return messages;
        }
        JSONArray drivers = GeneralFunctions.getJsonArray(AppConstants.MESSAGE_KEY, reply);
        if (drivers == null) {
            return messages;
        }
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject driver = drivers.optJSONObject(i);
            if (driver == null) {
                continue;
            }
            String lat = driver.optString("vLatitude", "");
            String lng = driver.optString("vLongitude", "");
            if (lat.isEmpty() || lng.isEmpty()) {
                continue;
            }
            try {
                JSONObject message = new JSONObject();
                message.put("MsgType", msgType);
                message.put("iDriverId", driver.optString("iDriverId", ""));
                message.put("vLatitude", lat);
                message.put("vLongitude", lng);
                messages.add(message.toString());
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        return messages;
    }
}
