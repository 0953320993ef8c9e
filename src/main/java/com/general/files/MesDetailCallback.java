package com.general.files;

import com.model.MesDetailModel;

/**
 * Answers of ChatDataManager: the conversation's key (null when the trip has none yet) and each
 * message of a conversation being listened to.
 */
public interface MesDetailCallback {
    void onResult(String result);

    void onData(MesDetailModel detail);
}
