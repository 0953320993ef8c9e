/*
 * Same setup as the other base classes, for fragments built on the Fragmentation library's
 * SupportFragment. The session helper, API client and progress dialog are created in onCreate, and
 * all subscriptions in disposables are disposed in onDestroy. Subclasses such as the account
 * screen use disposables, apiService and sessionManager directly.
 */
package com.zalnevan;

import android.os.Bundle;
import android.text.TextUtils;

import com.general.files.GeneralFunctions;
import com.network.APIService;
import com.ui.MyProgressDialog;

import me.yokeyword.fragmentation.SupportFragment;

import api.ApiClient;
import app.locale.LocaleStrings;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseSupportFragment extends SupportFragment {

    protected final CompositeDisposable disposables = new CompositeDisposable();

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
        disposables.dispose();

        if (progressDialog != null)
            progressDialog.hideDialog();

        super.onDestroy();
    }

    /**
     * This method is protected rather than public here, so only subclasses and classes in the same
     * package can call it.
     */
    protected void showProgress(boolean showing, String message) {
        if (!isAdded() || getActivity() == null) return;

        // An empty or null message keeps the dialog's current text.
        if (!TextUtils.isEmpty(message))
            progressDialog.updateMessage(message);

        if (showing)
            progressDialog.showDialog();
        else
            progressDialog.hideDialog();
    }
}
