package com.gv.user;

import app.attrs.AppEventListener;

/**
 * Base of the ride and delivery screens: they get the driver's push messages, whichever push
 * service brought them.
 */
public abstract class BaseRideActivity extends BaseActivity implements AppEventListener {

    public void onGcmMessageReceived(String message) {
        onMessageReceived(message);
    }

    public void onFcmMessageReceived(String message) {
        onMessageReceived(message);
    }
}
