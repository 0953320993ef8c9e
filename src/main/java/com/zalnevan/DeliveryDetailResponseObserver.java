/*
 * Takes the mapped detail response on the main thread and hides the fragment's progress indicator
 * on both success and error. When the call did not fail and the status flag is set, it stores the
 * returned message as the profile id, both in the fragment and in the session under
 * "User_Profile". Errors are only printed.
 */
package com.zalnevan;

import com.model.response.GetDetailResponse;

import io.reactivex.observers.DisposableObserver;

class DeliveryDetailResponseObserver extends DisposableObserver<GetDetailResponse> {
    final InputDeliveryInformationFragment fragment;
    DeliveryDetailResponseObserver(InputDeliveryInformationFragment fragment){
        this.fragment = fragment;
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNext(GetDetailResponse getDetailResponse) {
        fragment.showProgress(false, null);
        // An empty body, or a false status flag, leaves the stored profile id unchanged.
        if (!getDetailResponse.getIsFailed()) {
            if (getDetailResponse.getIsDataAvailable()) {
                fragment.userProfileId = getDetailResponse.getMessage();
                fragment.sessionManager.setValue("User_Profile", getDetailResponse.getMessage());
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        fragment.showProgress(false, null);
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
