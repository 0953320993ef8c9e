/*
 * Shows a trip's emergency options and sends every tap through one click handler. The back icon
 * leaves the screen, the police button opens the dialer with POLICE_NUMBER, the contacts button
 * posts an alert for tripId, and the manage link opens EmergencyContactActivity. tripId is read
 * once in onCreate and then used by the alert request. That request runs on a background thread,
 * and its single string reply becomes an on-screen message on the main thread.
 */
package com.gv.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import app.util.passenger.AppConstants;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The emergency screen of a trip: call the police, or alert the user's emergency contacts about
 * the trip (sendAlertToEmergencyContacts with the trip id); the contacts can be managed from here.
 * <p>
 * Extras: "UserProfileJson", "TripId".
 */
public class ConfirmEmergencyTapActivity extends BaseActivity implements View.OnClickListener {
    /** The police number in Vietnam. */
    public static final String POLICE_NUMBER = "113";

    /**
     * Never null after onCreate: if the "TripId" extra is missing, this stays empty and the alert
     * is still sent with that empty id.
     */
    private String tripId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_emergency_tap);
        tripId = getIntent().getStringExtra("TripId");
        // getStringExtra returns null when the extra is absent, so this replacement keeps the
        // request argument non-null.
        if (tripId == null) {
            tripId = "";
        }
        ImageView backImgView = findViewById(R.id.backImgView);
        Button callPoliceBtn = findViewById(R.id.callPoliceBtn);
        Button alertContactsBtn = findViewById(R.id.alertContactsBtn);
        TextView manageContactsTxt = findViewById(R.id.manageContactsTxt);
        // All four views share this activity as their listener, so onClick tells them apart by
        // view id.
        backImgView.setOnClickListener(this);
        callPoliceBtn.setOnClickListener(this);
        alertContactsBtn.setOnClickListener(this);
        manageContactsTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backImgView) {
            onBackPressed();
        } else if (id == R.id.callPoliceBtn) {
            // ACTION_DIAL only fills the number into the dialer and the user still places the
            // call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + POLICE_NUMBER));
            // resolveActivity returns null when no app handles tel: links, as on a device without
            // a dialer. startActivity would then throw ActivityNotFoundException, so an error is
            // shown instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                generalFunctions.showError();
            }
        } else if (id == R.id.alertContactsBtn) {
            alertContacts();
        } else if (id == R.id.manageContactsTxt) {
            startActivity(new Intent(this, EmergencyContactActivity.class));
        }
    }

    /** Reply: {"Action","message"}; the message is a label key or text either way. */
    private void alertContacts() {
        // The request is subscribed on the io scheduler and observed on the main thread, so the
        // callbacks below can update the UI. The subscription is kept in disposables.
        disposables.add(apiService.sendAlertToEmergencyContacts(generalFunctions.getMemberId(), tripId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The loading indicator stays up until onNext or onError hides it.
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(String reply) {
                        showLoading(false, null);
                        // An empty reply carries no status, so it is treated as a failure.
                        if (TextUtils.isEmpty(reply)) {
                            generalFunctions.showError();
                            return;
                        }
                        boolean sent = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, reply);
                        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, reply);
                        // This text is used only when the reply has no message. A true status
                        // gives the sent text and anything else gives the general error; for
                        // example, status true with an empty message shows
                        // message_emergency_alert_sent.
                        String fallback = getString(sent ? R.string.message_emergency_alert_sent : R.string.message_general_error);
                        // A non-empty message is passed to getLabel as both arguments, so the
                        // server's text is used in place of the fallback.
                        generalFunctions.showMessage("", TextUtils.isEmpty(message) ? fallback : generalFunctions.getLabel(message, message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false, null);
                        generalFunctions.showError();
                    }

                    // Nothing is done here, because the single reply is handled in onNext.
                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
