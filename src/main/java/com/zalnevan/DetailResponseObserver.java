/*
 * Consumes the GetDetailResponse emitted by DriverDetailFragment's detail request; only a response
 * that did not fail and has data changes anything, and errors and completion are ignored.
 */
package com.zalnevan;

import com.model.response.GetDetailResponse;

import io.reactivex.observers.DisposableObserver;

class DetailResponseObserver extends DisposableObserver<GetDetailResponse> {
    final DriverDetailFragment fragment;

    DetailResponseObserver(DriverDetailFragment ddf) {
        fragment = ddf;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable th) {
    }

    @Override
    public void onNext(GetDetailResponse response) {
        if (!response.getIsFailed()) {
            if (response.getIsDataAvailable()) {
                fragment.sessionManager.setValue("User_Profile", response.getMessage());
                fragment.userProfileJson = response.getMessage();
                // Runs after userProfileJson is replaced, because the button's visibility is read
                // from that JSON.
                fragment.updateMessageButtonVisibility();
            }
        }
    }
}
