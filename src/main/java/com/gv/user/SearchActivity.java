/*
 * Lets the user pick a pickup or drop-off point in one of three ways: typing a query that is
 * searched remotely after a one-second pause, tapping one of up to five saved addresses from the
 * stored user profile, or handing off to a map pin picker. onCreate reads the launch extras, then
 * initViews wires the two text fields, whose watchers debounce into searchPlaces, whose results
 * fill the shared places list shown by the adapter. A chosen place flows through
 * selectSavedAddress, onPlaceSelected or the updateLocation callback, which store it on whichever
 * field has focus and finish with a result Intent. The request type decides the result shape:
 * delivery returns one address with numeric lat and lng, while ride returns both endpoints as
 * strings.
 */
package com.gv.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PlaceAdapter;
import app.locale.LocaleStrings;
import app.util.passenger.PassengerUtils;

import com.general.files.GeneralFunctions;
import com.general.files.LocationStore;
import com.goviet.passenger.R;
import com.model.GVPlaceItem;
import com.model.response.GVPlaceResponse;
import com.ui.widgets.ellipsis.EllipsisProgress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.observers.DisposableObserver;
import timber.log.Timber;
import io.reactivex.schedulers.Schedulers;
import api.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * As the LocationStore it receives resolved coordinates in updateLocation, and as the adapter's
 * listener it receives taps on search results in onPlaceSelected.
 */
