/*
 * Hosts the passenger's four bottom-navigation tabs and runs start-up checks. onCreate reads the
 * stored profile JSON, asks apiService whether a popup is active, builds the tabs, and opens
 * MainActivity when the profile's trip status is Active or On Going Trip. A tab switch hides every
 * attached fragment and shows or adds the chosen one, and sets the status bar style for that tab.
 * Two prompts use flags in PreferenceStore: the popup, limited by a stored timestamp, and a review
 * request posted two seconds after creation.
 */
package com.gv.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;
import app.util.passenger.PreferenceStore;

import com.zalnevan.AccountFragment;
import com.zalnevan.HistoryContentFragment;
import com.zalnevan.HomeFragment;
import com.zalnevan.NotifiFragment;
import com.general.files.GeneralFunctions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.goviet.passenger.R;
import com.model.response.PagingResponse;

import java.util.ArrayList;
import java.util.Date;

import me.yokeyword.fragmentation.SupportFragment;

import dialogs.MessageDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class HomeActivity extends BaseSupportActivity {
    /**
     * Raw profile JSON stored under User_Profile. onStart reads it again, but the tabs keep the
     * copy passed to them when they were built.
     */
    String userProfile = "";
    /**
     * Tab fragments indexed by navigation position: 0 home, 1 history, 2 notifications, 3 account.
     * handleNavigationItem depends on this order.
     */
    private ArrayList<SupportFragment> fragments;
    GeneralFunctions preferences;
    public boolean isUfx = false;
    public String appType = "Ride";
    String tripId = "";
    private MessageDialog popupDialog;

    /**
     * Builds all four tabs up front but attaches only home; the others are added the first time
     * they are selected.
     */
    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        fragments = new ArrayList<>();
        fragments.add(HomeFragment.newInstance(userProfile));
        fragments.add(HistoryContentFragment.newInstance(userProfile));
        fragments.add(new NotifiFragment());
        fragments.add(AccountFragment.newInstance(userProfile));
        getWindow().setStatusBarColor(0xFF6789DF);
        // commitNow attaches home synchronously, so the first hide/show pass in
        // handleNavigationItem already sees it as added.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragments.get(0))
                .commitNow();
        // Clears the light flag so the icons stay light on the colored home bar.
        setLightStatusBar(false);
        bottomNavigation.setOnNavigationItemSelectedListener(this::handleNavigationItem);
        // "View bookings" after a scheduled ride (MainActivity) comes back with isrestart: the
        // history tab opens on its bookings page.
        if (getIntent().getBooleanExtra("isrestart", false)) {
            Bundle page = new Bundle();
            page.putInt(HistoryContentFragment.ARG_PAGE, 2);
            // The page argument has to be set before the fragment is added. The setSelectedItemId
            // call below fires the listener, which adds history already carrying page 2.
            fragments.get(1).setArguments(page);
            bottomNavigation.setSelectedItemId(R.id.navigation_history);
        }
    }


    /**
     * Maps a menu id to a fragment index and status bar style. An unknown id keeps position 0,
     * showing home without changing the bar. Returning true lets the view mark the item selected.
     */
    private boolean handleNavigationItem(MenuItem item) {
        int id = item.getItemId();
       int position = 0;

        if (id == R.id.navigation_home) {
            getWindow().setStatusBarColor(0xFF6789DF);

            setLightStatusBar(false);
        } else if (id == R.id.navigation_history) {
            position = 1;
            setLightStatusBar(true);
            getWindow().setStatusBarColor(Color.WHITE);
        } else if (id == R.id.navigation_notification) {
            position = 2;
            setLightStatusBar(true);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        else if (id == R.id.navigation_account) {

            setLightStatusBar(true);
            getWindow().setStatusBarColor(0xFFA3CFFF);
            position = 3;
        }
        // The tabs are shown and hidden rather than replaced, so each keeps its view, its loaded
        // pages and its requests while another tab is in front.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (SupportFragment fragment : fragments) {
            if (fragment.isAdded()) transaction.hide(fragment);
        }
        // Example: going from home to account hides home, then adds account into R.id.content
        // because it was never attached. commit applies this asynchronously.
        SupportFragment selected = fragments.get(position);
        (selected.isAdded() ? transaction.show(selected) : transaction.add(R.id.content, selected)).commit();

        return true;
    }

    /**
     * Toggles only the light-status-bar bit and keeps the other system UI bits through OR and
     * AND-NOT. Below API 23 the flag does not exist, so nothing changes there.
     */
    private void setLightStatusBar(boolean isToLight) {
        View view = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isToLight) {
                view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void showPopupDialog() {
        // The caller runs after an asynchronous response, when the activity may already be
        // closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        try {
            // If construction or show throws, popupDialog keeps its earlier value, which is why
            // callers check it for null.
            popupDialog = new MessageDialog(this);
            popupDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPopupIfDue() {
        if (PreferenceStore.instance.isPopupShown(this)) {
            return;
        }

        // The flag is written before the request is made, so later calls return early whatever the
        // response turns out to be.
        PreferenceStore.instance.setPopupShown(this, true);

        disposables.add(
                apiService.checkPopup(preferences.getMemberId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .map(new Function<String, PagingResponse>() {
                            @Override
                            public PagingResponse apply(String t) {
                                // A null or empty body gives a failed response. Otherwise the
                                // active flag and the message are read from the JSON by their
                                // AppConstants keys.
                                PagingResponse profileResponse = new PagingResponse();

                                if (t == null || t.equals("")) {
                                    profileResponse.setIsFailed(true);
                                    return profileResponse;
                                }

                                profileResponse.setIsDataAvailable(GeneralFunctions.getJsonBoolean(AppConstants.POPUP_ACTIVE_KEY, t));
                                profileResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.POPUP_MESSAGE_KEY, t));
                                return profileResponse;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<PagingResponse>() {
                            @Override
                            public void onNext(PagingResponse response) {

                                if (!response.getIsFailed() && response.getIsDataAvailable()) {
                                    String lastTimePoppedUp =
                                            PreferenceStore.instance.getString(HomeActivity.this, "lastTimePoppedUp", "0");

                                    // An empty stored value, or the default "0", leaves this at 0,
                                    // so diff is the whole current epoch time and the popup shows.
                                    long time_mins = 0L;
                                    if (!TextUtils.isEmpty(lastTimePoppedUp)) {
                                        time_mins = Long.parseLong(lastTimePoppedUp);
                                    }

                                    Date d = new Date();
                                    long curr_time = d.getTime();
                                    // Example: last shown at 1,000,000 ms with now at 90,000,000
                                    // ms gives a diff of 89,000,000. That is above 86,400,000 (24
                                    // hours), so the popup shows.
                                    long diff = curr_time - time_mins;

                                    // Show the popup at most once a day
                                    if (diff > (1000 * 60 * 60 * 24)) {
                                        showPopupDialog();
                                        // Stays null when showPopupDialog returned early on a
                                        // finishing activity.
                                        if (popupDialog != null) {
                                            popupDialog.setMessage(response.getMessage());
                                        }
                                        // The timestamp is written only when the popup is actually
                                        // shown.
                                        PreferenceStore.instance.putString(HomeActivity.this, "lastTimePoppedUp", String.valueOf(new Date().getTime()));
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        })
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // Has to exist before showPopupIfDue, which takes the member id from it, and before
        // onStart reads the profile through it.
        preferences = new GeneralFunctions(getApplicationContext());
        userProfile = preferences.retrieveValue("User_Profile");

        showPopupIfDue();

        isUfx = getIntent().getBooleanExtra("isufx", false);
        // Replaces the "Ride" default with the profile's APP_TYPE.
        appType = GeneralFunctions.getJsonValue("APP_TYPE", userProfile);
        if (getIntent().hasExtra("tripId")) {
            tripId = getIntent().getStringExtra("tripId");
        }
        String TripDetails = GeneralFunctions.getJsonValue("TripDetails", userProfile);
        String vTripStatus = GeneralFunctions.getJsonValue("vTripStatus", userProfile);

        // Runs before the trip check, so the tabs are built even when MainActivity is then
        // launched on top.
        setupBottomNavigation();

        // Example: a non-empty TripDetails with vTripStatus "On Going Trip" copies iTripId into
        // tripId and starts MainActivity with cartype gocar. This activity stays beneath it.
        if (TripDetails != null && !TripDetails.equals("") && vTripStatus != null && (vTripStatus.equals("Active") || vTripStatus.equals("On Going Trip"))) {
            tripId = GeneralFunctions.getJsonValue("iTripId", TripDetails);
            Intent mainAct = new Intent(this, MainActivity.class);
            mainAct.putExtra("cartype", "gocar");

            startActivity(mainAct);
        }

        // Ask for an in-app review once; fall back to the app's own rating dialog
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed callback can run after the user has left, and launching a review or
                // dialog on a dead activity would fail.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                String alreadyShownRatingDialog = PreferenceStore.instance.getString(HomeActivity.this, "alreadyShownRatingDialog", "0");
                String shouldShowRatingDialog = PreferenceStore.instance.getString(HomeActivity.this, "shouldShowRatingDialog", "0");
                // Both flags are stored as strings. The prompt needs alreadyShown still at its "0"
                // default and shouldShow set to "1", which the code here never writes.
                if ("0".equals(alreadyShownRatingDialog) && "1".equals(shouldShowRatingDialog)) {
                    // Uses the Play in-app review library; its request result decides between the
                    // store review flow and the app's own dialog.
                    ReviewManager manager = ReviewManagerFactory.create(HomeActivity.this);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(HomeActivity.this, reviewInfo);
                            // After a successful request the flag is set only once the review flow
                            // finishes. The fallback branch sets it right away.
                            flow.addOnCompleteListener(flowTask ->
                                    PreferenceStore.instance.putString(HomeActivity.this, "alreadyShownRatingDialog", "1"));
                        } else {
                            // Fallback when the review request fails. It passes the member id so
                            // the rating dialog can make its own API calls through the shared
                            // disposables.
                            PassengerUtils.showRatingDialog(HomeActivity.this, disposables, apiService, generalFunctions.getMemberId(), true);
                            PreferenceStore.instance.putString(HomeActivity.this, "alreadyShownRatingDialog", "1");
                        }
                    });
                }
            }
        }, 2000);


    }

    @Override
    protected void onDestroy() {
        // Only calls super. Subscriptions added to disposables are not cleared here.
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, before super.onStart, so userProfile holds
        // the latest stored profile.
        userProfile = preferences.retrieveValue("User_Profile");
        super.onStart();
    }
}
