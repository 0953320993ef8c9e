/*
 * Displays the assigned driver from the serializable TripData map in the fragment's arguments and
 * wires the call, message and trip-detail buttons. After populating, it asks Firebase for an
 * instance-id token and sends it with the member id to getDetail. GetDetailMapper parses the reply
 * off the main thread, and DetailResponseObserver stores the new profile JSON and recomputes the
 * message button. The detail button fetches the ride with getRideDetail and opens
 * HistoryDetailActivity with it. The view is inflated and populated once and reused on later
 * onCreateView calls.
 */
package com.zalnevan;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.general.files.ActivityNavigator;
import com.general.files.GeneralFunctions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.goviet.passenger.R;
import com.gv.user.HistoryDetailActivity;
import com.gv.user.MainActivity;
import com.gv.user.MesDetailActivity;
import com.model.response.PagingResponse;
import com.nex3z.notificationbadge.NotificationBadge;
import com.ui.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.locale.LocaleStrings;
import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;

import io.reactivex.observers.DisposableObserver;

import org.json.JSONObject;

import io.reactivex.Observable;


import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class DriverDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise a picked contact.
     */
    int contactPickRequestCode = 2121;
    /**
     * These trip fields start empty and are filled from the TripData map in populateDriverInfo,
     * where a missing key leaves null.
     */
    String driverPhone = "";
    String deliveryConfirmCode = "";
    String driverId = "";
    String driverName = "";
    private ImageButton callButton;
    private ImageButton messageButton;
    private NotificationBadge messageBadge;
    private String tripId = "";
    /**
     * Set from eType in populateDriverInfo; it chooses the label of the detail button.
     */
    boolean isDelivery = false;
    private MaterialButton descriptionButton;
    GeneralFunctions generalFunctions;
    LinearLayout contactArea;

    /**
     * First copied from the activity in onCreateView, then replaced by DetailResponseObserver when
     * getDetail returns data.
     */
    String userProfileJson;

    DriverDetailFragment mainFragmentRef;
    /**
     * Set by markTripStarted and forwarded to HistoryDetailActivity.
     */
    private boolean isTripStarted = false;
    MainActivity activity;
    View rootView;

    private void loadRideDetail()
    {
        // The network call runs on the io scheduler, JSON parsing on computation, and the observer
        // on the main thread, where it can touch views and start activities. The subscription is
        // kept in disposables.
        Observable<String> editRequest = apiService.getRideDetail(generalFunctions.getMemberId(), tripId, AppConstants.APP_TYPE);

        disposables.add(editRequest.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(final String responseString) {
                PagingResponse pagingResponse = new PagingResponse();

                // A null or empty reply is flagged as failed, and no data map is set.
                if ((responseString == null) || (responseString.equals(""))) {
                    pagingResponse.setIsFailed(true);

                } else {

                    ArrayList<HashMap<String, String>> arrListData = new ArrayList<HashMap<String, String>>();

                    boolean isDataAvail = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, responseString);

                    // On success the MESSAGE_KEY object is kept as a JSON string in a one-entry
                    // list under the key JSON, which onNext reads as element 0.
                    if (isDataAvail == true) {
                        pagingResponse.setIsDataAvailable(true);

                        JSONObject responseObjTrip = generalFunctions.getJsonObject(AppConstants.MESSAGE_KEY, responseString);

                        HashMap<String, String> item = new HashMap<String, String>();

                        item.put("JSON", responseObjTrip.toString());
                        arrListData.add(item);

                    } else {
                        pagingResponse.setIsDataAvailable(false);
                        // On failure the message value is passed through getLabel and becomes the
                        // text that onNext shows.
                        pagingResponse.setMessage(generalFunctions.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString)));
                    }

                    pagingResponse.setDataMap(arrListData);
                }

                return pagingResponse;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {

            @Override
            protected void onStart() {
                super.onStart();

                // The progress indicator is shown on subscription and hidden by whichever of
                // onNext, onComplete or onError arrives.
                showProgress(true, null);
            }

            @Override
            public void onNext(PagingResponse pagingResponse) {
                showProgress(false, null);

                if (!pagingResponse.getIsFailed())
                {
                    if (pagingResponse.getIsDataAvailable())
                    {
                        Bundle bn = new Bundle();
                        // get(0) exists here because the mapper's data-available branch always
                        // adds exactly one entry.
                        bn.putString("TripData", pagingResponse.getDataMap().get(0).get("JSON"));
                        bn.putString("UserProfileJson", userProfileJson);        bn.putBoolean("isTripStarted", isTripStarted);
                        // The original TripData map from the arguments is forwarded alongside the
                        // freshly fetched trip JSON.
                        bn.putSerializable("TripDataFromDriverDetails", getArguments().getSerializable("TripData"));

                        ActivityNavigator navigator = new ActivityNavigator(activity);
                        navigator.startActivity(HistoryDetailActivity.class, bn);
                    }
                    else
                    {
                        generalFunctions.showMessage(
                                "L\u1ed7i",
                                pagingResponse.getMessage()
                        );
                    }
                }
                else
                {
                    // Both a null or empty reply and a stream error end in the generic error from
                    // GeneralFunctions.
                    generalFunctions.showError();
                }
            }

            @Override
            public void onComplete() {
                showProgress(false, null);
            }

            @Override
            public void onError(Throwable e) {
                showProgress(false, null);

                generalFunctions.showError();
            }
        }));
    }

    private void hideMessageBadge()
    {
        messageBadge.setVisibility(View.GONE);
    }

    private void fetchDriverDetail(final Task<InstanceIdResult> instanceIdResultTask) {
        // token stays null when the task failed or gave no result, and getDetail is still sent
        // with that null token.
        String token = null;

        try
        {
            // isSuccessful is checked first because getResult throws on a failed task.
            if (instanceIdResultTask.isSuccessful() && instanceIdResultTask.getResult() != null) token = instanceIdResultTask.getResult().getToken();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        Observable<String> editRequest = apiService.getDetail(sessionManager.getMemberId(), "Android", PassengerUtils.getVersionName(), AppConstants.APP_TYPE, token);

        disposables.add(editRequest.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new GetDetailMapper(this)).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DetailResponseObserver(this)));
    }

    private void requestFirebaseToken() {
        // The complete listener fires on success and on failure alike, so fetchDriverDetail always
        // runs; the failure listener only logs.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> fetchDriverDetail(task))
                .addOnFailureListener(Throwable::printStackTrace);
    }

    final void updateMessageButtonVisibility() {
        // The profile's DriverDetails value is itself JSON, and its vCompany field decides
        // visibility. An empty DriverDetails, or a vCompany equal to the fixed company string,
        // hides the message button; any other vCompany shows it.
        final String vCompany = GeneralFunctions.getJsonValue("DriverDetails", userProfileJson);

        if (!TextUtils.isEmpty(vCompany)) {
            if ("GV Taxi".equals(GeneralFunctions.getJsonValue("vCompany", vCompany))) messageButton.setVisibility(View.GONE);
            else messageButton.setVisibility(View.VISIBLE);
        } else {
            messageButton.setVisibility(View.GONE);
        }
    }

    public void initState() {
    }

    public void populateDriverInfo() {
        // The TripData argument is a serializable String map, and every lookup below reads from
        // it.
        final HashMap<String, String> driverData = (HashMap<String, String>) getArguments().getSerializable("TripData");

        ((TextView) rootView.findViewById(R.id.driver_name)).setText(driverData.get("DriverName"));
        // A missing or non-numeric DriverRating (a driver not rated yet) shows as 0. The
        // value is formatted to two decimals in the default locale, then a decimal comma becomes a
        // dot, e.g. 4.5 gives "4,50" and then "4.50".
        String rating = String.format(Locale.getDefault(), "%.02f", generalFunctions.parseDouble(0, driverData.get("DriverRating"))).replace(",", ".");
        ((TextView) rootView.findViewById(R.id.txt_rating)).setText(rating);
        ((TextView) rootView.findViewById(R.id.driver_car_info)).setText(String.format("%s - %s", driverData.get("DriverCarName"), driverData.get("DriverCarModelName")));
        ((TextView) rootView.findViewById(R.id.number_plate_txt)).setText(driverData.get("DriverCarPlateNum"));

        final String eType = driverData.get("eType");
        // Only the exact eType Deliver marks a delivery; any other value, or none, leaves it a
        // ride.
        isDelivery = "Deliver".equals(eType);

        driverPhone = driverData.get("DriverPhone");
        driverId = driverData.get("iDriverId");
        driverName = driverData.get("DriverName");
        tripId = driverData.get("iTripId");
        deliveryConfirmCode = driverData.get("vDeliveryConfirmCode");

        String driverImageUrl = driverData.get("DriverImage");

        // A null, empty or NONE image name falls back to the stock avatar. Otherwise the URL is
        // built from the driver id and the image name, with the same avatar used as placeholder
        // and on load error.
        if (driverImageUrl == null || driverImageUrl.equals("") || driverImageUrl.equals("NONE")) {
            final SelectableRoundedImageView imageView = rootView.findViewById(R.id.driverImgView);

            imageView.setImageResource(R.drawable.ic_no_pic_user);
        } else {
            final String imageUrl = "https://storage.example/webimages/upload/Driver/" + driverData.get("iDriverId") + "/" + driverData.get("DriverImage");

            Glide.with(this).load(imageUrl).placeholder(R.drawable.ic_no_pic_user).error(R.drawable.ic_no_pic_user).into((SelectableRoundedImageView) rootView.findViewById(R.id.driverImgView));
        }

        // The call button is registered for a context menu on the activity, in addition to the
        // click listener set below.
        activity.registerForContextMenu(rootView.findViewById(R.id.button_call));

        descriptionButton.setText(isDelivery ? R.string.title_delivery_detail: R.string.title_ride_detail);

        callButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        descriptionButton.setOnClickListener(this);

        // Uses the profile JSON copied from the activity; DetailResponseObserver reruns this once
        // getDetail returns a newer profile.
        updateMessageButtonVisibility();
        requestFirebaseToken();
    }

    public void showMessageBadge()
    {
        if (messageBadge != null)
        {
            // The badge is given a number and then blank text, so it becomes visible without
            // showing a count; the null check allows calls before onCreateView has run.
            messageBadge.setNumber(100);
            messageBadge.setText("");

            messageBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A picked contact gets an SMS with the current location
        if (requestCode == contactPickRequestCode && intent != null) {
            Uri uri = intent.getData();

            if (uri != null) {
                // Try-with-resources closes the cursor. Because of the projection order, column 0
                // of the first row is the phone number.
                try (Cursor c = activity.getContentResolver().query(uri, new String[]{
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE
                }, null, null, null)) {
                    if (c != null && c.moveToFirst()) {
                        String phoneNumber = c.getString(0);

                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);

                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("address", phoneNumber + "");

                        // A map link built from the activity's currentLocation latitude and
                        // longitude is appended to the localized status text as the SMS body.
                        String driveLocation = "http://maps.google.com/?q=" + activity.currentLocation.getLatitude() + "," + activity.currentLocation.getLongitude();

                        smsIntent.putExtra("sms_body", LocaleStrings.getInstance().sendStatusContent + " " + driveLocation);

                        startActivity(smsIntent);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.button_call:
                callDriver();
                break;

            case R.id.button_message:
                // Opening the conversation clears the badge first; the driver id is sent under the
                // extra name idb, together with the trip id.
                hideMessageBadge();

                Intent intent = new Intent(getContext(), MesDetailActivity.class);

                intent.putExtra("idb", driverId);
                intent.putExtra("tripId", tripId);

                startActivity(intent);
                break;

            case R.id.button_description:
                loadRideDetail();
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Returning the kept view means inflation, view lookups and populateDriverInfo happen only
        // on the first call; later calls reuse the same views and data.
        if (rootView != null)
        {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.driver_info_fragment, container, false);

        callButton = rootView.findViewById(R.id.button_call);
        messageButton = rootView.findViewById(R.id.button_message);
        descriptionButton = rootView.findViewById(R.id.button_description);

        messageBadge = rootView.findViewById(R.id.messageBadge);
        messageBadge.getBadgeBackgroundDrawable().setColorFilter(getResources().getColor(R.color.secondary_06), PorterDuff.Mode.SRC_IN);

        messageBadge.setPadding(0, 0, 0, 0);
        messageBadge.getTextView().setTextSize(10);

        contactArea = rootView.findViewById(R.id.contactarea);

        // activity, userProfileJson and generalFunctions must be set before populateDriverInfo,
        // which uses all three.
        activity = (MainActivity) getActivity();

        userProfileJson = activity.userProfileJson;
        generalFunctions = activity.generalFunctions;

        initState();
        populateDriverInfo();

        mainFragmentRef = activity.getDriverDetailFragment();

        activity.setSelectedImageView((SelectableRoundedImageView)rootView.findViewById(R.id.driverImgView));

        // Runs after populateDriverInfo, so deliveryConfirmCode already holds the TripData value
        // that markTripStarted receives.
        if (GeneralFunctions.getJsonValue("vTripStatus", userProfileJson).equals("On Going Trip")) markTripStarted(deliveryConfirmCode);

        return rootView;
    }

    public void callDriver() {
        // Dial with a leading zero
        if (!driverPhone.startsWith("0")) driverPhone = "0" + driverPhone;

        // The prefix is written back into driverPhone, so getDriverPhone returns it too: 123
        // becomes 0123, while 0123 stays as is. ACTION_DIAL only opens the dialer with the number
        // filled in.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + driverPhone));

        startActivity(intent);
    }

    public void markTripStarted(String eventConfirmCode) {
        isTripStarted = true;

        // The flag above is set unconditionally. deliveryConfirmCode is replaced only when the new
        // code is not blank after trimming and the profile's APP_TYPE differs, ignoring case, from
        // one fixed value.
        if (!eventConfirmCode.trim().equals("") && !GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson).equalsIgnoreCase("UberX")) deliveryConfirmCode = eventConfirmCode;
    }

    public String getDriverPhone() {
        return driverPhone;
    }
}
