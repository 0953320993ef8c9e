package com.general.files;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.App;
import com.google.gson.reflect.TypeToken;
import com.model.MesDetailModel;
import com.network.APIService;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import api.ApiClient;
import app.util.passenger.AppConstants;
import app.util.passenger.JsonHelper;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the chat of a trip from the back end, which keeps one conversation per trip. The trip
 * record of getRideDetail carries it as "Messages", oldest first, each message in MesDetailModel's
 * keys (fromID "passenger_&lt;id&gt;" or "driver_&lt;id&gt;", toID, timestamp in ms, content,
 * tripId, type). A trip whose conversation has no message yet has no conversation: its key is
 * null. The key of a conversation is its trip id. A conversation being listened to is read again
 * every few seconds, and at once after a message was sent or a chat push came in (refresh); only
 * the messages not handed on before are passed to the listener, on the main thread.
 */
public class ChatDataManager {
    public static final String PASSENGER_PREFIX = "passenger_";
    private static final String TAG = "ChatDataManager";
    private static final String MESSAGES_KEY = "Messages";
    private static final long POLL_SECONDS = 5;

    private static ChatDataManager instance;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CompositeDisposable listenDisposables = new CompositeDisposable();
    private APIService apiService;
    private GeneralFunctions generalFunctions;
    private Context apiContext;

    private String memberId = "";
    private String listenKey;
    private MesDetailCallback listenCallback;
    private int deliveredCount;

    private ChatDataManager() {
    }

    public static synchronized ChatDataManager getInstance() {
        if (instance == null) {
            instance = new ChatDataManager();
        }
        return instance;
    }

    /** The member id in a chat user id such as "passenger_12". */
    static String memberIdOf(String chatUserId) {
        if (chatUserId == null) {
            return "";
        }
        return chatUserId.startsWith(PASSENGER_PREFIX) ? chatUserId.substring(PASSENGER_PREFIX.length()) : chatUserId;
    }

    /** The client of the app's context (made again when the app was started anew). */
    APIService getApiService() {
        Context context = App.getContext();
        if (apiService == null || context != apiContext) {
            apiContext = context;
            generalFunctions = new GeneralFunctions(context);
            apiService = ApiClient.create(context, generalFunctions);
        }
        return apiService;
    }

    GeneralFunctions getGeneralFunctions() {
        getApiService();
        return generalFunctions;
    }

    /**
     * Looks up the conversation of chatUserId on the trip: the callback gets the trip id when the
     * trip has messages, and null when it has none, or the trip can't be read.
     */
    public void findConversation(String chatUserId, final String tripId, final MesDetailCallback callback) {
        memberId = memberIdOf(chatUserId);
        if (TextUtils.isEmpty(tripId)) {
            callback.onResult(null);
            return;
        }
        disposables.add(loadMessages(tripId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> callback.onResult(messages.isEmpty() ? null : tripId),
                        error -> {
                            Log.e(TAG, "findConversation: " + error);
                            callback.onResult(null);
                        }));
    }

    /**
     * Hands every message of the conversation to callback.onData, then each new one as it comes,
     * until stopListening or another listenMessages call.
     */
    public void listenMessages(String conversationKey, MesDetailCallback callback) {
        listenDisposables.clear();
        listenKey = conversationKey;
        listenCallback = callback;
        deliveredCount = 0;
        listenDisposables.add(Observable.interval(0, POLL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .concatMap(tick -> readListened())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> deliver(conversationKey, messages)));
    }

    /** Reads the conversation being listened to now, rather than at the next poll. */
    public void refresh() {
        if (listenKey == null) {
            return;
        }
        final String key = listenKey;
        listenDisposables.add(readListened()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> deliver(key, messages)));
    }

    /** Ends the listening and any lookup still running (the chat screen is closing). */
    public void stopListening() {
        disposables.clear();
        listenDisposables.clear();
        listenKey = null;
        listenCallback = null;
        deliveredCount = 0;
    }

    private Observable<List<MesDetailModel>> readListened() {
        // A failed read is skipped: the next poll tries again.
        return loadMessages(listenKey).onErrorResumeNext(error -> {
            Log.e(TAG, "listenMessages: " + error);
            return Observable.empty();
        });
    }

    private void deliver(String key, List<MesDetailModel> messages) {
        if (!key.equals(listenKey) || listenCallback == null) {
            return;
        }
        for (int i = deliveredCount; i < messages.size(); i++) {
            listenCallback.onData(messages.get(i));
        }
        deliveredCount = Math.max(deliveredCount, messages.size());
    }

    /** The trip's messages, oldest first; empty when the trip has none. */
    private Observable<List<MesDetailModel>> loadMessages(final String tripId) {
        return getApiService().getRideDetail(memberId, tripId, AppConstants.APP_TYPE)
                .subscribeOn(Schedulers.io())
                .map(response -> parseMessages(tripId, response));
    }

    @SuppressWarnings("unchecked")
    static List<MesDetailModel> parseMessages(String tripId, String response) {
        List<MesDetailModel> messages = new ArrayList<>();
        if (!GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response)) {
            return messages;
        }
        String trip = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
        JSONArray array = GeneralFunctions.getJsonArray(MESSAGES_KEY, trip);
        if (array == null) {
            return messages;
        }
        List<MesDetailModel> parsed = (List<MesDetailModel>) JsonHelper.fromJson(
                new TypeToken<ArrayList<MesDetailModel>>() {
                }.getType(), array.toString());
        if (parsed != null) {
            for (MesDetailModel message : parsed) {
                if (message == null) {
                    continue;
                }
                // The conversation is the trip's, so a message without a trip id belongs to it.
                if (message.getTripId() == null) {
                    message.setTripId(tripId);
                }
                messages.add(message);
            }
        }
        return messages;
    }
}
