/*
 * Keeps app-wide state in statics. onCreate stores the application instance, and the lifecycle
 * callbacks this class registers on itself track the activity in front. The saved tax info is an
 * ordinary instance field that other code sets and reads through getInstance().
 */
package com;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.model.TaxInfo;

/**
 * The application: keeps the language labels the server sent, the activity in front, and the
 * invoice details parsed from the profile.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {

    /** The language labels as the server sent them: a JSON object of key to text. */
    public static String languageLabels = "";

    /**
     * Null until onCreate runs, so getInstance and getContext are valid only after the application
     * has been created.
     */
    private static App instance;
    /**
     * This is the activity most recently created, started or resumed. Pausing or stopping leaves
     * it set, so it can still point at an activity that has gone to the background.
     */
    private static Activity currentActivity;

    private TaxInfo savedTaxInfo;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before any caller uses getContext, which dereferences it.
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    public TaxInfo getSavedTaxInfo() {
        return savedTaxInfo;
    }

    public void setSavedTaxInfo(TaxInfo savedTaxInfo) {
        this.savedTaxInfo = savedTaxInfo;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The field is cleared only when the destroyed activity is the one held. An older screen
        // destroyed behind the front one leaves it alone.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
