package com.general.files;

import com.model.MesDetailModel;

import app.util.passenger.AppConstants;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends the passenger's chat messages through the back end's SendTripMessageNotification, which
 * adds the message to the trip's conversation and pushes it to the driver. The reply's Action is
 * "1" when the message was stored; otherwise its message names the reason (a label key).
 */
public class ChatMessageSender {
    private static ChatMessageSender instance;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private ChatMessageSender() {
    }

    public static synchronized ChatMessageSender getInstance() {
        if (instance == null) {
            instance = new ChatMessageSender();
        }
        return instance;
    }

    /**
     * Sends the message's content on its trip from the chat user fromId (e.g. "passenger_12") to
     * the driver toId. The callback runs on the main thread.
     */
    public void sendMessage(MesDetailModel message, String fromId, String toId, final SendMessageCallback callback) {
        final ChatDataManager chatDataManager = ChatDataManager.getInstance();
        final GeneralFunctions generalFunctions = chatDataManager.getGeneralFunctions();
        disposables.add(chatDataManager.getApiService()
                .sendTripMessageNotification(AppConstants.APP_TYPE, ChatDataManager.memberIdOf(fromId), toId,
                        message.getContent(), message.getTripId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response)) {
                        callback.onSuccess(null);
                        // The sent message shows once the conversation is read again.
                        chatDataManager.refresh();
                    } else {
                        String reason = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
                        callback.onFailure(generalFunctions.getLabel(reason, reason));
                    }
                }, error -> callback.onError(String.valueOf(error.getMessage()))));
    }
}
