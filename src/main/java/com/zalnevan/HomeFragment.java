/*
 * Drives the passenger home screen: onStart asks for location permission, onResume takes the last
 * known device location once and hands it to PassengerUtils for reverse geocoding, and
 * updateLocation stores the resolved address, state and country. Those stored values travel in a
 * bundle to ChooseLocationActivity when a ride button, the destination card or a suggestion starts
 * a booking. Other buttons open their own screens with the profile JSON taken from the arguments.
 * loadBanners fetches suggestions for the stored state, parses them off the main thread and
 * refills the list that the grid adapter shares. onCreateView keeps its first inflated view, so
 * later view re-creations reuse the same widgets and state.
 */
package com.zalnevan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.adapters.FeaturesPagerAdapter;
import app.adapters.SuggestionAdapter;

import com.App;
import com.general.files.GeneralFunctions;
import com.general.files.GridSpacingItemDecoration;
import com.general.files.LocationStore;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.goviet.passenger.R;
import com.gv.user.ChooseLocationActivity;
import com.gv.user.DeliveryActivity;
import com.gv.user.InviteFriendsActivity;
import com.gv.user.MuaVeMayBayActivity;
import com.gv.user.PromoHistoryActivity;
import com.gv.user.SearchActivity;
import com.gv.user.ThuexeActivity;
import com.gv.user.TowTruckSelectVehicleActivity;
import com.model.response.SuggestionData;
import com.ui.CustomSwipeToFresh;
import com.ui.widgets.ButtonIcon;

import androidx.activity.result.contract.ActivityResultContracts;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.observers.DisposableObserver;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.schedulers.Schedulers;

import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;

/**
 * Home screen: opens ride and service flows, resolves the device location once, and shows a
 * two-column grid of suggestions loaded from the banner endpoint. It passes itself as the geocode
 * callback and gets the result back in updateLocation.
 */
public class HomeFragment extends BaseSupportFragment implements LocationStore, View.OnClickListener, SuggestionAdapter.SuggestionActionListener {
    /**
     * Created in onCreateView; onStart, onResume and the permission dialog all use it, which
     * relies on onCreateView having run before them.
     */
    public GeneralFunctions utils;
    /**
     * Set by newInstance and restored from the fragment arguments in onCreateView.
     */
    String userProfileJson = "";
    double latitude;
    double longitude;
    /**
     * Null until the first updateLocation call; onResume only asks for a location while it is
     * still null, so once an address is resolved later resumes do not fetch it again.
     */
    String directionText;
    /**
     * This field and the three below it are filled only by an "initloc" result in updateLocation
     * and stay null before that; stateName is also the argument of the banner request.
     */
    private String tempDestGeoCode;
    private String countryName;
    private String stateName;
    private String currentGeoCodeObject;
    CustomSwipeToFresh swipeRefresh;
    ButtonIcon rentCarButton;
    ButtonIcon ticketButton;
    LinearLayout gocarLayout;
    TextView pointsText;
    ProgressBar loadingBar;
    TextView noSuggestionText;

