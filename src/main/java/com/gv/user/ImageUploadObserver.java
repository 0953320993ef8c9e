/*
 * Receives the upload-slot reply together with the compressed image body and starts the binary
 * upload, the second step of the verification chain that UserVerificationActivity.uploadImage
 * begins. onStart shows the uploading indicator. onNext stops on a failed or data-less reply, and
 * also when no body could be built. Otherwise it sends the bytes to the returned url_upload and
 * passes the reply to VerifyCodeObserver. That observer, and VerifyResultObserver after it, read
 * this object's activity, side and uploadKey, so these values must be set before subscription.
 */
package com.gv.user;

import com.goviet.passenger.R;
import com.model.response.CompressedUploadImageResponse;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import api.ApiClient;

import okhttp3.RequestBody;

class ImageUploadObserver extends DisposableObserver<CompressedUploadImageResponse> {

    /**
     * Package-visible so the later observers in the chain can reach the activity and the upload
     * details through this instance.
     */
    final UserVerificationActivity activity;
    final String mimeType;
    final String side;
    final String uploadKey;

    ImageUploadObserver(UserVerificationActivity activity, String mimeType, String side, String uploadKey) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.side = side;
        this.uploadKey = uploadKey;
    }

    @Override
    protected void onStart() {
        super.onStart();
        activity.showLoading(true, activity.getString(R.string.message_uploading));
    }

    @Override
    public void onNext(CompressedUploadImageResponse result) {

        // Either flag ends the chain before any upload, and the prepared body is dropped.
        if (result.getResponse().getIsFailed() || result.getResponse().getIsDataAvailable() == false) {
            activity.showLoading(false, "");
            activity.generalFunctions.showError();
            return;
        }

        RequestBody requestBody = result.getRequestBody();

        // A null body means uploadImage could not read the image file into bytes.
        if (requestBody != null) {

            // The subscription is registered in the activity's disposables, not held by this
            // observer, and runs the network call on the io scheduler.
            activity.disposables.add(ApiClient.getService().uploadBinaryFile(result.getResponse().getUrl_upload(), mimeType, requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new VerifyCodeObserver(this)));
        } else {
            activity.showLoading(false, "");
            activity.generalFunctions.showError();
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        activity.showLoading(false, null);
        activity.generalFunctions.showError();
    }

    @Override
    public void onComplete() {
    }
}
