/*
 * Finishes the verification chain with the reply body from verifyCod as a string. onNext hides the
 * indicator and shows the reply's imageUrl on the tile for the side chosen at the start. It then
 * shows a toast with that side's caption and posts ImageVerifyUploadedEvent on the default
 * EventBus so other subscribers learn that an upload finished.
 */
package com.gv.user;

import android.widget.Toast;

import com.event.ImageVerifyUploadedEvent;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.observers.DisposableObserver;

class VerifyResultObserver extends DisposableObserver<String> {

    final VerifyCodeObserver verifyCodeObserver;

    VerifyResultObserver(VerifyCodeObserver verifyCodeObserver) {
        this.verifyCodeObserver = verifyCodeObserver;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNext(String result) {

        verifyCodeObserver.uploadObserver.activity.showLoading(false, null);

        // The front caption is the default. When side matches none of the three names, no preview
        // changes, but the toast and the event still happen.
        String message = verifyCodeObserver.uploadObserver.activity.getString(R.string.message_id_photo_front);

        if ("front".equalsIgnoreCase(verifyCodeObserver.uploadObserver.side)) {
            message = verifyCodeObserver.uploadObserver.activity.getString(R.string.message_id_photo_front);
            // imageUrl can be a full URL or a bare file name; the show methods add the storage
            // prefix to a bare name.
            verifyCodeObserver.uploadObserver.activity.showFrontImage(GeneralFunctions.getJsonValue("imageUrl", result));
        } else if ("back".equalsIgnoreCase(verifyCodeObserver.uploadObserver.side)) {
            message = verifyCodeObserver.uploadObserver.activity.getString(R.string.message_id_photo_back);
            verifyCodeObserver.uploadObserver.activity.showBackImage(GeneralFunctions.getJsonValue("imageUrl", result));
        } else if ("selfie".equalsIgnoreCase(verifyCodeObserver.uploadObserver.side)) {
            message = verifyCodeObserver.uploadObserver.activity.getString(R.string.message_id_photo_selfie);
            verifyCodeObserver.uploadObserver.activity.showSelfieImage(GeneralFunctions.getJsonValue("imageUrl", result));
        }

        Toast.makeText(verifyCodeObserver.uploadObserver.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();

        // The event carries no data and is posted for every reply that reaches onNext.
        EventBus.getDefault().post(new ImageVerifyUploadedEvent());

    }

    @Override
    public void onError(Throwable e) {
        // Errors from verifyCod end here: the indicator is hidden, the generic error is shown and
        // no event is posted.
        e.printStackTrace();
        verifyCodeObserver.uploadObserver.activity.showLoading(false, null);
        verifyCodeObserver.uploadObserver.activity.generalFunctions.showError();
    }

    @Override
    public void onComplete() {
    }

}
