/*
 * Handles the HTTP reply to the binary upload that ImageUploadObserver started, the third step of
 * the verification chain. For a successful status it calls verifyCod with the side and upload key
 * from that observer, plus the member and app details, and passes the reply to
 * VerifyResultObserver. For an unsuccessful status or an error it hides the indicator and shows
 * the generic error.
 */
package com.gv.user;

import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import retrofit2.Response;

class VerifyCodeObserver extends DisposableObserver<Response> {

    /**
     * Gives access to the activity, side and upload key from the previous step.
     */
    final ImageUploadObserver uploadObserver;

    VerifyCodeObserver(ImageUploadObserver uploadObserver) {
        this.uploadObserver = uploadObserver;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNext(Response result) {

        // isSuccessful means a status from 200 to 299; on this path the indicator stays up until
        // VerifyResultObserver hides it.
        if (result.isSuccessful()) {

            // The member id fills three argument slots. The stored session value is sent only when
            // the member id is not empty, and an empty string is sent otherwise.
            uploadObserver.activity.disposables.add(uploadObserver.activity.apiService.verifyCod(
                    uploadObserver.side,
                    uploadObserver.activity.generalFunctions.getMemberId(),
                    uploadObserver.activity.generalFunctions.getMemberId(),
                    !uploadObserver.activity.generalFunctions.getMemberId().equals("") ?
                            uploadObserver.activity.generalFunctions.retrieveValue(PassengerUtils.appSessionKey) : "",
                    AppConstants.APP_TYPE,
                    uploadObserver.activity.generalFunctions.getMemberId(),
                    "Android",
                    PassengerUtils.getVersionName(),
                    uploadObserver.activity.getPackageName(),
                    uploadObserver.uploadKey)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new VerifyResultObserver(this)));

        } else {
            uploadObserver.activity.showLoading(false, "");
            uploadObserver.activity.generalFunctions.showError();
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        uploadObserver.activity.showLoading(false, null);
        uploadObserver.activity.generalFunctions.showError();
    }

    @Override
    public void onComplete() {
    }

}
