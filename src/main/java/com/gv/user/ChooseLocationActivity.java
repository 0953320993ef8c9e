/*
 * Map-and-search screen that picks a pickup and a destination, or a single point. The centre pin,
 * the two text fields, the place search results and the saved places all write into the active
 * field through setPoint. setPoint stores the address and coordinates and marks that field as set.
 * Address lookups go through PassengerUtils.updateLocationFromGeocode and come back in
 * updateLocation, tagged with a Lookup so that only the newest answer is applied. Typed text
 * clears the field's set flag and, after a one-second pause, searches places around the camera
 * centre. Confirming returns the point in single-point mode. When booking, it focuses the missing
 * field, or opens MainActivity once both fields are set.
 */
package com.gv.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.event.LocationChangeEvent;
import com.general.files.LocationStore;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.goviet.passenger.R;
import com.model.GVPlaceItem;
import com.model.response.GVPlaceResponse;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import app.adapters.AddressListAdapter;
import app.adapters.PlaceAdapter;
import app.places.PlaceRepository;
import app.places.SavedPlace;
import app.util.passenger.PassengerUtils;
import app.util.passenger.PreferenceStore;
import dialogs.InputDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Picks places on a map with a centre pin, from the place search or from the saved places.
 * <p>
 * With a "PIN_TYPE" extra (SearchActivity in delivery mode) one point is picked, starting at
 * INIT_LOC_LAT/LNG/ADDRESS, and returned with RESULT_OK as address, lat and lng (doubles).
 * Without it (the home screen's service buttons) the pickup, preset to the last resolved location
 * of "bundle_direct_from_main", and the destination are picked; then MainActivity opens with them
 * under the keys its handleInputDirection reads, plus the cartype and reserver it was given.
 */
public class ChooseLocationActivity extends BaseActivity implements OnMapReadyCallback, LocationStore,
        PlaceAdapter.OnPlaceActionListener, AddressListAdapter.AddressActionListener {

    /**
     * Values of the PIN_TYPE extra; only PIN_TYPE_DESTINATION selects the destination field.
     */
    public static final String PIN_TYPE_SOURCE = "PIN_TYPE_SOURCE";
    public static final String PIN_TYPE_DESTINATION = "PIN_TYPE_DESTINATION";
    /**
     * Field tags passed between the helpers; DESTINATION is also the default input_direction when
     * the caller sent none.
     */
    private static final String SOURCE = "source";
    private static final String DESTINATION = "destination";
    /** What a place lookup is for: the point under the pin, a picked list entry, or saving. */
    private static final String LOOKUP_PIN = "pin";
    private static final String LOOKUP_PICK = "pick";
    private static final String LOOKUP_SAVE = "save";
    /**
     * The zoom used for every camera move this screen makes.
     */
    private static final float MAP_ZOOM = 16f;
    /**
     * How long typing must pause before a place search starts.
     */
    private static final long SEARCH_DELAY_MS = 1000L;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.pinLocImage)
    LottieAnimationView mPinLocImage;
    @BindView(R.id.button_confirm)
    MaterialButton mConfirmButton;
    @BindView(R.id.list_search)
    RecyclerView mPlacesSearchRecyclerView;
    @BindView(R.id.edt_from)
    EditText mSourceEditText;
    @BindView(R.id.source_end_layout)
    FrameLayout mSourceEndLayout;
    @BindView(R.id.clear_source_image_view)
    ImageView mClearSourceTextImageView;
    @BindView(R.id.source_indicator)
    CircularProgressIndicator mSourceIndicator;
    @BindView(R.id.edt_destination)
    EditText mDestinationEditText;
    @BindView(R.id.destination_end_layout)
    FrameLayout mDestinationEndLayout;
    @BindView(R.id.clear_destination_image_view)
    ImageView mClearDestinationTextImageView;
    @BindView(R.id.destination_indicator)
    CircularProgressIndicator mDestinationIndicator;
    @BindView(R.id.user_location_cardview)
    CardView userLocCardView;
    @BindView(R.id.saved_addresses_layout)
    LinearLayout mSavedPlacesLayout;
    @BindView(R.id.saved_addresses_list)
    RecyclerView mSavedPlacesRecyclerView;
    @BindView(R.id.add_places_layout)
    LinearLayoutCompat mAddPlacesLayout;

    private Unbinder unbinder;
    private GoogleMap googleMap;
    /** PIN_TYPE_SOURCE or PIN_TYPE_DESTINATION when picking one point; null when booking. */
    private String pinType;
    /** The field the pin, the search and the saved places fill: SOURCE or DESTINATION. */
    private String activeField = SOURCE;

    private String sourceAddress = "";
    private double sourceLat;
    private double sourceLng;
    private boolean sourceSet = false;
    private String destAddress = "";
    private double destLat;
    private double destLng;
    private boolean destSet = false;
    private String stateName = "";
    private String countryName = "";
    /** Where the map opens and where "my location" goes back to. */
    private double startLat;
    private double startLng;

    /** The latest lookup; an answer to an older one is dropped. */
    private Lookup currentLookup;
    private int lookupCount = 0;
    /** Set while the camera moves to a point already known, so its idle needs no lookup. */
    private boolean movingToKnownPoint = false;
    /** Set while the code writes a field, so the text watcher starts no search. */
    private boolean settingText = false;

    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingSearch;
    /**
     * The running place search; it is disposed of when new text arrives, when the field is
     * cleared, or when a newer search starts.
     */
    private Disposable searchDisposable;
    /**
     * Backs placeAdapter; it is emptied whenever the results are hidden.
     */
    private final List<GVPlaceItem> places = new ArrayList<>();
    private final List<SavedPlace> savedPlaces = new ArrayList<>();
    private PlaceAdapter placeAdapter;
    private AddressListAdapter savedPlacesAdapter;

    /** One place lookup: the field it fills, what it is for and, for the pin, the pin's point. */
    private static final class Lookup {
        final int id;
        final String field;
        final String purpose;
        final LatLng target;

        Lookup(int id, String field, String purpose, LatLng target) {
            this.id = id;
            this.field = field;
            this.purpose = purpose;
            this.target = target;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_location);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        Intent intent = getIntent();
        pinType = intent.getStringExtra("PIN_TYPE");
        if (pinType != null) {
            // Any non-null PIN_TYPE other than PIN_TYPE_DESTINATION picks into the source field.
            activeField = PIN_TYPE_DESTINATION.equals(pinType) ? DESTINATION : SOURCE;
            startLat = generalFunctions.parseDouble(0, intent.getStringExtra("INIT_LOC_LAT"));
            startLng = generalFunctions.parseDouble(0, intent.getStringExtra("INIT_LOC_LNG"));
            String address = intent.getStringExtra("INIT_LOC_ADDRESS");
            // The start point counts as chosen only when an address came with it and the
            // coordinates are not 0,0, which this screen treats as no location throughout.
            if (!TextUtils.isEmpty(address) && (startLat != 0 || startLng != 0)) {
                setPoint(activeField, address, startLat, startLng);
            }
            // Only the row being picked is shown.
            findViewById(SOURCE.equals(activeField) ? R.id.choose_location_destination_row : R.id.choose_location_source_row)
                    .setVisibility(View.GONE);
        } else {
            Bundle fromMain = intent.getBundleExtra("bundle_direct_from_main");
            if (fromMain != null) {
                startLat = fromMain.getDouble("input_direction_lat");
                startLng = fromMain.getDouble("input_direction_lon");
                stateName = nonNull(fromMain.getString("input_direction_state_name"));
                countryName = nonNull(fromMain.getString("input_direction_country_name"));
                String address = fromMain.getString("input_direction_text");
                if (!TextUtils.isEmpty(address) && (startLat != 0 || startLng != 0)) {
                    setPoint(SOURCE, address, startLat, startLng);
                }
            }
            // With the pickup preset, the user starts on the destination.
            activeField = sourceSet ? DESTINATION : SOURCE;
        }
        // When the caller gave no start point, the last sticky location event is used; without one
        // the start stays 0,0 and moveCamera ignores it.
        if (startLat == 0 && startLng == 0) {
            LocationChangeEvent event = EventBus.getDefault().getStickyEvent(LocationChangeEvent.class);
            if (event != null && event.getLocation() != null) {
                startLat = event.getLocation().getLatitude();
                startLng = event.getLocation().getLongitude();
            }
        }

        placeAdapter = new PlaceAdapter(this, places, this, 1);
        mPlacesSearchRecyclerView.setAdapter(placeAdapter);
        savedPlacesAdapter = new AddressListAdapter(this, savedPlaces, this);
        mSavedPlacesRecyclerView.setAdapter(savedPlacesAdapter);
        loadSavedPlaces();

        watchField(mSourceEditText, SOURCE);
        watchField(mDestinationEditText, DESTINATION);
        mClearSourceTextImageView.setOnClickListener(v -> clearField(SOURCE));
        mClearDestinationTextImageView.setOnClickListener(v -> clearField(DESTINATION));
        mConfirmButton.setOnClickListener(v -> onConfirmClicked());
        // knownPoint is false, so the point the camera stops on is looked up and written into the
        // active field.
        userLocCardView.setOnClickListener(v -> moveCamera(startLat, startLng, false));
        mAddPlacesLayout.setOnClickListener(v -> onAddPlaceClicked());
        // The focus listener fires here, but setActiveField returns at once because activeField
        // already matches.
        fieldView(activeField).requestFocus();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.choose_location_map);
        if (mapFragment != null) {
            // All map listeners are attached in onMapReady, so no pin lookup can start before the
            // map exists.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a queued search so that it cannot run after the views are unbound.
        searchHandler.removeCallbacksAndMessages(null);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.setOnCameraMoveStartedListener(reason -> onCameraMoveStarted(reason));
        map.setOnCameraIdleListener(() -> onCameraIdle());
        // A field that is already chosen is shown without a lookup; otherwise the map goes to the
        // start point.
        if (isSet(activeField)) {
            moveCamera(pointLat(activeField), pointLng(activeField), true);
        } else {
            // Picking one point, or booking without a pickup, the start point is looked up at once.
            // When booking with a pickup, the start is the pickup, so the empty destination waits
            // for the user to move the pin.
            moveCamera(startLat, startLng, pinType == null && DESTINATION.equals(activeField));
        }
    }

    private void onCameraMoveStarted(int reason) {
        // A drag by the user lifts the pin; the point it then stops over is looked up.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            movingToKnownPoint = false;
            hideKeyboard();
        }
        // Lifts the pin by an eighth of its height on every camera move, including the moves the
        // code starts.
        mPinLocImage.animate().translationY(-mPinLocImage.getHeight() / 8f).setDuration(150).start();
    }

    private void onCameraIdle() {
        mPinLocImage.animate().translationY(0).setDuration(150).start();
        // A move to a known point uses up the flag once and skips the lookup; a user drag clears
        // the flag first, so a drag still gets looked up.
        if (movingToKnownPoint) {
            movingToKnownPoint = false;
            return;
        }
        LatLng target = googleMap.getCameraPosition().target;
        // The camera target is stored with the request, so the field keeps the pin's exact point
        // rather than the geocoder's.
        lookup(new Lookup(++lookupCount, activeField, LOOKUP_PIN, target), null, null);
    }

    private void moveCamera(double lat, double lng, boolean knownPoint) {
        // A move before the map is ready, or to 0,0, is ignored, and movingToKnownPoint is left
        // unchanged.
        if (googleMap == null || (lat == 0 && lng == 0)) {
            return;
        }
        movingToKnownPoint = knownPoint;
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), MAP_ZOOM));
    }

    /**
     * Looks a place up: by the lookup's target point when address and placeId are null, otherwise
     * by name. The answer comes back through updateLocation.
     */
    private void lookup(Lookup request, String address, String placeId) {
        // The superseded lookup's spinner is turned off, because its answer will be dropped.
        if (currentLookup != null) {
            showIndicator(currentLookup.field, false);
        }
        currentLookup = request;
        showIndicator(request.field, true);
        double lat = request.target != null ? request.target.latitude : 0D;
        double lng = request.target != null ? request.target.longitude : 0D;
        // Coordinates are 0,0 for lookups by name or place id, whose target is null.
        PassengerUtils.updateLocationFromGeocode(this, disposables, address, placeId, null, lat, lng,
                request.field, request, this, true, false);
    }

    @Override
    public void updateLocation(String address, double lat, double lng, String city, String state,
                               String country, String tag, Object obj) {
        // Requests are compared by reference, not by id, so even two lookups of the same point are
        // told apart.
        if (!(obj instanceof Lookup) || obj != currentLookup) {
            return;
        }
        Lookup request = (Lookup) obj;
        showIndicator(request.field, false);
        // An empty address leaves the field as it was, set or not.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (LOOKUP_PIN.equals(request.purpose)) {
            // The pin's own point is kept: the address only names it.
            setRegion(request.field, state, country);
            setPoint(request.field, address, request.target.latitude, request.target.longitude);
        } else if (LOOKUP_PICK.equals(request.purpose)) {
            setRegion(request.field, state, country);
            // A picked entry takes the coordinates the lookup returned, unlike the pin case.
            setPoint(request.field, address, lat, lng);
            moveCamera(lat, lng, true);
            onPointPicked();
        } else if (LOOKUP_SAVE.equals(request.purpose)) {
            // A save lookup only supplies the coordinates for the name dialog; the field does not
            // change.
            askPlaceName(null, address, lat, lng);
        }
    }

    private void setPoint(String field, String address, double lat, double lng) {
        if (SOURCE.equals(field)) {
            sourceAddress = address;
            sourceLat = lat;
            sourceLng = lng;
            sourceSet = true;
        } else {
            destAddress = address;
            destLat = lat;
            destLng = lng;
            destSet = true;
        }
        // settingText is true only around this synchronous setText, so the watcher treats the
        // change as the code's and keeps the set flag.
        settingText = true;
        fieldView(field).setText(address);
        settingText = false;
    }

    /**
     * The region sent with a booking is the pickup's; when picking one point it is that point's.
     * A value the lookup left empty keeps the earlier one.
     */
    private void setRegion(String field, String state, String country) {
        // When booking, only the pickup's region is kept; a destination's state and country are
        // ignored.
        if (pinType == null && !SOURCE.equals(field)) {
            return;
        }
        if (!TextUtils.isEmpty(state)) {
            stateName = state;
        }
        if (!TextUtils.isEmpty(country)) {
            countryName = country;
        }
    }

    /** The region from a place's description: the country is its last part, the state the one before. */
    private void setRegionFromDescription(String field, String description) {
        // Example: "A, B, C, D" gives country D and state C; "A, B" gives country B and no state;
        // text without commas gives neither.
        String[] parts = description.split(",");
        String country = parts.length > 1 ? parts[parts.length - 1].trim() : "";
        String state = parts.length > 2 ? parts[parts.length - 2].trim() : "";
        setRegion(field, state, country);
    }

    private boolean isSet(String field) {
        return SOURCE.equals(field) ? sourceSet : destSet;
    }

    private double pointLat(String field) {
        return SOURCE.equals(field) ? sourceLat : destLat;
    }

    private double pointLng(String field) {
        return SOURCE.equals(field) ? sourceLng : destLng;
    }

    private EditText fieldView(String field) {
        return SOURCE.equals(field) ? mSourceEditText : mDestinationEditText;
    }

    private void showIndicator(String field, boolean loading) {
        CircularProgressIndicator indicator = SOURCE.equals(field) ? mSourceIndicator : mDestinationIndicator;
        ImageView clear = SOURCE.equals(field) ? mClearSourceTextImageView : mClearDestinationTextImageView;
        indicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The clear icon shows only when nothing is loading and the field has text.
        clear.setVisibility(!loading && fieldView(field).length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void watchField(EditText editText, String field) {
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setActiveField(field);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for code writes too, so the clear icon follows the new text.
                showIndicator(field, false);
                if (settingText) {
                    return;
                }
                // Typed text no longer names the chosen point.
                if (SOURCE.equals(field)) {
                    sourceSet = false;
                } else {
                    destSet = false;
                }
                // The raw text is passed on; scheduleSearch trims it and applies the length rule.
                scheduleSearch(field, s.toString());
            }
        });
    }

    private void setActiveField(String field) {
        // Focusing the same field again does nothing, so its shown results stay.
        if (field.equals(activeField)) {
            return;
        }
        activeField = field;
        showResults(false);
        // Switching to a field that has a point moves the map there without a lookup; an unset
        // field leaves the map where it is.
        if (isSet(field)) {
            moveCamera(pointLat(field), pointLng(field), true);
        }
    }

    private void clearField(String field) {
        // Removes every queued message, not only pendingSearch, and cancels the search in flight,
        // so old results cannot reappear after clearing.
        searchHandler.removeCallbacksAndMessages(null);
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        settingText = true;
        fieldView(field).setText("");
        settingText = false;
        if (SOURCE.equals(field)) {
            sourceSet = false;
        } else {
            destSet = false;
        }
        showIndicator(field, false);
        showResults(false);
        fieldView(field).requestFocus();
    }

    /** Searches once typing pauses, as the search screen does: only texts longer than 5 characters. */
    private void scheduleSearch(String field, String text) {
        if (pendingSearch != null) {
            searchHandler.removeCallbacks(pendingSearch);
        }
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        // Example: "abcde" (5 characters after trimming) hides the results; "abcdef" (6) schedules
        // a search one second later.
        if (text.trim().length() <= 5) {
            showResults(false);
            return;
        }
        // The trimmed text is captured now; a later edit replaces this runnable before it runs.
        pendingSearch = () -> searchPlaces(field, text.trim());
        searchHandler.postDelayed(pendingSearch, SEARCH_DELAY_MS);
    }

    private void searchPlaces(String field, String input) {
        String keyword;
        try {
            // The keyword is URL-encoded before it reaches the search call; a failed encoding
            // drops the search.
            keyword = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e);
            return;
        }
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        // Results are biased towards the camera centre, or towards the start point before the map
        // is ready.
        LatLng near = googleMap != null ? googleMap.getCameraPosition().target : new LatLng(startLat, startLng);
        showIndicator(field, true);
        searchDisposable = ApiClient.create(generalFunctions.getLabel("https://place.example/", "LBL_PLACE_API"))
                .search(generalFunctions.getLabel("", "LBL_PLACE_API_KEY"), keyword,
                        String.valueOf(near.latitude), String.valueOf(near.longitude))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<GVPlaceResponse>() {
                    @Override
                    public void onNext(GVPlaceResponse result) {
                        showIndicator(field, false);
                        places.clear();
                        // Only a status of 200 with a list fills the results; anything else counts
                        // as no results and shows the no-result toast.
                        if (result != null && result.getStatus() == 200 && result.getPlaces() != null) {
                            places.addAll(result.getPlaces());
                        }
                        placeAdapter.notifyDataSetChanged();
                        showResults(!places.isEmpty());
                        if (places.isEmpty()) {
                            Toast.makeText(ChooseLocationActivity.this, R.string.search_no_result, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showIndicator(field, false);
                        generalFunctions.notifyLoadFailed();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Also added to the screen's disposables, so onDestroy disposes of it.
        disposables.add(searchDisposable);
    }

    /** Search results cover the map; the saved places show when there are none. */
    private void showResults(boolean show) {
        // Hiding also empties the list, so a hidden list never holds old entries.
        if (!show) {
            places.clear();
            placeAdapter.notifyDataSetChanged();
        }
        mPlacesSearchRecyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
        mSavedPlacesLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPlaceSelected(GVPlaceItem place) {
        hideKeyboard();
        showResults(false);
        // A result without coordinates is looked up by description and place id, and
        // updateLocation finishes the pick.
        if (place.getLoc_lat() == null || place.getLoc_lng() == null) {
            lookup(new Lookup(++lookupCount, activeField, LOOKUP_PICK, null), place.getDescription(), place.getPlace_id());
            return;
        }
        // The region comes from the description text, because no geocoder answer is involved here.
        setRegionFromDescription(activeField, place.getDescription());
        setPoint(activeField, place.getDescription(), place.getLoc_lat(), place.getLoc_lng());
        moveCamera(place.getLoc_lat(), place.getLoc_lng(), true);
        onPointPicked();
    }

    /** The result row's action icon saves that place. */
    @Override
    public void onEditClick(GVPlaceItem place) {
        if (place.getLoc_lat() == null || place.getLoc_lng() == null) {
            lookup(new Lookup(++lookupCount, activeField, LOOKUP_SAVE, null), place.getDescription(), place.getPlace_id());
            return;
        }
        askPlaceName(null, place.getDescription(), place.getLoc_lat(), place.getLoc_lng());
    }

    @Override
    public void onAddressSelected(SavedPlace place) {
        hideKeyboard();
        // A saved place without coordinates is looked up by its address alone.
        if (place.getLat() == null || place.getLong() == null) {
            lookup(new Lookup(++lookupCount, activeField, LOOKUP_PICK, null), place.getAddress(), null);
            return;
        }
        setRegionFromDescription(activeField, place.getAddress());
        setPoint(activeField, place.getAddress(), place.getLat(), place.getLong());
        moveCamera(place.getLat(), place.getLong(), true);
        onPointPicked();
    }

    @Override
    public void onAddressEdit(SavedPlace place) {
        // Missing coordinates are passed as 0; for an existing place only the name changes, so
        // they are not stored.
        askPlaceName(place, place.getAddress(), place.getLat() != null ? place.getLat() : 0D,
                place.getLong() != null ? place.getLong() : 0D);
    }

    /** Saves the point of the active field, once it has one. */
    private void onAddPlaceClicked() {
        // Saving needs a chosen point; otherwise a hint toast names the field and the field takes
        // focus.
        if (!isSet(activeField)) {
            Toast.makeText(this, SOURCE.equals(activeField) ? R.string.search_pickup_hint : R.string.search_destination_hint,
                    Toast.LENGTH_SHORT).show();
            fieldView(activeField).requestFocus();
            return;
        }
        askPlaceName(null, SOURCE.equals(activeField) ? sourceAddress : destAddress, pointLat(activeField), pointLng(activeField));
    }

    /**
     * Asks for a place's name and saves it: a new place when existing is null, otherwise a rename.
     * Places are kept per phone number, as PlaceRepository keys them.
     */
    private void askPlaceName(SavedPlace existing, String address, double lat, double lng) {
        InputDialog dialog = new InputDialog(this);
        // Proposes the existing name, or else the address's first comma-separated part, e.g.
        // "Street 1" from "Street 1, District 3".
        dialog.setInputText(existing != null && !TextUtils.isEmpty(existing.getName())
                ? existing.getName() : address.split(",")[0].trim());
        dialog.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onConfirm(String text) {
                PlaceRepository repository = PlaceRepository.getInstance(ChooseLocationActivity.this);
                if (existing != null) {
                    existing.setName(text);
                    repository.savePlace(existing);
                } else {
                    // New places are stored with the last saved phone number, or an empty string
                    // when none is stored.
                    String phone = PreferenceStore.instance.getString(ChooseLocationActivity.this, "lastSavedPhoneNumber", "");
                    repository.savePlace(new SavedPlace(text, address, phone, lat, lng));
                }
                Toast.makeText(ChooseLocationActivity.this, R.string.choose_location_place_saved, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    private void loadSavedPlaces() {
        // Each emission of placesStream replaces the whole saved list.
        disposables.add(PlaceRepository.getInstance(this).placesStream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    savedPlaces.clear();
                    savedPlaces.addAll(list);
                    savedPlacesAdapter.notifyDataSetChanged();
                }, Timber::e));
    }

    private void onConfirmClicked() {
        // Without a named point (its lookup has not answered, or the field holds typed text), the
        // point under the pin is taken with the pinned-place label.
        if (!isSet(activeField) && googleMap != null) {
            LatLng target = googleMap.getCameraPosition().target;
            setPoint(activeField, getString(R.string.choose_location_pinned), target.latitude, target.longitude);
        }
        // The field is still unset only when the map is not ready; confirming then does nothing.
        if (!isSet(activeField)) {
            return;
        }
        // In single-point mode the point and the region go back to the caller instead of a
        // booking.
        if (pinType != null) {
            Intent data = new Intent();
            data.putExtra("address", SOURCE.equals(activeField) ? sourceAddress : destAddress);
            data.putExtra("lat", pointLat(activeField));
            data.putExtra("lng", pointLng(activeField));
            data.putExtra("stateName", stateName);
            data.putExtra("countryName", countryName);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // When booking, confirming acts like a pick: it opens the booking or focuses the missing
        // field.
        onPointPicked();
    }

    /** When booking: with both points chosen the booking opens, otherwise the missing one is next. */
    private void onPointPicked() {
        if (pinType != null) {
            return;
        }
        if (sourceSet && destSet) {
            openBooking();
        } else {
            // Focus moves to the missing field, and its focus listener makes it the active one.
            fieldView(sourceSet ? DESTINATION : SOURCE).requestFocus();
        }
    }

    private void openBooking() {
        Intent intent = new Intent(this, MainActivity.class);
        String inputDirection = getIntent().getStringExtra("input_direction");
        // input_direction is passed on, with destination as the default when the caller sent none.
        intent.putExtra("input_direction", inputDirection != null ? inputDirection : DESTINATION);
        if (getIntent().hasExtra("cartype")) {
            intent.putExtra("cartype", getIntent().getStringExtra("cartype"));
        }
        intent.putExtra("reserver", getIntent().getBooleanExtra("reserver", false));
        // The extra keys are used exactly as they stand; changing one here means changing the code
        // that reads it too.
        intent.putExtra("souceaddress", sourceAddress);
        intent.putExtra("sourcelat", sourceLat);
        intent.putExtra("sourcelng", sourceLng);
        intent.putExtra("desaddress", destAddress);
        intent.putExtra("deslat", destLat);
        intent.putExtra("deslng", destLng);
        intent.putExtra("stateName", stateName);
        intent.putExtra("countryName", countryName);
        startActivity(intent);
        // Finishing this screen means that going back from MainActivity does not return here.
        finish();
    }

    private void hideKeyboard() {
        View focused = getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused != null && manager != null) {
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    private static String nonNull(String value) {
        // Bundle strings may be missing; this keeps stateName and countryName non-null.
        return value == null ? "" : value;
    }
}
