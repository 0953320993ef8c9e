/*
 * Base for plain fragments. onCreate gives each subclass a session helper, an API client built
 * from it and a progress dialog. Requests are tracked in two CompositeDisposables, and both are
 * disposed in onDestroy. showProgress updates the message only when the new one is non-empty, then
 * shows or hides the dialog; it must not run before onCreate.
 */
package com.zalnevan;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.general.files.GeneralFunctions;
import com.network.APIService;
import com.ui.MyProgressDialog;

import api.ApiClient;
import app.locale.LocaleStrings;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment extends Fragment {

    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A separate container for paging requests; the shown code disposes it only in onDestroy,
     * together with disposables.
     */
    protected final CompositeDisposable pagingDisposables = new CompositeDisposable();

    protected GeneralFunctions sessionManager;
    protected APIService apiService;

    private MyProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new GeneralFunctions(getContext());
        apiService = ApiClient.create(getContext(), sessionManager);
        progressDialog = new MyProgressDialog(getActivity(), true, LocaleStrings.getInstance().loading);
    }

    @Override
    public void onDestroy() {
        // After dispose, any subscription added to either container is disposed at once.
        disposables.dispose();
        pagingDisposables.dispose();

        if (progressDialog != null)
            progressDialog.hideDialog();

        super.onDestroy();
    }

    public void showProgress(boolean showing, String message) {
        // Does nothing while detached, so a callback that arrives late does not act on a dialog
        // without an activity.
        if (!isAdded() || getActivity() == null) return;
        if (!TextUtils.isEmpty(message))
            progressDialog.updateMessage(message);

        if (showing)
            progressDialog.showDialog();
        else
            progressDialog.hideDialog();
    }
}