public class SearchActivity extends BaseActivity
        implements PlaceAdapter.OnPlaceActionListener, View.OnClickListener, LocationStore {
    /**
     * Static flag set true when a ride result is returned for a saved address, or when the pickup
     * field is filled by updateLocation; this class only ever sets it to true.
     */
    public static boolean addressPicked;
    TextView addressText2;
    TextView addressText3;
    TextView addressText4;
    TextView addressText5;
    ImageView clearFromButton;
    ImageView clearToButton;
    LinearLayout oldAddressLayout;
    LinearLayout chooseByPinLayout;
    String destinationHint;
    /**
     * Launch coordinates from the 'la' and 'lo' extras; they seed the source coordinates (and in
     * delivery mode the destination ones) and are sent with every search as the current position.
     */
    Double latitude;
    Double longitude;
    Context context;
    GeneralFunctions preferences;
    /**
     * Backing list handed to the adapter; it is mutated in place and followed by
     * notifyDataSetChanged, so the adapter always reads this same instance.
     */
    private final List<GVPlaceItem> places = new ArrayList<>();
    RelativeLayout addressLayout1;
    RelativeLayout addressLayout2;
    RelativeLayout addressLayout3;
    RelativeLayout addressLayout4;
    RelativeLayout addressLayout5;
    TextView mainAddressText1;
    TextView mainAddressText2;
    TextView mainAddressText3;
    TextView mainAddressText4;
    TextView mainAddressText5;
    TextView addressText1;
    ImageView backButton;
    TextView chooseText;
    ImageView choosePinImage;
    /**
     * Endpoint coordinates are kept as strings, which the ride result sends as they are; delivery
     * results parse them back with Double.parseDouble.
     */
    String destAddress;
    String destLatitude;
    String destLongitude;
    EditText fromEdit;
    ImageView locationButton;
    private TextView noResultText;
    String sourceAddress;
    String sourceHint;
    String sourceLatitude;
    String sourceLongitude;
    EditText toEdit;
    public String userProfile = "";
    /**
     * True while a search request is in flight; searchPlaces uses it to dispose the previous
     * request before starting another.
     */
    private boolean isLoading = false;
    /**
     * Pending debounce timer. Each keystroke cancels it in onTextChanged and afterTextChanged
     * replaces it, so only the last edit within one second triggers a search.
     */
    private Timer searchTimer;
    PlaceAdapter placesAdapter;
    private RecyclerView placesList;
    EllipsisProgress loadingProgress;
    /**
     * Taken from the last two comma-separated parts of a chosen address, or supplied by
     * updateLocation, and added to the result Intent.
     */
    String stateName = "";
    String countryName = "";
    /**
     * Overwritten in onCreate from the REQUEST_TYPE extra when extras exist; only the value
     * REQUEST_DELIVERY changes behaviour, and every other value follows the ride path.
     */
    String requestType = "REQUEST_RIDE";
    /**
     * Editable of the destination field, captured by its watcher and read only when the timer
     * fires.
     */
    Editable lastEditable = null;
    /**
     * Read from the 'check' extra, defaulting to 0; every branch tests only for 0, so any other
     * value selects the destination side.
     */
    int pickTarget; // 0: from, 1:to

    /**
     * Must run after onCreate has read pickTarget, requestType, userProfile and both hints, since
     * it uses all of them to fill fields, choose focus and hide views.
     */
    private void initViews() {
        placesList = findViewById(R.id.list_search);
        placesList.setHasFixedSize(true);
        placesList.setLayoutManager(new LinearLayoutManager(context));
        noResultText = findViewById(R.id.tv_no_found_location);
        toEdit = findViewById(R.id.edt_destination);
        oldAddressLayout = findViewById(R.id.oldAddress);
        clearFromButton = findViewById(R.id.clear_from);
        clearToButton = findViewById(R.id.clear_to);
        loadingProgress = findViewById(R.id.loadingPlaces);

        addressLayout1 = findViewById(R.id.addressArea1);
        addressLayout2 = findViewById(R.id.addressArea2);
        addressLayout3 = findViewById(R.id.addressArea3);
        addressLayout4 = findViewById(R.id.addressArea4);
        addressLayout5 = findViewById(R.id.addressArea5);
        mainAddressText1 = findViewById(R.id.mainAddress1);
        mainAddressText2 = findViewById(R.id.mainAddress2);
        mainAddressText3 = findViewById(R.id.mainAddress3);
        mainAddressText4 = findViewById(R.id.mainAddress4);
        mainAddressText5 = findViewById(R.id.mainAddress5);
        addressText1 = findViewById(R.id.address1);
        addressText2 = findViewById(R.id.address2);
        addressText3 = findViewById(R.id.address3);
        addressText4 = findViewById(R.id.address4);
        addressText5 = findViewById(R.id.address5);

        backButton = findViewById(R.id.backImgView);
        backButton.setOnClickListener(this);
        locationButton = findViewById(R.id.location);
        locationButton.setVisibility(View.VISIBLE);
        locationButton.setOnClickListener(this);
        chooseText = findViewById(R.id.tv_choose);
        choosePinImage = findViewById(R.id.choosePinImg);

        fromEdit = findViewById(R.id.edt_from);
        // Setting the tag before setText and clearing it afterwards makes afterTextChanged return
        // early, so filling the initial hint does not start a search; onTextChanged still runs and
        // updates the clear button and list visibility.
        fromEdit.setTag(sourceHint);
        fromEdit.setText(sourceHint);
        fromEdit.setTag(null);
        toEdit.setTag(destinationHint);
        toEdit.setText(destinationHint);
        toEdit.setTag(null);

        fromEdit.setOnFocusChangeListener((v, hasFocus) -> onFromFocusChange(v, hasFocus));
        toEdit.setOnFocusChangeListener((v, hasFocus) -> onToFocusChange(v, hasFocus));
        // Focus later decides which endpoint selectSavedAddress and updateLocation write, so this
        // initial focus picks the side being edited.
        if (pickTarget == 0) {
            fromEdit.requestFocus();
        }
        else {
            toEdit.requestFocus();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("Chọn vị trí");
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        chooseByPinLayout = findViewById(R.id.chooseByPin);
        chooseByPinLayout.setOnClickListener(this);

        clearFromButton.setOnClickListener(this);
        clearToButton.setOnClickListener(this);

        addressLayout1.setOnClickListener(v -> onSavedAddress1Click(v));
        addressLayout2.setOnClickListener(v -> onSavedAddress2Click(v));
        addressLayout3.setOnClickListener(v -> onSavedAddress3Click(v));
        addressLayout4.setOnClickListener(v -> onSavedAddress4Click(v));
        addressLayout5.setOnClickListener(v -> onSavedAddress5Click(v));

        String address;
        String[] split1;

        // Saved slot N is read from key addressN in the profile JSON, and an empty value hides
        // that row. The upper line shows the text before the first comma, e.g. 'Home Street, Ward
        // 2, City' shows 'Home Street', with the full text below it.
        address = GeneralFunctions.getJsonValue("address1", userProfile);
        if (address.equals("")) {
            addressLayout1.setVisibility(View.GONE);
        }
        else {
            split1 = address.split(",");
            mainAddressText1.setText(split1[0]);
            addressText1.setText(address);
        }

        address = GeneralFunctions.getJsonValue("address2", userProfile);
        if (address.equals("")) {
            addressLayout2.setVisibility(View.GONE);
        }
        else {
            split1 = address.split(",");
            mainAddressText2.setText(split1[0]);
            addressText2.setText(address);
        }

        address = GeneralFunctions.getJsonValue("address3", userProfile);
        if (address.equals("")) {
            addressLayout3.setVisibility(View.GONE);
        }
        else {
            split1 = address.split(",");
            mainAddressText3.setText(split1[0]);
            addressText3.setText(address);
        }

        address = GeneralFunctions.getJsonValue("address4", userProfile);
        if (address.equals("")) {
            addressLayout4.setVisibility(View.GONE);
        }
        else {
            split1 = address.split(",");
            mainAddressText4.setText(split1[0]);
            addressText4.setText(address);
        }

        address = GeneralFunctions.getJsonValue("address5", userProfile);
        if (address.equals("")) {
            addressLayout5.setVisibility(View.GONE);
        }
        else {
            split1 = address.split(",");
            mainAddressText5.setText(split1[0]);
            addressText5.setText(address);
        }

        placesAdapter = new PlaceAdapter(this, places, this, 1);
        placesList.setAdapter(placesAdapter);

        fromEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so typing shows the results
                // list and hides the saved addresses, while a deletion (count 0) or a clear takes
                // the else branch and shows the saved addresses again.
                if (count > 0) {
                    clearFromButton.setVisibility(View.VISIBLE);
                    oldAddressLayout.setVisibility(View.GONE);
                    placesList.setVisibility(View.VISIBLE);
                    if (placesAdapter != null) {
                        placesList.setAdapter(placesAdapter);
                    }
                }
                else {
                    clearFromButton.setVisibility(View.GONE);
                    oldAddressLayout.setVisibility(View.VISIBLE);
                    placesList.setVisibility(View.GONE);
                    noResultText.setVisibility(View.GONE);
                }
                // Cancels the search scheduled by the previous keystroke; afterTextChanged then
                // schedules a fresh one.
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-null tag marks a programmatic setText, which must not start a search.
                if (fromEdit.getTag() != null) {
                    return;
                }
                // The task runs on the Timer's own thread after 1000 ms. Text of five characters
                // or fewer, e.g. 'abcde', only clears the list on the UI thread; six or more, e.g.
                // 'abcdef', calls searchPlaces from the timer thread.
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(s) || s.toString().length() <= 5) {
                            runOnUiThread(() -> placesAdapter.clear());
                            return;
                        }
                        searchPlaces(s.toString());
                    }
                }, 1000);
            }
        });

        // Mirrors the pickup watcher for the destination field, with the same visibility toggling,
        // tag check and one-second debounce.
        toEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    clearToButton.setVisibility(View.VISIBLE);
                    oldAddressLayout.setVisibility(View.GONE);
                    placesList.setVisibility(View.VISIBLE);
                    if (placesAdapter != null) {
                        placesList.setAdapter(placesAdapter);
                    }
                }
                else {
                    clearToButton.setVisibility(View.GONE);
                    oldAddressLayout.setVisibility(View.VISIBLE);
                    placesList.setVisibility(View.GONE);
                    noResultText.setVisibility(View.GONE);
                }
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (toEdit.getTag() != null) {
                    return;
                }
                // Unlike the pickup watcher, the Editable is stored in a field and read when the
                // timer fires, so the task sees whatever that field holds at that moment.
                lastEditable = s;
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(lastEditable) || lastEditable.toString().length() <= 5) {
                            runOnUiThread(() -> placesAdapter.clear());
                            return;
                        }
                        searchPlaces(lastEditable.toString());
                    }
                }, 1000);
            }
        });

        // Delivery mode edits one endpoint only. It hides the divider and image column, sets the
        // holder height to 45 dp and hides the row of the endpoint not being picked, with matching
        // hint and pin label.
        if ("REQUEST_DELIVERY".equals(requestType)) {
            View divider = findViewById(R.id.locationDivider);
            divider.setVisibility(View.GONE);

            divider = findViewById(R.id.imageArea);
            divider.setVisibility(View.GONE);

            RelativeLayout relLayout = findViewById(R.id.locationHolder);
            ViewGroup.LayoutParams params = relLayout.getLayoutParams();
            params.height = PassengerUtils.dpToPx(this, 45);

            if (pickTarget == 0) {
                fromEdit.setHint(R.string.title_input_sender_location);
                chooseText.setText(R.string.title_choose_sender_location_on_map);
                chooseText.setTag("source");

                divider = findViewById(R.id.toLinear);
                divider.setVisibility(View.GONE);
            }
            else {
                toEdit.setHint(R.string.title_input_receiver_location);
                chooseText.setText(R.string.title_choose_receiver_location_on_map);
                chooseText.setTag("destination");

                divider = findViewById(R.id.fromLinear);
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on every focus change of the pickup field, whether gained or lost, as hasFocus is not
     * read. It empties the results and points the map-pin row at the pickup side.
     */
    private void onFromFocusChange(View v, boolean hasFocus) {
        // Clear results
        places.clear();
        if (placesAdapter != null) {
            placesAdapter.notifyDataSetChanged();
        }

        // Select Source map pin
        String distance = "REQUEST_DELIVERY".equals(requestType) && pickTarget == 0 ? getString(R.string.title_choose_sender_location_on_map) : "Chọn điểm đón trên bản đồ";
        // The tag, not the label, is what onClick reads in ride mode to return 1010 for a pickup
        // pin.
        chooseText.setText(distance);
        chooseText.setTag("source");
        choosePinImage.setImageResource(R.drawable.ic_marker_pickup);

        if (!fromEdit.getText().toString().equals("")) {
            clearFromButton.setVisibility(View.VISIBLE);
        }
        // Only the focused field's clear button is left visible.
        clearToButton.setVisibility(View.GONE);
    }

    /**
     * Destination counterpart of onFromFocusChange, also run on both gain and loss of focus.
     */
    private void onToFocusChange(View v, boolean hasFocus) {
        // Clear results
        places.clear();
        if (placesAdapter != null) {
            placesAdapter.notifyDataSetChanged();
        }

        // Select Destination map pin
        String distance = "REQUEST_DELIVERY".equals(requestType) && 1 == pickTarget ? getString(R.string.title_choose_receiver_location_on_map) : "Chọn điểm đến trên bản đồ";
        chooseText.setText(distance);
        // Tag 'destination' makes a ride-mode pin tap return 1011.
        chooseText.setTag("destination");
        choosePinImage.setImageResource(R.drawable.ic_marker_destination);

        if (!toEdit.getText().toString().equals("")) {
            clearToButton.setVisibility(View.VISIBLE);
        }
        clearFromButton.setVisibility(View.GONE);
    }

    /**
     * The five row handlers differ only in the saved slot number they pass.
     */
    private void onSavedAddress1Click(View v) {
        selectSavedAddress(1);
    }

    private void onSavedAddress2Click(View v) {
        selectSavedAddress(2);
    }

    private void onSavedAddress3Click(View v) {
        selectSavedAddress(3);
    }

    private void onSavedAddress4Click(View v) {
        selectSavedAddress(4);
    }

    private void onSavedAddress5Click(View v) {
        selectSavedAddress(5);
    }

    /**
     * Reads slot i's addressN, latAddressN and longAddressN from the profile JSON; a value outside
     * 1 to 5 leaves all three as empty strings.
     */
    public void selectSavedAddress(int i) {
        String address = "";
        String lat = "";
        String lon = "";
        switch (i) {
            case 1:
                address = GeneralFunctions.getJsonValue("address1", userProfile);
                lat = GeneralFunctions.getJsonValue("latAddress1", userProfile);
                lon = GeneralFunctions.getJsonValue("longAddress1", userProfile);
                break;
            case 2:
                address = GeneralFunctions.getJsonValue("address2", userProfile);
                lat = GeneralFunctions.getJsonValue("latAddress2", userProfile);
                lon = GeneralFunctions.getJsonValue("longAddress2", userProfile);
                break;
            case 3:
                address = GeneralFunctions.getJsonValue("address3", userProfile);
                lat = GeneralFunctions.getJsonValue("latAddress3", userProfile);
                lon = GeneralFunctions.getJsonValue("longAddress3", userProfile);
                break;
            case 4:
                address = GeneralFunctions.getJsonValue("address4", userProfile);
                lat = GeneralFunctions.getJsonValue("latAddress4", userProfile);
                lon = GeneralFunctions.getJsonValue("longAddress4", userProfile);
                break;
            case 5:
                address = GeneralFunctions.getJsonValue("address5", userProfile);
                lat = GeneralFunctions.getJsonValue("latAddress5", userProfile);
                lon = GeneralFunctions.getJsonValue("longAddress5", userProfile);
                break;
        }
        // Writes into the focused endpoint; if the pickup field lacks focus, the destination side
        // is written.
        if (fromEdit.hasFocus()) {
            sourceLatitude = lat;
            sourceLongitude = lon;
            sourceAddress = address;
            fromEdit.setTag(address);
            fromEdit.setText(address);
            fromEdit.setTag(null);
        }
        else {
            destLatitude = lat;
            destLongitude = lon;
            destAddress = address;
            toEdit.setTag(address);
            toEdit.setText(address);
            toEdit.setTag(null);

        }

        // State and country come from the end of the comma list without trimming: 'Street,
        // District, City, Country' gives country ' Country' and state ' City'. An address with no
        // comma sets country to the whole text and leaves stateName unchanged.
        String[] split = address.split(",");
        if (split.length > 0) {
            countryName = split[split.length - 1];
            if (split.length > 1) {
                stateName = split[split.length - 2];
            }
        }

        // Delivery returns only the picked endpoint, with its coordinates parsed to doubles; ride
        // returns both endpoints as strings.
        if ("REQUEST_DELIVERY".equals(requestType)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("address", pickTarget == 0 ? sourceAddress : destAddress);
            returnIntent.putExtra("lat", Double.parseDouble(pickTarget == 0 ? sourceLatitude : destLatitude));
            returnIntent.putExtra("lng", Double.parseDouble(pickTarget == 0 ? sourceLongitude : destLongitude));
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        else {
            // Ride mode finishes only when the pickup field has text; otherwise the screen stays
            // open with the chosen address filled in.
            if (!fromEdit.getText().toString().equals("")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("sourcelat", sourceLatitude);
                returnIntent.putExtra("sourcelng", sourceLongitude);
                returnIntent.putExtra("souceaddress", sourceAddress);
                returnIntent.putExtra("deslat", destLatitude);
                returnIntent.putExtra("deslng", destLongitude);
                returnIntent.putExtra("desaddress", destAddress);
                if (!TextUtils.isEmpty(stateName))
                    returnIntent.putExtra("stateName", stateName);
                if (!TextUtils.isEmpty(countryName))
                    returnIntent.putExtra("countryName", countryName);
                setResult(Activity.RESULT_OK, returnIntent);
                addressPicked = true;
                finish();
            }
        }
    }

    /**
     * Called from the debounce timer's thread. If a request is still loading, clearing the
     * disposables drops it so that only the newest query's results arrive.
     */
    void searchPlaces(String input) {
        if (isLoading) {
            disposables.clear();
        }
        // Logs only whether the server key is set, never its value.
        Timber.d("Google place server key set: %s", LocaleStrings.getInstance().googlePlaceServerKey != null);
        String encodedAddress = null;
        try {
            // The query is URL-encoded as UTF-8, e.g. 'a b' becomes 'a+b'; the catch returns
            // without searching.
            encodedAddress = URLEncoder.encode(input, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        isLoading = true;
        // Base URL and API key come from stored labels with defaults, and the launch latitude and
        // longitude are sent as strings. The request runs on the io scheduler and its callbacks on
        // the main thread.
        disposables.add(ApiClient
                .create(preferences.getLabel("https://place.example/", "LBL_PLACE_API"))
                .search(preferences.getLabel("", "LBL_PLACE_API_KEY"), encodedAddress, String.valueOf(latitude), String.valueOf(longitude))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<GVPlaceResponse>() {

                    @Override
                    protected void onStart() {
                        // onStart runs on the subscribing thread, which is the timer thread, so
                        // showing the spinner is posted to the UI thread.
                        super.onStart();
                        runOnUiThread(() -> showLoading());
                    }

                    @Override
                    public void onNext(GVPlaceResponse result) {
                        // Runs on the main thread because of observeOn, so views are touched
                        // directly.
                        isLoading = false;
                        loadingProgress.setVisibility(View.GONE);
                        // A null body, a status other than 200 or an empty list shows the
                        // no-result text and hides the list, leaving the previous places in it.
                        if (result == null || result.getStatus() != 200 || result.getPlaces() == null || result.getPlaces().size() <= 0) {
                            placesList.setVisibility(View.GONE);
                            noResultText.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Replaces rather than appends, so the list reflects one query at a time.
                        places.clear();
                        places.addAll(result.getPlaces());

                        if (placesAdapter != null) {
                            placesAdapter.notifyDataSetChanged();
                        }
                        placesList.setVisibility(View.VISIBLE);
                        noResultText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only hide the spinner; the previous results and messages stay as
                        // they were.
                        isLoading = false;
                        runOnUiThread(() -> hideLoading());
                    }

                    @Override
                    public void onComplete() {

                    }

                    private void showLoading() {
                        loadingProgress.setVisibility(View.VISIBLE);
                    }

                    private void hideLoading() {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * Resolves coordinates by geocoding through PassengerUtils, passing this activity as the
     * LocationStore and tagging the request 'source' or 'destination'. The pickup field is used
     * when it is focused; otherwise the destination path runs whenever that field is focusable,
     * not only when it is focused.
     */
    void lookupAddress(String address, String placeId) {
        Timber.d("getLocationByAddress() called (address: %s)", address);
        if (fromEdit.hasFocus()) {
            PassengerUtils.updateLocationFromGeocode(this, disposables, address, placeId, fromEdit.getText().toString(), 0D, 0D, "source", null, this, true, true);
        }
        else {
            if (toEdit.isFocusable()) {
                PassengerUtils.updateLocationFromGeocode(this, disposables, address, placeId, toEdit.getText().toString(), 0D, 0D, "destination", null, this, true, true);
            }
        }
    }

    @Override
    public void onEditClick(GVPlaceItem placeItem) {

    }

    /**
     * A result with both coordinates and at least two comma parts goes straight to updateLocation;
     * anything else is geocoded. E.g. 'Street, City' yields state 'Street' and country ' City',
     * while 'City' alone leaves the state empty and forces a lookup.
     */
    @Override
    public void onPlaceSelected(GVPlaceItem placeItem) {
        if (placeItem != null) {
            if (placeItem.getLoc_lat() == null || placeItem.getLoc_lng() == null) {
                lookupAddress(placeItem.getDescription(), placeItem.getPlace_id());
            }
            else {
                String countryName = "", stateName = "";
                String[] split = placeItem.getDescription().split(",");
                if (split.length > 0) {
                    countryName = split[split.length - 1];
                    if (split.length > 1) {
                        stateName = split[split.length - 2];
                    }
                }
                if (TextUtils.isEmpty(countryName) || TextUtils.isEmpty(stateName)) {
                    lookupAddress(placeItem.getDescription(), placeItem.getPlace_id());
                }
                else {
                    updateLocation(placeItem.getDescription(), placeItem.getLoc_lat(), placeItem.getLoc_lng(), null, stateName, countryName, null, null);
                }
            }
        }
    }

    /**
     * Handles the map picker started with request code 1009 and forwards its address, lat and lng
     * as this screen's own result. A missing coordinate becomes -1000.0, outside any real latitude
     * or longitude, and a cancelled pick or empty address leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1009) {
            if (data != null && data.hasExtra("address") && !TextUtils.isEmpty(data.getStringExtra("address"))) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("address", data.getStringExtra("address"));
                returnIntent.putExtra("lat", data.getDoubleExtra("lat", -1000.0));
                returnIntent.putExtra("lng", data.getDoubleExtra("lng", -1000.0));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 1012 marks leaving without a choice; it is set before super so it is in
        // place when the activity finishes.
        setResult(1012);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The map-pin row and the location button share one behaviour.
        if (view.getId() == R.id.chooseByPin || view.getId() == R.id.location) {
            // Delivery opens the pin picker itself, seeded with the current endpoint's coordinates
            // and address, and waits for request 1009.
            if ("REQUEST_DELIVERY".equals(requestType)) {
                Bundle b = new Bundle();
                b.putString("PIN_TYPE", pickTarget == 0 ? "PIN_TYPE_SOURCE" : "PIN_TYPE_DESTINATION");
                b.putString("INIT_LOC_LAT", pickTarget == 0 ? sourceLatitude : destLatitude);
                b.putString("INIT_LOC_LNG", pickTarget == 0 ? sourceLongitude : destLongitude);
                b.putString("INIT_LOC_ADDRESS", pickTarget == 0 ? sourceAddress : destAddress);
                Intent intent = new Intent(this, ChooseLocationActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 1009);
            }
            else {
                // Ride mode leaves pin picking to the caller. It finishes with 1010 for pickup or
                // 1011 for destination, chosen by the tag the focus handlers set; any other tag
                // does nothing.
                if ("source".equals(chooseText.getTag())) {
                    setResult(1010);
                    finish();
                }
                else if ("destination".equals(chooseText.getTag())) {
                    setResult(1011);
                    finish();
                }
            }
        }
        else if (view.getId() == R.id.backImgView) {
            onBackPressed();
        }
        else if (view.getId() == R.id.clear_from) {
            // Clearing with a non-null empty tag avoids scheduling a search, while onTextChanged
            // still shows the saved addresses again.
            fromEdit.setTag("");
            fromEdit.setText("");
            fromEdit.setTag(null);
        }
        else if (view.getId() == R.id.clear_to) {
            toEdit.setTag("");
            toEdit.setText("");
            toEdit.setTag(null);
        }
    }

    /**
     * Order matters here: pickTarget, the profile and the extras must be read before initViews,
     * and the coordinate strings are seeded after it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        Timber.d("Open search screen!");
        super.onCreate(bundle);
        setContentView(R.layout.activity_search);
        context = this;

        pickTarget = getIntent().getIntExtra("check", 0);
        preferences = new GeneralFunctions(this);
        userProfile = preferences.retrieveValue("User_Profile");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The assignment inside the condition sets requestType. A ride pickup defaults its
            // hint to a fixed label, a delivery pickup to empty.
            String defaultSourceTitle = "REQUEST_DELIVERY".equals(requestType = extras.getString("REQUEST_TYPE", "REQUEST_RIDE")) ? "" : "Vị trí ghim";
            sourceHint = extras.getString("source", defaultSourceTitle);
            destinationHint = extras.getString("destination");
            // getDouble returns 0.0 when 'la' or 'lo' is absent.
            latitude = extras.getDouble("la");
            longitude = extras.getDouble("lo");
        }
        initViews();

        // The pickup endpoint starts as the passed hint at the launch coordinates, so a ride can
        // finish once only a destination is chosen.
        this.sourceAddress = sourceHint;
        this.sourceLatitude = latitude.toString();
        this.sourceLongitude = longitude.toString();

        // Delivery also seeds the destination the same way, since either endpoint may be the one
        // being edited.
        if ("REQUEST_DELIVERY".equals(requestType)) {
            this.destAddress = destinationHint;
            this.destLatitude = latitude.toString();
            this.destLongitude = longitude.toString();
        }
    }

    /**
     * LocationStore callback, also called directly by onPlaceSelected. Writes the focused
     * endpoint; only the pickup branch stores stateName and countryName and sets addressPicked.
     */
    @Override
    public void updateLocation(String address, double lat, double lng, String timezone,
                                 String stateName, String countryName, String streetName, Object tag) {
        if (fromEdit.hasFocus()) {
            this.sourceAddress = address;
            sourceLatitude = String.valueOf(lat);
            sourceLongitude = String.valueOf(lng);
            this.stateName = stateName;
            this.countryName = countryName;
            fromEdit.setTag(address);
            fromEdit.setText(address);
            fromEdit.setTag(null);
            addressPicked = true;
        }
        else {
            destLatitude = String.valueOf(lat);
            destLongitude = String.valueOf(lng);
            destAddress = address;
            toEdit.setTag(address);
            toEdit.setText(address);
            toEdit.setTag(null);
        }

        // Delivery finishes at once with the picked endpoint. Ride finishes only once the
        // destination field has text and both destination coordinates are set, so filling the
        // pickup first keeps the screen open for the destination.
        if ("REQUEST_DELIVERY".equals(requestType)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("address", pickTarget == 0 ? sourceAddress : destAddress);
            // The strings were written by String.valueOf from doubles just above or in onCreate,
            // so e.g. '10.5' parses back to 10.5.
            returnIntent.putExtra("lat", Double.parseDouble(pickTarget == 0 ? sourceLatitude : destLatitude));
            returnIntent.putExtra("lng", Double.parseDouble(pickTarget == 0 ? sourceLongitude : destLongitude));
            returnIntent.putExtra("stateName", this.stateName);
            returnIntent.putExtra("countryName", this.countryName);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        else if (!toEdit.getText().toString().equals("") && (destLongitude != null && destLatitude != null)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("deslat", destLatitude);
            returnIntent.putExtra("deslng", destLongitude);
            returnIntent.putExtra("desaddress", destAddress);
            returnIntent.putExtra("sourcelat", sourceLatitude);
            returnIntent.putExtra("sourcelng", sourceLongitude);
            returnIntent.putExtra("souceaddress", this.sourceAddress);
            returnIntent.putExtra("stateName", this.stateName);
            returnIntent.putExtra("countryName", this.countryName);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
}