    LinearLayout pointHolder;
    CardView destinationCard;
    /**
     * The same list instance the SuggestionAdapter holds, so loadBanners changes the grid by
     * clearing and refilling this list rather than replacing it.
     */
    List<SuggestionData> suggestions;
    ViewPager2 mainActionPager;
    FeaturesPagerAdapter mainActionAdapter;
    private View rootView;
    RecyclerView suggestionsList;
    SuggestionAdapter suggestionAdapter;
    /**
     * Registered in a field initializer so registration happens before the fragment starts, as the
     * Activity Result API requires; results arrive in handlePermissionResult.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::handlePermissionResult);
    /**
     * Order matters to handlePermissionResult: coarse is last, so its result is what the flag ends
     * up holding there.
     */
    private final String[] locationPermissions
            = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};


    /**
     * Every launch of ChooseLocationActivity goes through here. The bundle carries the last
     * resolved location. Before updateLocation has run, the strings are null and the
     * coordinates are 0.0.
     */
    private void startChooseLocation(String inputDirection, String cartype,
                                     Boolean reservation, String eventName) {
        // This static flag is reset to false before every launch, whichever button led here.
        SearchActivity.addressPicked = false;
        // A null event name, as passed by the destination card and by suggestions, skips analytics
        // logging.
        if (eventName != null) {
            App.getInstance().getAnalytics().logEvent(eventName, new Bundle());
        }
        Intent intent = new Intent(getActivity(), ChooseLocationActivity.class);
        intent.putExtra("cartype", cartype);
        if (inputDirection != null) {
            intent.putExtra("input_direction", inputDirection);
        }
        // Null leaves "reserver" out of the intent; the reserve-car button passes true, and
        // suggestions pass whatever the adapter supplies.
        if (reservation != null) {
            intent.putExtra("reserver", reservation);
        }
        Bundle bn = new Bundle();
        bn.putString("input_direction_text", directionText);
        bn.putDouble("input_direction_lat", latitude);
        bn.putDouble("input_direction_lon", longitude);
        bn.putString("input_direction_temp_dest_geo_code", tempDestGeoCode);
        bn.putString("input_direction_country_name", countryName);
        bn.putString("input_direction_state_name", stateName);
        bn.putString("input_direction_current_geo_code_object", currentGeoCodeObject);
        intent.putExtra("bundle_direct_from_main", bn);

        startActivity(intent);
    }

    /**
     * Negative action of the permission dialog: finishes the host activity, so refusing location
     * closes the screen.
     */
    private void exitActivity(DialogInterface dialog, int i) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    /**
     * Positive action: sends the user to the app's system settings instead of relaunching the
     * request; if permission is still missing, the next onStart asks again.
     */
    private void retryPermissionRequest(DialogInterface dialog, int i) {
        dialog.dismiss();
        utils.openAppSettings();
    }

    private void handlePermissionResult(Map<String, Boolean> result) {
        boolean allPermissionClear = true;
        // Each pass overwrites the flag, so the last permission in the list decides.
        for (String perm : locationPermissions) {
            allPermissionClear = result.get(perm) != null && Boolean.TRUE.equals(result.get(perm));
        }
        // The dialog is not cancelable, so the user has to pick one of its two buttons.
        if (!allPermissionClear) {
            new MaterialAlertDialogBuilder(requireActivity())
                    .setMessage("Ứng dụng cần truy cập thông tin vị trí của thiết bị để đặt / gọi xe.\nVui lòng cho phép ứng dụng lấy thông tin vị trí để ứng dụng có thể hoạt động ổn định!")
                    .setNegativeButton(utils.getLabel("Hủy", "LBL_CANCEL_TXT"), this::exitActivity)
                    .setPositiveButton(utils.getLabel("Đồng ý", "LBL_BTN_OK_TXT"), this::retryPermissionRequest)
                    .setCancelable(false).show();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        // With GPS off, or with neither permission granted, no location is requested and no
        // progress is shown.
        if (utils.isGpsEnabled(false)) {
            if (directionText == null) {
                Context context = requireContext();
                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
                // Either permission is enough to ask for the last location; when neither is
                // granted, the request launched from onStart covers that case.
                if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                        == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                        == PackageManager.PERMISSION_GRANTED) {
                    // Hidden again in updateLocation, or at once when there is no fix.
                    showProgress(true, getString(R.string.retrieving_your_location));
                    // Tying the listener to the activity means Play Services removes it when that
                    // activity stops.
                    fusedLocationProviderClient.getLastLocation()
                            .addOnSuccessListener(requireActivity(), this::onLocationReceived);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks for the location permission on every start while neither is granted.
        if (!utils.hasLocationPermission(false)) {
            permissionLauncher.launch(locationPermissions);
        }

    }

    /**
     * getLastLocation can deliver null when no fix is cached; then nothing is geocoded. The
     * "initloc" tag is how updateLocation recognises this request.
     */
    private void onLocationReceived(@Nullable Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            PassengerUtils.updateLocationFromGeocode(requireContext(), disposables, null, null,
                    null, latitude, longitude, "initloc",
                    null, this, true, true);
        } else {
            showProgress(false, null);
        }
    }

    @Override
    public void updateLocation(String locationText, double lat, double lng,
                  String geoCode, String stateName, String countryName, String purpose, Object object) {
        // directionText is taken from every result, but the geo fields and the banner reload are
        // set only for the "initloc" purpose, compared ignoring case.
        this.directionText = locationText;
        if ("initloc".equalsIgnoreCase(purpose)) {
            // Whitespace is collapsed once, and the same string is stored as both the temporary
            // destination code and the current geocode object that startChooseLocation forwards.
            this.tempDestGeoCode = PassengerUtils.collapseWhitespace(geoCode);
            this.countryName = countryName;
            this.stateName = stateName;
            this.currentGeoCodeObject = this.tempDestGeoCode;
            // Reloads suggestions now that stateName is known; on a first start, the load from
            // onCreateView went out with stateName still null.
            loadBanners();
        }
        // Runs for every purpose and closes the progress opened in onResume.
        showProgress(false, getString(R.string.retrieving_your_location));
    }

    private void loadBanners() {
        // The request runs on the IO scheduler, JSON parsing on the computation scheduler and view
        // updates on the main thread; the subscription is added to the shared disposables
        // container.
        disposables.add(apiService.getBanners(stateName)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, List<SuggestionData>>() {
                    @Override
                    public List<SuggestionData> apply(String response) {
                        List<SuggestionData> dataList = new ArrayList<>();
                        // An empty body or a false status gives an empty list rather than an
                        // error, so onNext shows the no-suggestion text.
                        if (response == null || response.equals("") || !GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response)) {
                            return dataList;
                        }

                        // The suggestion array sits under the message key; a missing or empty
                        // array also yields an empty list.
                        JSONArray dataArray = utils.getJsonArray(AppConstants.MESSAGE_KEY, response);
                        if (dataArray == null || dataArray.length() <= 0) {
                            return dataList;
                        }

                        for (int i = 0; i < dataArray.length(); i++) {
                            // Each element becomes one SuggestionData with five string fields read
                            // by key; for example, a three-element array gives three grid cells in
                            // server order.
                            JSONObject jsonObject = utils.getJsonObject(dataArray, i);
                            SuggestionData data = new SuggestionData();
                            data.setVImage(GeneralFunctions.getJsonValue("vImage", jsonObject.toString()));
                            data.setVTitle(GeneralFunctions.getJsonValue("vTitle", jsonObject.toString()));
                            data.setTDescription(GeneralFunctions.getJsonValue("tDescription", jsonObject.toString()));
                            data.setVUrl(GeneralFunctions.getJsonValue("vUrl", jsonObject.toString()));
                            data.setVActionText(GeneralFunctions.getJsonValue("vActionText", jsonObject.toString()));

                            dataList.add(data);
                        }

                        return dataList;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<SuggestionData>>() {

                    @Override
                    public void onNext(List<SuggestionData> sdataList) {
                        // Both loading indicators stop first, whether this was the first load or a
                        // swipe refresh.
                        swipeRefresh.setRefreshing(false);
                        loadingBar.setVisibility(View.GONE);
                        // Cleared before the check, so an empty result leaves no old items behind;
                        // in that case the grid is hidden rather than notified.
                        suggestions.clear();
                        if (sdataList != null && sdataList.size() > 0) {
                            noSuggestionText.setVisibility(View.GONE);
                            suggestions.addAll(sdataList);
                            suggestionAdapter.notifyDataSetChanged();
                            suggestionsList.setVisibility(View.VISIBLE);
                            return;
                        }
                        showNoSuggestion();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request leaves suggestions as they were but hides the grid
                        // behind the no-suggestion text.
                        swipeRefresh.setRefreshing(false);
                        loadingBar.setVisibility(View.GONE);
                        showNoSuggestion();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * The public no-argument constructor lets the system re-create the fragment; the profile then
     * comes back from the arguments in onCreateView.
     */
    public HomeFragment() {
    }

    /**
     * The profile JSON is kept in a field and also in the fragment arguments.
     */
    public static HomeFragment newInstance(String str) {
        HomeFragment mainFragmentContent = new HomeFragment();
        mainFragmentContent.userProfileJson = str;
        Bundle args = new Bundle();
        args.putString("userProfileJson", str);
        mainFragmentContent.setArguments(args);
        return mainFragmentContent;
    }

    private void bindDestinationCard() {
        destinationCard = rootView.findViewById(R.id.card_destination);
        destinationCard.setOnClickListener(this);
    }

    private static void configureTab(TabLayout.Tab tab, int position) {

    }

    /**
     * Runs on every view creation, even when onCreateView returns the cached rootView, so the
     * pager gets a fresh adapter each time.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainActionAdapter = new FeaturesPagerAdapter(this);
        // This fragment is the adapter's click listener, so onClick handles whatever views the
        // adapter connects to it.
        mainActionAdapter.setClickListener(this);

        mainActionPager = rootView.findViewById(R.id.main_action_pager);
        mainActionPager.setAdapter(mainActionAdapter);
        TabLayout tabLayout = view.findViewById(R.id.main_action_tab_layout);

        // The mediator creates one tab per pager page and keeps tab selection and page selection
        // in step.
        new TabLayoutMediator(tabLayout, mainActionPager, HomeFragment::configureTab).attach();
    }

    /**
     * Used both for empty results and for errors.
     */
    private void showNoSuggestion() {
        suggestionsList.setVisibility(View.GONE);
        noSuggestionText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        // The rent-car branch starts its screen and returns before any of the remaining checks.
        if (id == R.id.button_rent_car) {
            intent = new Intent(getContext(), ThuexeActivity.class);
            startActivity(intent);
            return;
        }
        if (id == R.id.button_car) {
            startChooseLocation(null, "gocar",
                    null, "passenger_request_car_pressed");
        } else if (id == R.id.button_bike) {
            startChooseLocation(null, "gobike",
                    null, "passenger_request_bike_pressed");
        } else if (id == R.id.button_airplane) {
            // Each target gets the profile JSON under the key spelled as in its own branch; the
            // spelling differs between screens.
            intent = new Intent(getContext(), MuaVeMayBayActivity.class);
            intent.putExtra("userProfileJson", this.userProfileJson);
            startActivity(intent);
        } else if (id == R.id.button_delivery) {
            // Delivery logs its event directly and skips ChooseLocationActivity; the profile goes
            // under USER_PROFILE_JSON.
            Bundle bn = new Bundle();
            App.getInstance().getAnalytics().logEvent("passenger_request_delivery_pressed", bn);

            Intent intent2 = new Intent(getContext(), DeliveryActivity.class);
            intent2.putExtra("USER_PROFILE_JSON", this.userProfileJson);
            startActivity(intent2);
        } else if (id == R.id.button_taxi) {
            startChooseLocation(null, "gotaxi",
                    null, "passenger_request_taxi_pressed");
        } else if (id == R.id.button_truck) {
            // The truck asks first which of the user's vehicles it is for; that screen goes on to
            // the booking map with the truck's cartype and reservation.
            App.getInstance().getAnalytics().logEvent("passenger_request_truck_pressed", new Bundle());
            intent = new Intent(getContext(), TowTruckSelectVehicleActivity.class);
            intent.putExtra("USER_PROFILE_JSON", this.userProfileJson);
            intent.putExtra("cartype", "gotruck");
            intent.putExtra("reserver", true);
            startActivity(intent);
        } else if (id == R.id.button_reserve_car) {
            // Same cartype as the car button, but reservation true adds the "reserver" extra.
            startChooseLocation(null, "gocar",
                    true, "passenger_request_pre_order_pressed");
        } else if (id == R.id.button_electric_car) {
            startChooseLocation(null, "goelectric",
                    null, "passenger_request_electric_car_pressed");
        } else if (id == R.id.button_invite_friend) {
            intent = new Intent(getContext(), InviteFriendsActivity.class);
            intent.putExtra("UserProfileJson", this.userProfileJson);
            startActivity(intent);
        } else if (id == R.id.card_destination) {
            // The destination card is the only path that sets input_direction, and it logs no
            // event.
            startChooseLocation("destination", "gocar", null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Arguments take priority over the field, falling back to the field's value when the key
        // is missing; this runs even when the cached view is returned.
        if (getArguments() != null) userProfileJson = getArguments().getString("userProfileJson", userProfileJson);
        // A view kept from an earlier call is returned unchanged, so the widget lookups, adapters
        // and first banner load below happen only once per fragment instance.
        if (rootView != null) return rootView;
        rootView = layoutInflater.inflate(R.layout.fragment_content, viewGroup, false);
        bindDestinationCard();
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        rentCarButton = rootView.findViewById(R.id.button_rent_car);
        ticketButton = rootView.findViewById(R.id.button_ticket);
        gocarLayout = rootView.findViewById(R.id.rl_gocar2);
        pointsText = rootView.findViewById(R.id.tv_points);
        suggestionsList = rootView.findViewById(R.id.rvSuggestions);
        loadingBar = rootView.findViewById(R.id.loadingSuggestion);
        noSuggestionText = rootView.findViewById(R.id.noSuggestion);
        pointHolder = rootView.findViewById(R.id.pointHolder);
        suggestions = new ArrayList<>();
        suggestionAdapter = new SuggestionAdapter(getActivity(), userProfileJson, suggestions, this);
        // Two columns; the spacing decoration below is built with the same column count and a 16dp
        // gap.
        suggestionsList.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        suggestionsList.setAdapter(suggestionAdapter);
        suggestionsList.addItemDecoration(new GridSpacingItemDecoration(2,
                getResources().getDimensionPixelSize(R.dimen.spacing_16dp), false));
        // Leaves scrolling to an enclosing scroll container rather than the grid itself.
        suggestionsList.setNestedScrollingEnabled(false);
        gocarLayout.setOnClickListener(this);
        utils = new GeneralFunctions(getActivity());
        // The points label shows the promotion wallet value from the profile JSON, formatted by
        // convertNumber.
        pointsText.setText(utils.convertNumber(GeneralFunctions.getJsonValue("user_available_fPromotion_wallet", this.userProfileJson)));
        // This first load goes out before any location is resolved, with whatever stateName holds
        // at that moment.
        loadBanners();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh reuses the last stored stateName.
                loadBanners();
            }
        });

        pointHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PromoHistoryActivity.class);
                intent.putExtra("USER_PROFILE_JSON", userProfileJson);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onSuggestionAction(String cartype, Boolean reservation) {
        // Suggestion actions open the location picker with the cartype and reservation the adapter
        // supplies, with no direction and no analytics event.
        startChooseLocation(null, cartype, reservation,
                null);
    }
}
