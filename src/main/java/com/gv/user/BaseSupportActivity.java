package com.gv.user;

import android.os.Bundle;
import android.text.TextUtils;

import com.general.files.GeneralFunctions;
import com.network.APIService;
import com.ui.MyProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import api.ApiClient;
import io.reactivex.disposables.CompositeDisposable;
import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the screens that host SupportFragments. It offers what BaseActivity offers, under the
 * same names: the back end's client, the requests to dispose of with the screen, the progress
 * dialog, and EventBus registration for screens with @Subscribe methods.
 */
public abstract class BaseSupportActivity extends SupportActivity {

    protected final CompositeDisposable disposables = new CompositeDisposable();

    protected GeneralFunctions generalFunctions;
    protected APIService apiService;

    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalFunctions = new GeneralFunctions(this);
        apiService = ApiClient.create(this, generalFunctions);
        progressDialog = new MyProgressDialog(this, false,
                generalFunctions.getLabel("Đang tải...", "LBL_LOADING_TXT"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasSubscribers() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        if (progressDialog != null) {
            progressDialog.hideDialog();
        }
        super.onDestroy();
    }

    private boolean hasSubscribers() {
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /** Shows or hides the progress dialog; an empty message keeps the previous text. */
    public void showLoading(boolean showing, String message) {
        if (!TextUtils.isEmpty(message)) {
            progressDialog.updateMessage(message);
        }
        if (showing) {
            progressDialog.showDialog();
        } else {
            progressDialog.hideDialog();
        }
    }
}
