package com.general.files;

/**
 * Outcome of ChatMessageSender.sendMessage: sent, refused by the server (its message), or not
 * delivered (the error's text).
 */
public interface SendMessageCallback {
    void onSuccess(Void aVoid);

    void onFailure(String error);

    void onError(String error);
}
