/*
 * Runs a delivery order screen. The user sets a sender and up to maxReceivers receivers, the route
 * through them is fetched and summed, a fare is estimated from those totals, and a request is then
 * offered to nearby drivers until one accepts or a timer runs out. Input edits arrive as EventBus
 * events and pass through onReceiverInputChanged into loadRoute, whose totals feed estimateFare.
 * The request button runs a three-second cancellable countdown, then loadAvailableDrivers, then
 * dispatchRequest, which picks a sending strategy from the profile's DRIVER_REQUEST_METHOD. Driver
 * answers come back through the push receivers into handleDriverResponse, and on acceptance the
 * profile is reloaded and the assigned driver is shown. Fields such as firstDriverId, driverIndex,
 * couponCode, totalFare, the shared requestTimer and the two request loops are shared across these
 * steps, and resetRequestState stops the timer and both loops on the failure, cancel, accept and
 * destroy paths.
 */
package com.gv.user;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.App;
import com.bumptech.glide.Glide;
import com.event.DeliveryInfoInputChangedEvent;
import com.zalnevan.FindingDeliverFragment;
import com.zalnevan.InputDeliveryInformationFragment;
import com.general.files.ActivityNavigator;
import com.general.files.FcmBroadCaseReceiver;
import com.general.files.GcmBroadCastReceiver;
import com.general.files.GeneralFunctions;
import com.general.files.LocationStore;
import com.general.files.LocationUpdateTask;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.goviet.passenger.R;
import com.model.DeliveryInfoInput;
import com.model.DeliveryPlaceInfo;
import com.model.GVRouteItem;
import com.model.LocationInput;
import com.model.response.AvailableCabResponse;
import com.model.response.EstimateFareResponse;
import com.model.response.GVRouteResponse;
import com.model.response.PagingResponse;
import com.model.response.SendRequestToDriversResponse;
import com.ui.GenerateAlertBox;
import com.ui.LabeledTextInputLayout;
import com.ui.SelectableRoundedImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.adapters.InvoiceListAdapter;
import app.adapters.ReceiverListAdapter;
import app.util.passenger.AppConstants;
import app.util.passenger.JsonHelper;
import app.util.passenger.PassengerUtils;
import app.util.passenger.PreferenceStore;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import routing.RouteOptimizer;
import routing.RouteSolution;
import routing.SelectionMethod;

import sorting.ItemTouchCallback;

import io.reactivex.Observable;

import api.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

import dialogs.InputDialog;

import io.reactivex.functions.Function;

import io.reactivex.observers.DisposableObserver;

import tracking.SignupTracker;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DeliveryActivity extends BaseRideActivity implements LocationStore {
    /**
     * Id of the invoice profile attached to the request. "0" means none: showNoteDialog shows that
     * as an unchecked box, and confirmInvoiceInput writes "0" back when the box is cleared.
     */
    String invoiceId;
    /**
     * Created only for the Time and Distance request methods. resetRequestState stops it and nulls
     * it, so the next request builds a fresh loop.
     */
    SingleRequestLoop singleRequester;
    /**
     * Both route codes are sent with the fare estimate, and loadRoute resets both to empty before
     * fetching each new route.
     */
    String routeCodeA;
    String routeCodeB;
    /**
     * Coupon applied to the fare. loadRoute clears it, estimateFare replaces it with the server's
     * promoCode, and the promo list result sets it. It is sent with both the estimate and the
     * driver request.
     */
    String couponCode;
    /**
     * Summed route distance and duration as decimal strings, written by loadRoute. They are empty
     * until a route arrives, and while empty estimateFare returns without calling the server.
     */
    String totalDistance;
    String totalTime;
    /**
     * Filled from the first VehicleTypes entry of the driver list or from the fare estimate, then
     * sent with later estimates and driver requests.
     */
    String vehicleTypeId;
    /**
     * Wall-clock millis of the most recent driver request. It stays zero until a request is sent,
     * so the cancel and accept analytics leave out the elapsed time before then.
     */
    long requestStartTime;
    @BindView(R.id.senderInfo)
    TextView senderInfo;
    @BindView(R.id.senderLocation)
    TextView senderLocation;
    /**
     * Receivers in delivery order. onCreate seeds one empty placeholder, and removing the last
     * entry adds a new placeholder, so after onCreate the list is never empty. Entries without a
     * location keep hasAllReceiverLocations false.
     */
    List<DeliveryInfoInput> receivers;
    /**
     * Sender details, created from the profile phone in onCreate or by the first geocoded
     * location, and replaced whole when the sender is edited. Null until one of those runs.
     */
    DeliveryInfoInput senderInput;
    /**
     * Created only for the DistanceType2 request method. resetRequestState stops it and nulls it.
     */
    PairRequestLoop pairRequester;
    ReceiverListAdapter receiverAdapter;
    ItemTouchHelper itemTouchHelper;
    @BindView(R.id.delivery_sender)
    LinearLayout deliverySender;
    @BindView(R.id.rv_receivers)
    RecyclerView rvReceivers;
    @BindView(R.id.option_layout)
    ImageView optionLayout;
    @BindView(R.id.option_add_receiver)
    LinearLayout optionAddReceiver;
    @BindView(R.id.option_sort)
    LinearLayout optionSort;
    @BindView(R.id.btn_request)
    MaterialButton btnRequest;
    @BindView(R.id.cb_pay_option)
    CheckBox cbPayOption;
    @BindView(R.id.button_promotion)
    LinearLayout buttonPromotion;
    @BindView(R.id.options_holder)
    LinearLayout optionsHolder;
    @BindView(R.id.cb_company_trip)
    CheckBox cbCompanyTrip;
    @BindView(R.id.total_pay_layout)
    LinearLayout fareHolder;
    @BindView(R.id.fare_process)
    ProgressBar fareProcess;
    @BindView(R.id.optimize_route_holder)
    CardView optimizeRouteHolder;
    @BindView(R.id.optimize_route_text)
    TextView optimizeRouteText;
    @BindView(R.id.optimize_route_image)
    ImageView optimizeRouteImage;
    @BindView(R.id.optimize_route_progress)
    ProgressBar optimizeRouteProgress;
    @BindView(R.id.optimize_route)
    LinearLayout optimizeRoute;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.new_price)
    TextView newPrice;
    @BindView(R.id.old_price)
    TextView oldPrice;
    @BindView(R.id.order_holder)
    LinearLayout orderHolder;
    private FusedLocationProviderClient locationClient;
    private InputDeliveryInformationFragment inputFragment;
    /**
     * Holds either the three-second pre-request countdown or the request timeout set by
     * startCabRequest. Cancelling it stops whichever of the two is running.
     */
    private CountDownTimer requestTimer;
    /**
     * Drives the 15-second countdown on the busy-drivers dialog. A new busy message cancels it and
     * replaces it.
     */
    private CountDownTimer busyTimer;
    /**
     * Drag callback for the receiver list. Dragging stays off until the sort option turns it on,
     * and resetDeliveryState turns it off again.
     */
    private ItemTouchCallback sortHelper;
    private InvoiceListAdapter invoiceAdapter;
    /**
     * This view and the invoice views below are rebound to the views of the newest note dialog
     * each time showNoteDialog runs, and they are null before the first one.
     */
    private RecyclerView invoiceList;
    private ProgressBar invoiceProgress;
    private LinearLayout invoiceListHolder;
    /**
     * Invoice entries shared with invoiceAdapter. loadInvoiceInfos clears and refills this same
     * list, so the adapter keeps its reference.
     */
    private ArrayList<HashMap<String, String>> invoiceItems;
    private TextView noInvoiceText;
    private LinearLayoutCompat addInvoiceLayout;
    private TableRow invoiceEmptyRow;
    /**
     * True while a promotion dialog is open, so estimates that arrive in the meantime don't stack
     * more dialogs.
     */
    private boolean dialogShown = false;
    private final boolean promoEnabled = false;
    /**
     * One launcher serves both the promo list and the invoice editor. onPromoResult tells them
     * apart by result code.
     */
    private ActivityResultLauncher<Intent> invoiceLauncher;
    /**
     * True while the pre-request countdown ticks, so a tap on the request button cancels the
     * countdown instead of starting one.
     */
    private boolean isCountingDown = false;
    String userProfileJson = "";
    /**
     * Once the receiver count reaches this value, updateOptionsVisibility hides the add-receiver
     * option.
     */
    int maxReceivers;
    /**
     * Note sent with the driver request, set when the note dialog is confirmed.
     */
    String invoiceNote;
    /**
     * Code typed into the company-trip input dialog. It is sent only while isCompanyTrip is true,
     * and an empty string is sent otherwise.
     */
    public String companyTripCode;
    /**
     * Fare before discount, taken from the estimate. It is empty when no discount applies.
     */
    String oldFare;
    /**
     * Built on the first disallowed location and then reused, so it keeps the message from that
     * first response.
     */
    private AlertDialog invalidCountryDialog;
    /**
     * Set from the server's stateAllow for the sender location. While false, every editor entry
     * point returns without opening.
     */
    private boolean isEditable;
    /**
     * Fare from the latest estimate, sent with each driver request.
     */
    String totalFare;
    /**
     * Mirrors the company-trip checkbox and is persisted under KEY_COMPANY_TRIP as "yes" or "no".
     */
    public boolean isCompanyTrip;
    /**
     * Set when a request ends with no driver. While set, onResume leaves the try-again button as
     * it is instead of resetting it and re-estimating.
     */
    private boolean noDriversFound;
    /**
     * True from sending a request until it is accepted, cancelled or exhausted. While true, a back
     * press asks for confirmation instead of leaving the screen.
     */
    private boolean isRequesting;
    /**
     * Strategy read from the profile in dispatchRequest: Time or Distance use the single loop,
     * DistanceType2 uses the pair loop, and anything else sends to all drivers at once.
     */
    String driverRequestMethod;
    /**
     * The msgCode returned by the first successful send. It is sent with every later send and with
     * the cancel call, and stays empty until a send succeeds.
     */
    String firstDriverId;
    /**
     * Count of successful sends in the current request. Once it is above zero,
     * sendRequestToDrivers narrows comma lists for the non-pair methods.
     */
    int driverIndex;
    /**
     * Push receivers built in onCreate, registered on every resume and unregistered in onDestroy.
     */
    GcmBroadCastReceiver gcmReceiver;
    FcmBroadCaseReceiver fcmReceiver;
    /**
     * Created only when isPubnubEnabled allows it, and stopped in onDestroy.
     */
    LocationUpdateTask locationUpdateTask;

    /**
     * Defaults: no invoice ("0"), at most five receivers, and the All request method until
     * dispatchRequest reads the profile.
     */
    public DeliveryActivity() {
        isCountingDown = false;
        userProfileJson = "";
        receivers = new ArrayList<>();
        invoiceNote = "";
        invoiceId = "0";
        routeCodeA = "";
        routeCodeB = "";
        couponCode = "";
        totalDistance = "";
        totalTime = "";
        vehicleTypeId = "";
        totalFare = "";
        oldFare = "";
        companyTripCode = "";
        isCompanyTrip = false;
        firstDriverId = "";
        driverIndex = 0;
        maxReceivers = 5;
        noDriversFound = false;
        driverRequestMethod = "All";
        isRequesting = false;
        isEditable = true;
    }

    /**
     * Cancelling the note dialog hides the keyboard. confirmInvoiceInput calls cancel as well, so
     * this also runs on confirm.
     */
    private void onInputDialogCancel(DialogInterface dialogInterface) {
        PassengerUtils.hideSoftInput(DeliveryActivity.this);
    }

    /**
     * Fetches drivers near the sender's location. When eq is true, as called from onResume, the
     * call still runs and its map step can still update vehicleTypeId, but the observer ignores
     * its start, result and error. When eq is false, a non-empty result starts a request. With no
     * sender location, empty strings are sent for the coordinates, address, state and country.
     */
    private void loadAvailableDrivers(boolean eq) {
        this.disposables.add(this.apiService.getListShip(this.generalFunctions.getMemberId(),
                senderInput != null && senderInput.getLocationInput() != null ? String.valueOf(senderInput.getLocationInput().getLatitude()) : "",
                senderInput != null && senderInput.getLocationInput() != null ? String.valueOf(senderInput.getLocationInput().getLongitude()) : "",
                senderInput != null && senderInput.getLocationInput() != null ? senderInput.getLocationInput().getAddress() : "",
                "Deliver",
                senderInput != null && senderInput.getLocationInput() != null ? senderInput.getLocationInput().getStateName() : "",
                senderInput != null && senderInput.getLocationInput() != null ? senderInput.getLocationInput().getCountryName() : "",
                "goship").subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, ArrayList<String>>() {
            // Runs on the computation thread. It collects the non-empty iDriverId values of
            // AvailableCabList in server order; a null or empty body gives an empty list, which
            // onNext reports as no drivers. The first VehicleTypes entry, if any, sets
            // vehicleTypeId for the later estimate and request.
            @Override
            public ArrayList<String> apply(String u) {
                ArrayList<String> drivers = new ArrayList<>();
                if (u != null && !u.equals("")) {
                    JSONArray jsonArray = DeliveryActivity.this.generalFunctions.getJsonArray("AvailableCabList", u);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String driverId = GeneralFunctions.getJsonValue("iDriverId", DeliveryActivity.this.generalFunctions.getJsonObject(jsonArray, i).toString());
                        if (!TextUtils.isEmpty(driverId)) {
                            drivers.add(driverId);
                        }
                    }
                    JSONArray vehicles = DeliveryActivity.this.generalFunctions.getJsonArray("VehicleTypes", u);
                    if (vehicles != null && vehicles.length() > 0) {
                        JSONObject onlyVehicle = DeliveryActivity.this.generalFunctions.getJsonObject(vehicles, 0);
                        DeliveryActivity.this.vehicleTypeId = GeneralFunctions.getJsonValue("iVehicleTypeId", onlyVehicle.toString());
                    }
                }
                return drivers;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ArrayList<String>>() {
            // On a real request, the order area shows the fare spinner while drivers load.
            @Override
            protected void onStart() {
                super.onStart();
                if (eq) {
                    return;
                }
                DeliveryActivity.this.setFareLoading(false, true);
            }

            @Override
            public void onNext(ArrayList<String> drivers) {
                if (eq) {
                    return;
                }
                DeliveryActivity.this.setFareLoading(false, false);
                // Example: ["7", "9"] locks the screen, keeps it awake, dispatches to both ids and
                // opens the finding dialog. An empty list unlocks the screen and shows the
                // no-drivers message instead.
                if (drivers.size() > 0) {
                    DeliveryActivity.this.setRequestingUi(true);
                    // Kept on while waiting. The request-timeout finish and a successful profile
                    // reload after acceptance clear it.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    DeliveryActivity.this.dispatchRequest(drivers);
                    // Centered on the sender's coordinates. Its cancel first stops requestTimer,
                    // so a running timeout cannot fire onRequestNoDrivers, and then asks the
                    // server to cancel.
                    FindingDeliverFragment fragment =
                            FindingDeliverFragment.newInstance(senderInput.getLocationInput().getLatitude(),
                                    senderInput.getLocationInput().getLongitude());
                    fragment.setCancelListener(new FindingDeliverFragment.CancelListener() {
                        @Override
                        public void onCancel() {
                            if (requestTimer != null) {
                                requestTimer.cancel();
                            }
                            cancelCabRequest();
                        }
                    });

                    // Cannot be dismissed by the user, so it stays until its cancel button is
                    // pressed or onRequestNoDrivers finds it by the "finding_driver_fragment" tag.
                    fragment.setCancelable(false);
                    fragment.show(getSupportFragmentManager(), "finding_driver_fragment");
                } else {
                    DeliveryActivity.this.setRequestingUi(false);
                    generalFunctions.showMessage("", DeliveryActivity.this.getString(R.string.message_error_no_drivers));
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!eq) {
                    setRequestingUi(false);
                    generalFunctions.showError();
                }
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Only one promotion dialog can be open at a time; the dismiss listener clears dialogShown. A
     * non-empty text replaces the default success or failure message.
     */
    private void showPromotionDialog(boolean promo, String text) {
        if (this.dialogShown) {
            return;
        }

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.title_notification);
        builder.setPositiveButton(R.string.text_ok, DeliveryActivity::dismissOkDialog);

        if (promo) {
            builder.setMessage(R.string.message_promo_deliver_success);
        } else {
            builder.setMessage(R.string.message_promo_failed);
        }

        if (text != null && !text.isEmpty()) {
            builder.setMessage(text);
        }
        builder.setOnDismissListener(DeliveryActivity.this::onInvoiceDialogDismissed);
        builder.show();
        this.dialogShown = true;
    }

    /**
     * Leaves sort mode after the receiver order changes: dragging stops, the save item is hidden,
     * the sort option and controls return, and the fare spinner shows while loadRoute builds
     * waypoints in the new order.
     */
    private void resetDeliveryState() {
        if (this.sortHelper != null)
            this.sortHelper.setDragEnabled(false);
        this.toolbar.getMenu().findItem(R.id.menu_save).setVisible(false);
        this.optionSort.setVisibility(View.VISIBLE);
        this.receiverAdapter.setShowChangeIndex(false);
        this.setRequestingUi(false);
        this.setFareLoading(false, true);
        this.loadRoute();
    }

    /**
     * A profile that carries tax info hides the no-invoice text. The check is skipped until a note
     * dialog has bound the view.
     */
    private void updateNoInvoiceVisibility() {
        if (this.noInvoiceText != null) {
            int a = PassengerUtils.getTaxInfo(this.userProfileJson) != null ? View.GONE : View.VISIBLE;
            this.noInvoiceText.setVisibility(a);
        }
    }

    /**
     * Runs when a driver accepts. isRequesting is cleared first, so a back press no longer asks to
     * cancel. Task complete listeners also fire when the task fails, so onFcmTokenResult runs
     * either way and receives a null token on failure.
     */
    private void registerFcmToken() {
        this.isRequesting = false;
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(DeliveryActivity.this::onFcmTokenResult).addOnFailureListener(Throwable::printStackTrace);
    }

    private void registerReceivers() {
        // Every resume registers them, and a receiver registered twice gets each push twice.
        this.unregisterReceivers();
        android.content.IntentFilter filter = new android.content.IntentFilter();
        filter.addAction(AppConstants.ACTION_GCM_MESSAGE);
        // RECEIVER_NOT_EXPORTED limits both receivers to broadcasts sent from this app.
        androidx.core.content.ContextCompat.registerReceiver(this, this.gcmReceiver, filter,
                androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        android.content.IntentFilter filter2 = new android.content.IntentFilter();
        filter2.addAction(AppConstants.ACTION_FCM_MESSAGE);
        androidx.core.content.ContextCompat.registerReceiver(this,
                this.fcmReceiver, filter2,
                androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Joins the driver ids with commas, so ["7", "9", "12"] becomes "7,9,12", and the same joined
     * string is used as the summary. An empty profile value selects All. The list is sent whole
     * for All, one id every 20 s for Time and Distance, and two ids every 10 s for DistanceType2.
     */
    private void dispatchRequest(List<String> driverIds) {
        String requestMethod = GeneralFunctions.getJsonValue("DRIVER_REQUEST_METHOD", userProfileJson);
        driverRequestMethod = requestMethod.equals("") ? "All" : requestMethod;
        StringBuilder builder = new StringBuilder();
        StringBuilder routeBuilder = new StringBuilder();
        if (driverIds != null && driverIds.size() > 0) {
            for (int i = 0; i < driverIds.size(); i++) {
                if (!TextUtils.isEmpty(builder.toString())) {
                    builder.append(",");
                }
                if (!TextUtils.isEmpty(routeBuilder.toString())) {
                    routeBuilder.append(",");
                }
                builder.append(driverIds.get(i));
                routeBuilder.append(driverIds.get(i));
            }
        }
        // Clears the cursor left from any earlier request, so the first send goes out unnarrowed
        // and sets firstDriverId afresh.
        resetDriverCursor();
        switch (driverRequestMethod) {
            case "Time":
            case "Distance":
                startSingleRequests(driverIds, routeBuilder.toString());
                break;
            case "DistanceType2":
                startPairRequests(driverIds, routeBuilder.toString());
                break;
            case "All":
            default:
                startCabRequest(builder.toString(), routeBuilder.toString());
                break;
        }
    }

    private void resetDriverCursor() {
        firstDriverId = "";
        driverIndex = 0;
    }

    private void sendRequestToDrivers(String selectedDriverId, String summary) {
        // Once a request has succeeded (firstDriverId set, driverIndex > 0), a comma list is
        // narrowed to its entry at driverIndex, except for the pair method, whose lists are sent
        // whole. Example: "7,9,12" with driverIndex 1 sends only
        // "9". A single id splits into one entry and stays as it is. An index past the end leaves
        // the whole list.
        if (!TextUtils.isEmpty(firstDriverId) && driverIndex > 0 && !"DistanceType2".equals(driverRequestMethod)) {
            String[] driverIds = selectedDriverId.split(",");
            if (driverIds.length > 0 && driverIndex < driverIds.length) {
                selectedDriverId = driverIds[driverIndex];
            }
        }
        // Member id followed by the epoch seconds, so member "42" at second 1000 gives "421000".
        Long tsLong = System.currentTimeMillis() / 1000;
        String requestId = generalFunctions.getMemberId() + tsLong;
        // The sender goes first and the receivers follow in their current order. COD amounts are
        // summed: receivers with 20000 and 5000 send "25000", and a total of zero sends an empty
        // string.
        List<DeliveryPlaceInfo> deliveryPlaceInfoList = new ArrayList<>();
        DeliveryPlaceInfo senderInfo = new DeliveryPlaceInfo();
        senderInfo.setPhone(senderInput.getPhone());
        senderInfo.setAddress(senderInput.getLocationInput().getAddress());
        senderInfo.setLon(senderInput.getLocationInput().getLongitude());
        senderInfo.setLat(senderInput.getLocationInput().getLatitude());
        senderInfo.setName(senderInput.getName());
        senderInfo.setDetail(senderInput.getDescription());

        deliveryPlaceInfoList.add(senderInfo);
        int cod = 0;
        if (receivers.size() > 0) {
            for (DeliveryInfoInput deliveryInfoInput : receivers) {
                DeliveryPlaceInfo receiver = new DeliveryPlaceInfo();
                receiver.setPhone(deliveryInfoInput.getPhone());
                receiver.setAddress(deliveryInfoInput.getLocationInput().getAddress());
                receiver.setWeight(deliveryInfoInput.getWeight());
                receiver.setCod(String.valueOf(deliveryInfoInput.getCod()));
                receiver.setLon(deliveryInfoInput.getLocationInput().getLongitude());
                receiver.setLat(deliveryInfoInput.getLocationInput().getLatitude());
                receiver.setType(deliveryInfoInput.getCategory());
                receiver.setName(deliveryInfoInput.getName());
                receiver.setDetail(deliveryInfoInput.getDescription());
                cod += deliveryInfoInput.getCod();
                deliveryPlaceInfoList.add(receiver);
            }
        }
        // Set before the call, so a back press during the send asks for cancel confirmation.
        isRequesting = true;
        Bundle bndl = new Bundle();
        App.getInstance().getAnalytics().logEvent("passenger_request_delivery_requested", bndl);
        requestStartTime = System.currentTimeMillis();
        // Logged at most once per signup, because trackRequested is cleared right after.
        if (SignupTracker.isNewUser && SignupTracker.trackRequested && SignupTracker.signupTime != 0L) {
            Bundle bundle = new Bundle();
            bundle.putString("type", getString(R.string.delivery));
            long duration = (System.currentTimeMillis() - SignupTracker.signupTime) / 1000;
            bundle.putString("time", String.valueOf(duration));
            App.getInstance().getAnalytics().logEvent("passenger_new_request_requested_signup", bundle);
            SignupTracker.trackRequested = false;
        }
        // The multipart values are positional and must stay in this order to match the service
        // method's parameters.
        disposables.add(
                this.apiService.requestToDrivers(
                        RequestBody.create(MediaType.parse("text/plain"), selectedDriverId),
                        RequestBody.create(MediaType.parse("text/plain"), this.generalFunctions.getMemberId()),
                        RequestBody.create(MediaType.parse("text/plain"), firstDriverId),
                        RequestBody.create(MediaType.parse("text/plain"), driverRequestMethod),
                        RequestBody.create(MediaType.parse("text/plain"), "true"),
                        RequestBody.create(MediaType.parse("text/plain"), vehicleTypeId),
                        RequestBody.create(MediaType.parse("text/plain"), String.valueOf(senderInput.getLocationInput().getLongitude())),
                        RequestBody.create(MediaType.parse("text/plain"), String.valueOf(senderInput.getLocationInput().getLatitude())),
                        RequestBody.create(MediaType.parse("text/plain"), couponCode),
                        RequestBody.create(MediaType.parse("text/plain"), "Deliver"),
                        RequestBody.create(MediaType.parse("text/plain"), String.valueOf(senderInput.getLocationInput().getAddress())),
                        RequestBody.create(MediaType.parse("text/plain"), totalFare),
                        RequestBody.create(MediaType.parse("text/plain"), oldFare),
                        RequestBody.create(MediaType.parse("text/plain"), !TextUtils.isEmpty(senderInput.getLocationInput().getStateName()) ? senderInput.getLocationInput().getStateName() : ""),
                        RequestBody.create(MediaType.parse("text/plain"), !TextUtils.isEmpty(senderInput.getLocationInput().getCountryName()) ? senderInput.getLocationInput().getCountryName() : ""),
                        RequestBody.create(MediaType.parse("text/plain"), requestId),
                        RequestBody.create(MediaType.parse("text/plain"), summary),
                        RequestBody.create(MediaType.parse("text/plain"), totalDistance),
                        RequestBody.create(MediaType.parse("text/plain"), invoiceId),
                        RequestBody.create(MediaType.parse("text/plain"), PreferenceStore.instance.getString(this, "key_trip_type", "Km")),
                        RequestBody.create(MediaType.parse("text/plain"), JsonHelper.toJson(deliveryPlaceInfoList)),
                        RequestBody.create(MediaType.parse("text/plain"), cod != 0 ? String.valueOf(cod) : ""),
                        RequestBody.create(MediaType.parse("text/plain"), cbPayOption.isChecked() ? "1" : "0"),
                        RequestBody.create(MediaType.parse("text/plain"), invoiceNote),
                        RequestBody.create(MediaType.parse("text/plain"), isCompanyTrip ? companyTripCode : "")
                ).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, SendRequestToDriversResponse>() {
                    // A null or empty body is marked failed. msgCode is read only when the status
                    // is true, since onNext needs it only on success.
                    @Override
                    public SendRequestToDriversResponse apply(String s) {
                        SendRequestToDriversResponse midrsp = new SendRequestToDriversResponse();
                        if (s == null || s.equals("")) {
                            midrsp.setIsFailed(true);
                        } else {
                            boolean isDataAvailable = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, s);
                            midrsp.setIsDataAvailable(isDataAvailable);
                            midrsp.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, s));
                            if (isDataAvailable) {
                                midrsp.setMsgCode(GeneralFunctions.getJsonValue("msgCode", s));
                            }
                        }
                        return midrsp;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<SendRequestToDriversResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(SendRequestToDriversResponse midrsp) {
                        // A failed send unlocks the screen, stops the timer and loops, and shows
                        // an alert whose OK only dismisses it.
                        if (midrsp.getIsFailed()) {
                            setRequestingUi(false);
                            resetRequestState();
                            showErrorAlert(generalFunctions.getLabel("", "LBL_REQUEST_FAILED_PROCESS"), generalFunctions.getLabel("", "LBL_BTN_OK_TXT"), false);
                        } else {
                            generalFunctions.hideLoader();
                            if (!midrsp.getIsDataAvailable()) {
                                Bundle bn = new Bundle();
                                bn.putString("msg", midrsp.getMessage());
                                bn.putString("UserProfileJson", userProfileJson);

                                // This check stands apart from the chain below, so a SESSION_OUT
                                // message also falls through to the final else and its restart
                                // alert.
                                if (!TextUtils.isEmpty(midrsp.getMessage()) && midrsp.getMessage().contains("SESSION_OUT")) {
                                    setRequestingUi(false);
                                    resetRequestState();
                                    generalFunctions.clearUserSession();
                                }
                                // The three location refusals show the label text, and their OK
                                // only dismisses the alert.
                                if ("LBL_PICK_DROP_LOCATION_NOT_ALLOW".equals(midrsp.getMessage()) || "LBL_DROP_LOCATION_NOT_ALLOW".equals(midrsp.getMessage()) || "LBL_PICKUP_LOCATION_NOT_ALLOW".equals(midrsp.getMessage())) {
                                    setRequestingUi(false);
                                    resetRequestState();
                                    showErrorAlert(generalFunctions.getLabel("", midrsp.getMessage()), generalFunctions.getLabel("", "LBL_BTN_OK_TXT"), false);
                                } else if (AppConstants.MSG_RESTART_APP.equals(midrsp.getMessage()) || AppConstants.MSG_SESSION_EXPIRED.equals(midrsp.getMessage())) {
                                    resetRequestState();
                                    generalFunctions.restartApp();
                                } else if ("DO_EMAIL_PHONE_VERIFY".equals(midrsp.getMessage()) || "DO_PHONE_VERIFY".equals(midrsp.getMessage()) || "DO_EMAIL_VERIFY".equals(midrsp.getMessage())) {
                                    setRequestingUi(false);
                                    resetRequestState();
                                    showBookingAlert(generalFunctions.getLabel("", "LBL_ACCOUNT_VERIFY_ALERT_RIDER_TXT"), bn);
                                } else {
                                    setRequestingUi(false);
                                    resetRequestState();
                                    String msg = midrsp.getMessage();
                                    if (!TextUtils.isEmpty(msg)) {
                                        String translated = generalFunctions.getLabel("", msg);
                                        if (!msg.equalsIgnoreCase(translated)) {
                                            msg = translated;
                                        }
                                    } else {
                                        msg = generalFunctions.getLabel(getString(R.string.message_general_error), "LBL_REQUEST_FAILED_PROCESS");
                                    }
                                    showErrorAlert(msg, generalFunctions.getLabel("", "LBL_BTN_OK_TXT"), true);
                                }
                            } else {
                                // The first success stores msgCode as firstDriverId. Every success
                                // then bumps driverIndex, which lets later comma lists be narrowed
                                // for the non-pair methods.
                                if (TextUtils.isEmpty(firstDriverId)) {
                                    firstDriverId = midrsp.getMsgCode();
                                }
                                driverIndex++;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setRequestingUi(false);
                        resetRequestState();
                        showErrorAlert(generalFunctions.getLabel("", "LBL_REQUEST_FAILED_PROCESS"), generalFunctions.getLabel("", "LBL_BTN_OK_TXT"), false);

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Relies on invoiceList having been bound by showNoteDialog. With no invoices it opens the
     * invoice editor at once; result code 1111 from that editor reloads the list through
     * onPromoResult.
     */
    private void showInvoiceList() {
        if (this.invoiceProgress != null) {
            this.invoiceProgress.setVisibility(View.GONE);
        }
        if (this.invoiceEmptyRow != null) {
            this.invoiceEmptyRow.setVisibility(View.VISIBLE);
        }
        if (this.invoiceItems.isEmpty()) {
            this.invoiceLauncher.launch(new android.content.Intent(this, UpdateBillActivity.class));
            if (this.noInvoiceText != null) {
                this.noInvoiceText.setVisibility(View.VISIBLE);
            }
            this.invoiceList.setVisibility(View.GONE);
        } else {
            if (this.noInvoiceText != null) {
                this.noInvoiceText.setVisibility(View.GONE);
            }
            this.invoiceList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads DriverDetails and DriverCarDetails from the refreshed profile JSON. Any dismissal,
     * whether by the close button, a back press or a tap outside, opens MainActivity with the
     * profile and closes this task's activities.
     */
    final void showDriverInfoDialog(String subRideData) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("");
        builder.setCancelable(true);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_generate_trip, null);
        builder.setView(view);
        TextView driverName = view.findViewById(R.id.driver_name);
        TextView carName = view.findViewById(R.id.driver_car_info);
        TextView licence = view.findViewById(R.id.number_plate_txt);
        TextView carRating = view.findViewById(R.id.txt_rating);
        SelectableRoundedImageView driverImage = view.findViewById(R.id.driverImgView);
        final ImageButton closeBtn = view.findViewById(R.id.closeBtn);
        driverName.setText(GeneralFunctions.getJsonValue("vName", GeneralFunctions.getJsonValue("DriverDetails", subRideData)));
        String driverCar = GeneralFunctions.getJsonValue("DriverCarDetails", subRideData);
        String carNameValue = String.format("%s - %s", GeneralFunctions.getJsonValue("make_title", driverCar), GeneralFunctions.getJsonValue("model_title", driverCar));
        carName.setText(carNameValue);
        licence.setText(GeneralFunctions.getJsonValue("vLicencePlate", driverCar));
        String valBeforeParse = GeneralFunctions.getJsonValue("vAvgRating", GeneralFunctions.getJsonValue("DriverDetails", subRideData));
        // Formats the rating with two decimals and swaps a locale's decimal comma for a dot, so
        // "4.5" shows as "4.50" in every locale.
        carRating.setText(String.format(Locale.getDefault(), "%.02f", Float.parseFloat(valBeforeParse)).replace(",", "."));
        String driverDetail = GeneralFunctions.getJsonValue("DriverDetails", subRideData);
        String driverImg = GeneralFunctions.getJsonValue("vImage", driverDetail);
        // An empty name or "NONE" shows the placeholder. Otherwise the path is built from the
        // driver id and image name, and Glide shows the placeholder while loading and on failure.
        if (driverImg != null && !driverImg.equals("") && !driverImg.equals("NONE")) {
            final String img = "https://images.example/webimages/upload/Driver/" + GeneralFunctions.getJsonValue("iDriverId", driverDetail) + "/" + driverImg;
            Glide.with(this).load(img)
                    .placeholder(R.drawable.ic_no_pic_user)
                    .error(R.drawable.ic_no_pic_user)
                    .into(driverImage);
        } else {
            driverImage.setImageResource(R.drawable.ic_no_pic_user);
        }
        final AlertDialog dialog = builder.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Bundle bndl = new Bundle();
                bndl.putString("USER_PROFILE_JSON", userProfileJson);
                new ActivityNavigator(DeliveryActivity.this).startActivity(MainActivity.class, bndl);
                finishAffinity();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * hideOrder hides the whole order area, and loading swaps the fare for the spinner. (false,
     * false) shows the order with its fare, while the estimate error paths use (true, true).
     */
    private void setFareLoading(boolean hideOrder, boolean loading) {
        this.orderHolder.setVisibility(hideOrder ? View.GONE : View.VISIBLE);
        if (loading) {
            this.fareHolder.setVisibility(View.GONE);
            this.fareProcess.setVisibility(View.VISIBLE);
        } else {
            this.fareProcess.setVisibility(View.GONE);
            this.fareHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The holder is visible only while optimizing, so it disappears once the result or the error
     * arrives.
     */
    private void setOptimizeProgress(boolean loading) {
        this.optimizeRouteImage.setVisibility(loading ? View.GONE : View.VISIBLE);
        this.optimizeRouteProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        int z = loading ? R.string.title_optimizing_route : R.string.title_optimize_route;
        this.optimizeRouteText.setText(z);
        this.optimizeRouteHolder.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Unregistering a receiver that is not registered throws, which the catch absorbs on the first
     * registerReceivers call and on repeated teardown.
     */
    private void unregisterReceivers() {
        try {
            this.unregisterReceiver(this.gcmReceiver);
            this.unregisterReceiver(this.fcmReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Button 1 dismisses the alert and opens VerifyInfoActivity with request code 135, and button
     * 0 only dismisses it. The alert cannot be cancelled, so one of the two must be pressed.
     */
    private void showBookingAlert(String message, Bundle bundle) {
        GenerateAlertBox alertBox = new GenerateAlertBox(this);
        alertBox.setCancelable(false);
        alertBox.setButtonClickListener(buttonId -> this.onAlertBoxResult(alertBox, bundle, buttonId));
        alertBox.setContent("", message);
        alertBox.setPositiveButton(this.generalFunctions.getLabel("", "LBL_BTN_OK_TXT"));
        alertBox.setNegativeButton(generalFunctions.getLabel("", "LBL_BTN_CANCEL_TRIP_TXT"));
        alertBox.show();
    }

    /**
     * Ignores edits while the location is disallowed and edits without a phone. A receiver
     * replaces each entry with the same non-empty id, and one that matches none is appended. A
     * sender update refreshes the "Name | phone" line. Once the sender and all receiver locations
     * are set, the pay option is locked for more than one receiver and the route is reloaded.
     */
    private void onReceiverInputChanged(DeliveryInfoInput input) {

        if (!this.isEditable)
            return;

        if (TextUtils.isEmpty(input.getPhone())) {
            return;
        }
        if (input.isReceiver()) {
            int updatedIndex = -1;
            // find the receiver with the same id
            for (int i = 0; i < this.receivers.size(); i++) {
                DeliveryInfoInput oldReceiver = this.receivers.get(i);
                if (oldReceiver != null && !TextUtils.isEmpty(oldReceiver.getId()) && oldReceiver.getId().equals(input.getId())) {
                    this.receivers.set(i, input);
                    updatedIndex = i;
                }
            }
            // add if it's a new one
            if (updatedIndex == -1) {
                this.receivers.add(input);
                this.receiverAdapter.notifyDataSetChanged();
            } else {
                this.receiverAdapter.notifyItemChanged(updatedIndex);
            }
        } else {
            // update sender
            this.senderInput = input;
            this.senderInfo.setText(((!TextUtils.isEmpty(input.getName())) ? (input.getName() + " | ") : "") + input.getPhone());
            if (input.getLocationInput() != null) {
                this.senderLocation.setText(input.getLocationInput().getAddress());
            }
        }
        if (senderInput != null && this.receivers.size() > 0 && hasAllReceiverLocations()) {
            if (this.receivers.size() > 1) {
                cbPayOption.setChecked(false);
                cbPayOption.setEnabled(false);
            } else {
                cbPayOption.setEnabled(true);
            }
            this.setFareLoading(false, true);
            this.loadRoute();
        }
        this.updateOptionsVisibility();
    }

    /**
     * When shouldCancelTrip is true, the alert's OK restarts the app; otherwise OK only dismisses
     * it.
     */
    private void showErrorAlert(String message, String errorConfirmText, boolean shouldCancelTrip) {
        GenerateAlertBox alertBox = new GenerateAlertBox(this);
        alertBox.setCancelable(false);
        alertBox.setButtonClickListener(buttonId ->
                this.onErrorAlertResult(alertBox, shouldCancelTrip, buttonId));
        alertBox.setContent("", message);
        alertBox.setPositiveButton(errorConfirmText);
        alertBox.show();
    }

    /**
     * The selected state shows the coupon code as the label. estimateFare compares that label with
     * the new coupon to decide whether the success dialog is new.
     */
    private void setPromotionState(boolean selected) {
        TextView code = this.buttonPromotion.findViewById(R.id.tv_promotion);
        if (selected) {
            this.buttonPromotion.findViewById(R.id.has_promotion_image).setVisibility(View.VISIBLE);
            this.buttonPromotion.findViewById(R.id.select_promotion_image).setVisibility(View.GONE);
            code.setText(this.couponCode);
        } else {
            this.buttonPromotion.findViewById(R.id.has_promotion_image).setVisibility(View.GONE);
            this.buttonPromotion.findViewById(R.id.select_promotion_image).setVisibility(View.VISIBLE);
            code.setText(R.string.promotion);
        }
    }

    /**
     * The elapsed time is logged only after a request was sent. firstDriverId is empty if no send
     * has succeeded yet. On success the request state is cleared and the screen unlocked; on a
     * refusal isRequesting is cleared before onBackPressed, so the back press leaves the screen
     * instead of asking again.
     */
    private void cancelCabRequest() {
        if (requestStartTime > 0) {
            Bundle bndl = new Bundle();
            bndl.putString("type", getString(R.string.delivery));
            bndl.putString("time", String.valueOf((System.currentTimeMillis() - requestStartTime) / 1000));
            App.getInstance().getAnalytics().logEvent("passenger_request_cancelled", bndl);
        }
        if (SignupTracker.isNewUser &&
                SignupTracker.trackCancelled &&
                SignupTracker.signupTime != 0L) {
            Bundle bundle = new Bundle();
            bundle.putString("type", getString(R.string.delivery));
            long duration = (System.currentTimeMillis() - SignupTracker.signupTime) / 1000;
            bundle.putString("time", String.valueOf(duration));
            App.getInstance().getAnalytics().logEvent("passenger_new_request_cancelled_signup", bundle);
            SignupTracker.trackCancelled = false;
        }
        disposables.add(this.apiService.cancelCabRequest(this.generalFunctions.getMemberId(), firstDriverId).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String r) {
                // An empty body counts as failed, and the message is read only on a refused
                // status.
                PagingResponse midrsp = new PagingResponse();
                if (r == null || r.equals("")) {
                    midrsp.setIsFailed(true);
                } else {
                    boolean isDataAvailable = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, r);
                    midrsp.setIsDataAvailable(isDataAvailable);
                    if (!isDataAvailable) {
                        midrsp.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, r));
                    }
                }
                return midrsp;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            public void onNext(PagingResponse midrsp) {
                if (midrsp.getIsFailed()) {
                    generalFunctions.showError();
                } else if (midrsp.getIsDataAvailable()) {
                    final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(DeliveryActivity.this);
                    builder.setTitle(R.string.title_notification);
                    builder.setMessage(R.string.canceled_request_find_driver);
                    builder.setPositiveButton(R.string.text_ok, DeliveryActivity::dismissOnly);
                    builder.show();
                    isRequesting = false;
                    resetRequestState();
                    DeliveryActivity.this.setRequestingUi(false);
                } else if ("DO_RESTART".equals(midrsp.getMessage())) {
                    generalFunctions.restartApp();
                } else {
                    String str = generalFunctions.getLabel("", midrsp.getMessage());
                    if (!TextUtils.isEmpty(str)) {
                        generalFunctions.showMessage("", str);
                    }
                    isRequesting = false;
                    DeliveryActivity.this.onBackPressed();
                }

            }

            @Override
            public void onError(Throwable e) {
                generalFunctions.showError();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Options show only once every receiver has a location. With several receivers the sort option
     * comes back unless sort mode is active, and the add option hides at maxReceivers: five
     * receivers hide it, four show it. A single receiver ends sort mode and hides optimization.
     * More than one receiver unchecks and locks the pay option.
     */
    private void updateOptionsVisibility() {
        if (this.hasAllReceiverLocations()) {
            this.optionsHolder.setVisibility(View.VISIBLE);
            this.optionAddReceiver.setVisibility(View.VISIBLE);
            if (this.receivers.size() > 1) {
                if (!this.toolbar.getMenu().findItem(R.id.menu_save).isVisible() && View.GONE == optionSort.getVisibility()) {
                    this.optionSort.setVisibility(View.VISIBLE);
                }
                if (this.receivers.size() >= this.maxReceivers) {
                    this.optionAddReceiver.setVisibility(View.GONE);
                } else {
                    this.optionAddReceiver.setVisibility(View.VISIBLE);
                }
            } else {
                this.optionSort.setVisibility(View.GONE);
                this.toolbar.getMenu().findItem(R.id.menu_save).setVisible(false);
                this.optimizeRouteHolder.setVisibility(View.GONE);
            }
        } else {
            this.optionsHolder.setVisibility(View.GONE);
            this.optionAddReceiver.setVisibility(View.GONE);
            this.optimizeRouteHolder.setVisibility(View.GONE);
        }
        if (senderInput == null || receivers == null || receivers.size() == 0 || !hasAllReceiverLocations()) {
            orderHolder.setVisibility(View.GONE);
        }
        if (this.receivers.size() > 1) {
            cbPayOption.setChecked(false);
            cbPayOption.setEnabled(false);
        } else {
            cbPayOption.setEnabled(true);
        }
    }

    /**
     * Only a refused status with a non-empty message shows a dialog, and its OK finishes the
     * activity. Failures and errors are only logged or ignored.
     */
    private void checkAvailableShip() {
        disposables.add(this.apiService.checkAvailableShip().subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String r) {
                PagingResponse midrsp = new PagingResponse();
                if (r == null || r.equals("")) {
                    midrsp.setIsFailed(true);
                } else {
                    boolean isDataAvailable = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, r);
                    midrsp.setIsDataAvailable(isDataAvailable);
                    if (!isDataAvailable) {
                        midrsp.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, r));
                    }
                }
                return midrsp;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            public void onNext(PagingResponse midrsp) {
                if (midrsp.getIsFailed() || midrsp.getIsDataAvailable() || TextUtils.isEmpty(midrsp.getMessage())) {
                    return;
                }
                new MaterialAlertDialogBuilder(DeliveryActivity.this).setTitle(R.string.title_notification).setMessage(midrsp.getMessage()).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeliveryActivity.this.finish();
                    }
                }).setCancelable(false).show();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * The label and color are reset only when isRequesting is false, so during a live request the
     * button keeps its current text. Locking hides the options and dims the pay, promo and fare
     * rows and the button to half opacity; unlocking restores them through
     * updateOptionsVisibility.
     */
    final void setRequestingUi(boolean requesting) {
        if (!isRequesting) {
            btnRequest.setText(R.string.title_request_delivery);
            btnRequest.setBackgroundColor(getResources().getColor(R.color.primary_color));
        }
        this.optionLayout.setEnabled(!requesting);
        this.cbPayOption.setEnabled(!requesting);
        this.btnRequest.setEnabled(!requesting);
        this.rvReceivers.setEnabled(!requesting);
        this.fareHolder.setEnabled(!requesting);
        if (this.receiverAdapter != null) {
            this.receiverAdapter.setEditMode(requesting);
        }
        this.deliverySender.setEnabled(!requesting);
        if (requesting) {
            this.optionsHolder.setVisibility(View.GONE);
            this.optionAddReceiver.setVisibility(View.GONE);
            findViewById(R.id.button_cash).setAlpha(0.5f);
            findViewById(R.id.button_promotion).setAlpha(0.5f);
            findViewById(R.id.total_pay_layout).setAlpha(0.5f);
            btnRequest.setAlpha(0.5f);
        } else {
            this.updateOptionsVisibility();
            findViewById(R.id.button_cash).setAlpha(1f);
            findViewById(R.id.button_promotion).setAlpha(1f);
            findViewById(R.id.total_pay_layout).setAlpha(1f);
            btnRequest.setAlpha(1f);
        }
    }

    /**
     * Returns early until a route has produced distance and duration, and also when the sender or
     * any receiver location is missing. The sender's coordinates go as separate fields, and only
     * the receivers go in the JSON list.
     */
    private void estimateFare(String distance, String duration) {
        if (TextUtils.isEmpty(distance) || TextUtils.isEmpty(duration) || senderInput == null || senderInput.getLocationInput() == null || !this.hasAllReceiverLocations()) {
            return;
        }
        this.setFareLoading(false, true);
        List<DeliveryPlaceInfo> placeInfoList = new ArrayList<>();

        for (DeliveryInfoInput receiver : receivers) {
            DeliveryPlaceInfo placeInfo = new DeliveryPlaceInfo();
            placeInfo.setPhone(receiver.getPhone());
            placeInfo.setAddress(receiver.getLocationInput().getAddress());
            placeInfo.setWeight(receiver.getWeight());
            placeInfo.setCod(String.valueOf(receiver.getCod()));
            placeInfo.setLon(receiver.getLocationInput().getLongitude());
            placeInfo.setLat(receiver.getLocationInput().getLatitude());
            placeInfo.setType(receiver.getCategory());
            placeInfo.setName(receiver.getName());
            placeInfo.setDetail(receiver.getDescription());
            placeInfoList.add(placeInfo);
        }
        Observable<String> request = this.apiService.estimateFareShip(
                RequestBody.create(MediaType.parse("text/plain"), this.generalFunctions.getMemberId()),
                RequestBody.create(MediaType.parse("text/plain"), vehicleTypeId),
                RequestBody.create(MediaType.parse("text/plain"), PreferenceStore.instance.getString(this, "key_trip_type", "Km")),
                RequestBody.create(MediaType.parse("text/plain"), distance),
                RequestBody.create(MediaType.parse("text/plain"), duration),
                RequestBody.create(MediaType.parse("text/plain"), routeCodeA),
                RequestBody.create(MediaType.parse("text/plain"), routeCodeB),
                RequestBody.create(MediaType.parse("text/plain"), couponCode),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(senderInput.getLocationInput().getLatitude())),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(senderInput.getLocationInput().getLongitude())),
                RequestBody.create(MediaType.parse("text/plain"), JsonHelper.toJson(placeInfoList))
        );
        disposables.add(request.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, EstimateFareResponse>() {
            // Runs on the computation thread. Only entries whose vCarType is "goship" and that
            // have a total_fare are kept; each one overwrites totalFare and oldFare, so when
            // several match the fields hold the last while onNext displays the first.
            @Override
            public EstimateFareResponse apply(String json) {
                EstimateFareResponse fareResponse = new EstimateFareResponse();
                if (!android.text.TextUtils.isEmpty(json)) {
                    boolean isDataAvailable = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, json);
                    fareResponse.setIsDataAvailable(isDataAvailable);
                    if (isDataAvailable) {
                        fareResponse.setRideLater(GeneralFunctions.getJsonBoolean("ridelater", json));
                        fareResponse.setPromoCode(GeneralFunctions.getJsonValue("promoCode", json));
                        fareResponse.setErrorPromo(GeneralFunctions.getJsonValue("errorPromo", json));
                        ArrayList<HashMap<String, String>> mapList = new ArrayList<>();
                        JSONArray jar = generalFunctions.getJsonArray(AppConstants.MESSAGE_KEY, json);

                        for (int x = 0; x < jar.length(); ++x) {
                            JSONObject jObject = generalFunctions.getJsonObject(jar, x);
                            if ("goship".equals(GeneralFunctions.getJsonValue("vCarType", jObject.toString()))) {
                                String fareTotal = GeneralFunctions.getJsonValue("total_fare", jObject.toString());
                                if (!TextUtils.isEmpty(fareTotal)) {
                                    totalFare = fareTotal;
                                    oldFare = GeneralFunctions.getJsonValue("total_fare_old", jObject.toString());
                                    HashMap<String, String> mapData = new HashMap<>();

                                    mapData.put("iVehicleTypeId", GeneralFunctions.getJsonValue("iVehicleTypeId", jObject.toString()));

                                    mapData.put("total_fare", totalFare);

                                    mapData.put("total_fare_old", oldFare);
                                    mapList.add(mapData);
                                }
                            }
                        }
                        fareResponse.setDataMap(mapList);
                    } else {
                        fareResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, json));
                    }
                } else {
                    fareResponse.setIsFailed(true);
                }
                return fareResponse;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<EstimateFareResponse>() {
            @Override
            public void onNext(EstimateFareResponse midrsp) {
                // An empty body and an error both show the error and hide the order area, so no
                // stale fare stays visible.
                if (midrsp.getIsFailed()) {
                    generalFunctions.showError();
                    setFareLoading(true, true);
                } else if (midrsp.getIsDataAvailable()) {
                    setFareLoading(false, false);
                    if (midrsp.getDataMap() != null && midrsp.getDataMap().size() > 0) {
                        HashMap<String, String> dataMap = midrsp.getDataMap().get(0);
                        vehicleTypeId = dataMap.get("iVehicleTypeId");
                        newPrice.setText(dataMap.get("total_fare"));
                        couponCode = midrsp.getPromoCode();
                        // An old fare means the coupon took effect. The dialog shows only when the
                        // coupon differs from the current label: the first estimate with "ABC"
                        // shows it and sets the label to "ABC", so a later estimate with "ABC"
                        // stays quiet.
                        if (!TextUtils.isEmpty(dataMap.get("total_fare_old"))) {
                            oldPrice.setText(dataMap.get("total_fare_old"));
                            oldPrice.setVisibility(View.VISIBLE);
                            TextView code = buttonPromotion.findViewById(R.id.tv_promotion);
                            if (!couponCode.equalsIgnoreCase(code.getText().toString())) {
                                showPromotionDialog(true, null);
                                setPromotionState(true);
                            }
                        } else {
                            // Without an old fare the promo label resets, and any errorPromo text
                            // is shown in the failure dialog.
                            oldPrice.setVisibility(View.GONE);
                            setPromotionState(false);
                            if (midrsp.getErrorPromo() != null && !midrsp.getErrorPromo().isEmpty()) {
                                showPromotionDialog(false, midrsp.getErrorPromo());
                            }
                        }
                    }
                } else {
                    generalFunctions.showMessage("", generalFunctions.getLabel("", midrsp.getMessage()));
                    setFareLoading(true, true);
                }
            }

            @Override
            public void onError(Throwable e) {
                generalFunctions.showError();
                setFareLoading(true, true);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Needs the sender and every receiver location. The coupon is cleared because the route
     * changes. The last receiver is the destination and the earlier ones are waypoints in list
     * order: receivers R0, R1 and R2 send R2 as the destination and "lat0,lon0|lat1,lon1" as
     * waypoints, and a single receiver sends no waypoints.
     */
    private void loadRoute() {
        if (this.senderInput == null || this.senderInput.getLocationInput() == null || !this.hasAllReceiverLocations()) {
            return;
        }
        this.couponCode = "";
        this.routeCodeA = "";
        this.routeCodeB = "";
        StringBuilder waypoints = new StringBuilder();
        String originLat = String.valueOf(senderInput.getLocationInput().getLatitude());
        String originLon = String.valueOf(senderInput.getLocationInput().getLongitude());
        String destLat = "", destLon = "";
        if (receivers.size() > 0) {
            destLat = String.valueOf(receivers.get(receivers.size() - 1).getLocationInput().getLatitude());
            destLon = String.valueOf(receivers.get(receivers.size() - 1).getLocationInput().getLongitude());
            if (receivers.size() > 1) {
                waypoints.append(receivers.get(0).getLocationInput().getLatitude()).append(",").append(receivers.get(0).getLocationInput().getLongitude());
                for (int i = 1; i < receivers.size() - 1; i++) {
                    waypoints.append("|").append(receivers.get(i).getLocationInput().getLatitude()).append(",").append(receivers.get(i).getLocationInput().getLongitude());
                }
            }
        }
        String baseUrl = this.generalFunctions.getLabel("https://places.example/", "LBL_PLACE_API");
        String apiKey = this.generalFunctions.getLabel("https://places.example/", "LBL_PLACE_API_KEY");
        disposables.add(ApiClient.create(baseUrl).route(apiKey, originLat, originLon, destLat, destLon, "bike", waypoints.toString())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<GVRouteResponse>() {
                    @Override
                    public void onNext(GVRouteResponse midrsp) {
                        // Sums distance and duration over every returned route item, counting
                        // unparsable values as 0.0. The totals are stored for the promo list and
                        // later estimates, then used to estimate the fare.
                        double distance = 0, duration = 0;
                        showLoading(false, null);
                        for (GVRouteItem item : midrsp.getRoutes()) {
                            distance += generalFunctions.parseDouble(0.0, item.getDistance());
                            duration += generalFunctions.parseDouble(0.0, item.getDuration());
                        }
                        totalDistance = String.valueOf(distance);
                        totalTime = String.valueOf(duration);
                        DeliveryActivity.this.estimateFare(String.valueOf(distance), String.valueOf(duration));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only hides the loader, so the fare spinner set by the caller
                        // stays on.
                        showLoading(false, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * A null selected_id selects the first invoice, or the first whose iDefault is "1" if there is
     * one; a given id is selected as it is. A failed response leaves the list unchanged but still
     * calls showInvoiceList. An error hides the spinner, shows the list and the general error.
     */
    private void loadInvoiceInfos(String selected_id) {
        this.disposables.add(this.apiService.getInvoiceInfoList().subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(DeliveryActivity.this::parseInvoiceResponse).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            public void onNext(PagingResponse midrsp) {
                if (!midrsp.getIsFailed() && midrsp.getIsDataAvailable()) {
                    invoiceItems.clear();
                    invoiceItems.addAll(midrsp.getDataMap());
                    if (selected_id == null) {
                        if (invoiceItems.size() > 0) {
                            invoiceAdapter.selectedId = invoiceItems.get(0).get("id");
                        }
                        for (int i = 0; i < invoiceItems.size(); i++) {
                            if ("1".equals(invoiceItems.get(i).get("iDefault"))) {
                                invoiceAdapter.selectedId = invoiceItems.get(i).get("id");
                                break;
                            }
                        }
                    } else {
                        invoiceAdapter.selectedId = selected_id;
                    }
                    invoiceAdapter.notifyItemRangeChanged(0, invoiceItems.size());
                }
                DeliveryActivity.this.showInvoiceList();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                if (invoiceProgress != null) {
                    invoiceProgress.setVisibility(View.GONE);
                }
                invoiceList.setVisibility(View.VISIBLE);
                generalFunctions.showError();
            }
        }));
    }

    /**
     * Only two messages are handled, and any other message is ignored. Acceptance logs analytics
     * once and reloads the profile through registerFcmToken. Drivers being busy shows a
     * keep-waiting or cancel dialog.
     */
    private void handleDriverResponse(String json) {
        final String message = GeneralFunctions.getJsonValue("Message", json);
        if ("CabRequestAccepted".equals(message)) {
            if (requestStartTime > 0) {
                Bundle bndl = new Bundle();
                bndl.putString("type", getString(R.string.delivery));
                bndl.putString("time", String.valueOf((System.currentTimeMillis() - requestStartTime) / 1000));
                App.getInstance().getAnalytics().logEvent("passenger_request_succeeded", bndl);
            }
            if (SignupTracker.isNewUser &&
                    SignupTracker.trackSucceeded &&
                    SignupTracker.signupTime != 0L) {
                Bundle bundle = new Bundle();
                bundle.putString("type", getString(R.string.delivery));
                long duration = (System.currentTimeMillis() - SignupTracker.signupTime) / 1000;
                bundle.putString("time", String.valueOf(duration));
                App.getInstance().getAnalytics().logEvent("passenger_new_request_succeeded_signup", bundle);
                SignupTracker.trackSucceeded = false;
            }
            this.registerFcmToken();
        } else if ("CabRequestedDriversBusy".equals(message)) {
            // Cancels a countdown left by an earlier busy message, so only one timer updates a
            // button at a time.
            if (busyTimer != null) {
                busyTimer.cancel();
                busyTimer = null;
            }
            // if activity is not finishing then show the dialog, else ignore
            if (!this.isFinishing() && !this.isDestroyed()) {
                AlertDialog dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.title_sorry).setMessage(R.string.message_drivers_busy).setCancelable(true).setPositiveButton(getString(R.string.text_keep_waiting), DeliveryActivity::dismissKeepWaitDialog).setNegativeButton(getString(R.string.text_cancel), this::onCancelWaitClick).show();
                // Over 15 s the negative button shows the whole seconds left, rounded down, and at
                // the end the dialog is dismissed, which keeps the request waiting.
                busyTimer = new CountDownTimer(15 * 1000, 1000) {
                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onTick(long millis) {
                        if (!DeliveryActivity.this.isFinishing() && !DeliveryActivity.this.isDestroyed() && dialog.isShowing()) {
                            int seconds = (int) (millis / 1000);
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(String.format(getString(R.string.title_cancel_countdown), String.valueOf(seconds)));
                        }
                    }
                };
                busyTimer.start();
            }
        }
    }

    /**
     * Runs on the computation thread. A refused status carries the translated message. Any
     * non-empty body gets a data list, empty when refused, and each entry keeps the eight invoice
     * fields as strings.
     */
    private PagingResponse parseInvoiceResponse(String responseString) {
        PagingResponse midrsp = new PagingResponse();
        if (responseString == null || responseString.equals("")) {
            midrsp.setIsFailed(true);
        } else {
            ArrayList<HashMap<String, String>> mapList = new ArrayList<>();
            boolean isDataAvailable = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, responseString);
            if (isDataAvailable) {
                midrsp.setIsDataAvailable(true);
                JSONArray jar = this.generalFunctions.getJsonArray(AppConstants.MESSAGE_KEY, responseString);

                if (jar != null && jar.length() > 0) {
                    for (int i = 0; i < jar.length(); ++i) {
                        JSONObject jObject = this.generalFunctions.getJsonObject(jar, i);
                        HashMap<String, String> mapData = new HashMap<>();
                        mapData.put("id", GeneralFunctions.getJsonValue("id", jObject.toString()));
                        mapData.put("iUserId", GeneralFunctions.getJsonValue("iUserId", jObject.toString()));
                        mapData.put("fullName", GeneralFunctions.getJsonValue("fullName", jObject.toString()));
                        mapData.put("companyName", GeneralFunctions.getJsonValue("companyName", jObject.toString()));
                        mapData.put("companyAddress", GeneralFunctions.getJsonValue("companyAddress", jObject.toString()));
                        mapData.put("taxCode", GeneralFunctions.getJsonValue("taxCode", jObject.toString()));
                        mapData.put("email", GeneralFunctions.getJsonValue("email", jObject.toString()));
                        mapData.put("iDefault", GeneralFunctions.getJsonValue("iDefault", jObject.toString()));
                        mapList.add(mapData);
                    }
                }
            } else {
                midrsp.setIsDataAvailable(false);
                midrsp.setMessage(this.generalFunctions.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString)));
            }
            midrsp.setDataMap(mapList);
        }
        return midrsp;
    }

    private static void dismissKeepWaitDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onCancelWaitClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.cancelCabRequest();
    }

    /**
     * Code 1111 comes from the invoice editor and reloads invoices, selecting the returned id or,
     * when it is null, the default. Code 1112 comes from the promo list: a changed coupon triggers
     * a new estimate, which is skipped while no route totals exist.
     */
    private void onPromoResult(ActivityResult result) {
        if (result.getResultCode() == 1111) {
            Intent data = result.getData();
            String invoiceInfoId = data != null ? data.getStringExtra("invoiceInfoId") : null;
            this.loadInvoiceInfos(invoiceInfoId);
        } else if (result.getResultCode() == 1112) {
            Intent data = result.getData();
            if (data != null) {
                String couponCode = data.getStringExtra("vCouponCode");
                if (!Objects.equals(couponCode, this.couponCode)) {
                    this.couponCode = couponCode;
                    this.estimateFare(totalDistance, totalTime);
                }
            }
        }
    }

    /**
     * The timer is stopped before the server cancel, so a timeout cannot fire while the cancel is
     * in flight.
     */
    private void onCancelRequestConfirmed(DialogInterface d, int which) {
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        this.cancelCabRequest();
        d.dismiss();
    }

    private static void dismissCancelDialog(DialogInterface dialoè, int which) {
        dialoè.dismiss();
    }

    /**
     * All three push channels feed the same handler, so a message arriving on more than one
     * channel is handled once per channel.
     */
    @Override
    public void onMessageReceived(String data) {
        handleDriverResponse(data);
    }

    @Override
    public void onGcmMessageReceived(String data) {
        handleDriverResponse(data);
    }

    @Override
    public void onFcmMessageReceived(String data) {
        handleDriverResponse(data);
    }

    /**
     * During a request, a dialog that cannot be cancelled asks whether to cancel it. Otherwise any
     * countdown is stopped before leaving.
     */
    @Override
    public void onBackPressed() {
        if (isRequesting) {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(R.string.title_cancel_request);
            builder.setCancelable(false);
            builder.setMessage(R.string.message_cancel_requesting_confirm);
            builder.setPositiveButton(getString(R.string.text_yes), DeliveryActivity.this::onCancelRequestConfirmed);
            builder.setNegativeButton(getString(R.string.text_no), DeliveryActivity::dismissCancelDialog);
            android.app.Dialog dialog = builder.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            if (requestTimer != null) {
                requestTimer.cancel();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before anything below reads them.
        this.setContentView(R.layout.activity_delivery);
        ButterKnife.bind(this);
        this.locationClient = LocationServices.getFusedLocationProviderClient(this);
        this.userProfileJson = this.getIntent().getStringExtra("USER_PROFILE_JSON");
        this.invoiceItems = new ArrayList<>();
        this.invoiceAdapter = new InvoiceListAdapter(this, this.invoiceItems, this.generalFunctions);
        this.oldPrice.setPaintFlags(this.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // setting up the toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliveryActivity.this.onBackPressed();
            }
        });
        this.setSupportActionBar(this.toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        this.senderInfo.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The profile's phone and name pre-fill the sender. The location comes later from the last
        // known location through updateLocation.
        if (!TextUtils.isEmpty(this.userProfileJson)) {
            String phone = GeneralFunctions.getJsonValue("vPhone", this.userProfileJson);
            String name = GeneralFunctions.getJsonValue("vName", this.userProfileJson);
            if (!TextUtils.isEmpty(phone)) {
                this.senderInput = new DeliveryInfoInput();
                this.senderInput.setPhone(phone);
                if (!TextUtils.isEmpty(name)) {
                    this.senderInput.setName(name);
                }
                this.senderInfo.setText(((!TextUtils.isEmpty(name)) ? (name + "  |  ") : "") + phone);
            }
        }
        this.deliverySender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeliveryActivity.this.isEditable)
                    return;
                InputDeliveryInformationFragment fragment = new InputDeliveryInformationFragment();
                Bundle bundle = new Bundle();
                bundle.putString(InputDeliveryInformationFragment.ARG_INPUT_TYPE, InputDeliveryInformationFragment.ARG_INPUT_SENDER);
                if (senderInput != null) {
                    bundle.putSerializable(InputDeliveryInformationFragment.ARG_EDIT_DELIVERY_INFO, senderInput);
                }
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                fragment.show(transaction, InputDeliveryInformationFragment.TAG);
            }
        });

        this.rvReceivers.setLayoutManager(new LinearLayoutManager(this));
        // Seeds the placeholder receiver that the list shows until the first receiver is entered.
        DeliveryInfoInput receiver = new DeliveryInfoInput();
        receiver.setReceiver(true);
        this.receivers.add(receiver);
        this.receiverAdapter = new ReceiverListAdapter(this, this.receivers);
        this.receiverAdapter.setOnItemClickListener(DeliveryActivity.this::openReceiverEditor);
        this.receiverAdapter.setOnRemoveListener(new ReceiverListAdapter.OnReceiverRemoveListener() {
            @Override
            public void onRemove(int position) {
                // Out-of-range positions are ignored. Removing the last receiver puts a
                // placeholder back; otherwise the route and fare reload for the smaller list.
                if (position >= 0 && position < receivers.size()) {
                    DeliveryInfoInput i = receivers.get(position);
                    if (i != null) {
                        receivers.remove(position);
                        if (receivers.size() == 0) {
                            DeliveryInfoInput receiver2 = new DeliveryInfoInput();
                            receiver2.setReceiver(true);
                            receivers.add(receiver2);
                        } else {
                            DeliveryActivity.this.setFareLoading(false, true);
                            DeliveryActivity.this.loadRoute();
                        }
                        DeliveryActivity.this.receiverAdapter.notifyDataSetChanged();
                    }
                    DeliveryActivity.this.updateOptionsVisibility();
                }
            }
        });
        // A positive iCompanyId shows the company checkbox. A stored "no" leaves it unchecked, and
        // any other stored value, including none, checks it.
        String companyId = GeneralFunctions.getJsonValue("iCompanyId", this.userProfileJson);
        if (!companyId.isEmpty() && Integer.parseInt(companyId) > 0) {
            this.cbCompanyTrip.setVisibility(View.VISIBLE);
            String isCompanyTripStr = this.generalFunctions.retrieveValue(AppConstants.KEY_COMPANY_TRIP);
            if (!isCompanyTripStr.isEmpty() && isCompanyTripStr.equals("no")) {
                this.isCompanyTrip = false;
                this.cbCompanyTrip.setChecked(false);
            } else {
                this.isCompanyTrip = true;
                this.cbCompanyTrip.setChecked(true);
            }
        } else {
            this.cbCompanyTrip.setVisibility(View.GONE);
            this.isCompanyTrip = false;
            this.cbCompanyTrip.setChecked(false);
        }
        this.cbCompanyTrip.setOnClickListener(DeliveryActivity.this::onCompanyTripClick);
        this.rvReceivers.setHasFixedSize(true);
        this.rvReceivers.setAdapter(this.receiverAdapter);
        // The touch helper is attached now, but dragging stays off until the sort option enables
        // it.
        this.sortHelper = new ItemTouchCallback(this.receiverAdapter);
        this.itemTouchHelper = new ItemTouchHelper(this.sortHelper);
        this.itemTouchHelper.attachToRecyclerView(this.rvReceivers);
        this.optionAddReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeliveryActivity.this.isEditable)
                    return;
                DeliveryActivity.this.inputFragment = new InputDeliveryInformationFragment();
                Bundle bundle = new Bundle();
                bundle.putString(InputDeliveryInformationFragment.ARG_INPUT_TYPE, InputDeliveryInformationFragment.ARG_INPUT_RECEIVER);
                if (senderInput != null && senderInput.getLocationInput() != null) {
                    bundle.putDouble(InputDeliveryInformationFragment.ARG_NEARBY_LAT, senderInput.getLocationInput().getLatitude());
                    bundle.putDouble(InputDeliveryInformationFragment.ARG_NEARBY_LON, senderInput.getLocationInput().getLongitude());
                }
                DeliveryActivity.this.inputFragment.setArguments(bundle);
                FragmentTransaction transaction = DeliveryActivity.this.getSupportFragmentManager().beginTransaction();
                DeliveryActivity.this.inputFragment.show(transaction, InputDeliveryInformationFragment.TAG);
            }
        });
        // Enters sort mode: dragging on, the save item shown, and the rest of the screen locked
        // until onSortClick or optimization calls resetDeliveryState.
        this.optionSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeliveryActivity.this.sortHelper != null)
                    DeliveryActivity.this.sortHelper.setDragEnabled(true);
                DeliveryActivity.this.optionSort.setVisibility(View.GONE);
                DeliveryActivity.this.toolbar.getMenu().findItem(R.id.menu_save).setVisible(true);
                DeliveryActivity.this.receiverAdapter.setShowChangeIndex(true);
                DeliveryActivity.this.setRequestingUi(true);
            }
        });
        this.optimizeRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (senderInput == null || receivers == null || receivers.size() <= 0) {
                    return;
                }
                // Index 0 is the sender and index i + 1 is receiver i. The straight-line distance
                // matrix in whole meters is filled for the lower triangle and mirrored, with a
                // zero diagonal.
                List<android.location.Location> locations = new ArrayList<>();
                android.location.Location a = new android.location.Location("location A");
                a.setLatitude(senderInput.getLocationInput().getLatitude());
                a.setLongitude(senderInput.getLocationInput().getLongitude());
                locations.add(a);
                for (int i = 0; i < receivers.size(); i++) {
                    android.location.Location b = new android.location.Location("location B" + i);
                    b.setLatitude(receivers.get(i).getLocationInput().getLatitude());
                    b.setLongitude(receivers.get(i).getLocationInput().getLongitude());
                    locations.add(b);
                }
                int numberOfLocations = locations.size();
                int[][] distances = new int[numberOfLocations][numberOfLocations];
                for (int i = 0; i < numberOfLocations; ++i) {
                    for (int j = 0; j <= i; ++j) {
                        if (i == j) {
                            distances[i][j] = 0;
                        } else {
                            distances[i][j] = (int) PassengerUtils
                                    .distanceMeters(locations.get(i).getLatitude(), locations.get(i).getLongitude(), locations.get(j).getLatitude(), locations.get(j).getLongitude());
                            distances[j][i] = distances[i][j];
                        }
                    }
                }
                // Optimization runs only on API 24 or higher; on older devices the tap does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final RouteOptimizer optimizer = new RouteOptimizer(numberOfLocations, SelectionMethod.ROULETTE, distances, 0, 0);
                    disposables.add(
                            optimizer.optimize()
                                    .subscribeOn(Schedulers.computation())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new DisposableObserver<RouteSolution>() {

                                        @Override
                                        protected void onStart() {
                                            super.onStart();
                                            DeliveryActivity.this.setOptimizeProgress(true);
                                            receiverAdapter.setEditMode(true);
                                        }

                                        @Override
                                        public void onNext(RouteSolution midrsp) {
                                            setOptimizeProgress(false);
                                            receiverAdapter.setEditMode(false);
                                            // Only an order the same size as the receiver list is
                                            // applied. Each receiver i takes order[i] as its
                                            // sorted index and the list is sorted ascending: [2,
                                            // 0, 1] turns R0, R1, R2 into R1, R2, R0. The route
                                            // then reloads.
                                            if (midrsp.getOrder() != null && midrsp.getOrder().size() > 0 && midrsp.getOrder().size() == receivers.size()) {
                                                for (int i = 0; i < midrsp.getOrder().size(); i++) {
                                                    receivers.get(i).setSortedIndex(midrsp.getOrder().get(i));
                                                }
                                                Collections.sort(receivers, new Comparator<DeliveryInfoInput>() {
                                                    @Override
                                                    public int compare(DeliveryInfoInput a, DeliveryInfoInput b) {
                                                        return Integer.valueOf(a.getSortedIndex()).compareTo(b.getSortedIndex());
                                                    }
                                                });

                                                receiverAdapter.notifyDataSetChanged();
                                                resetDeliveryState();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            setOptimizeProgress(false);
                                            receiverAdapter.setEditMode(false);
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    })
                    );
                }
            }
        });
        this.optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliveryActivity.this.showNoteDialog();
            }
        });
        this.btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: during the countdown, a tap cancels it and restores the button.
                // With the company box checked, the code dialog comes first; its cancel turns
                // company trips off, saves "no" and still starts the request. Otherwise the
                // countdown starts directly.
                if (isCountingDown) {
                    if (requestTimer != null) {
                        requestTimer.cancel();
                    }
                    isCountingDown = false;
                    setRequestingUi(false);
                    btnRequest.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    btnRequest.setText(R.string.title_request_delivery);
                    btnRequest.setEnabled(true);
                    btnRequest.setAlpha(1f);
                } else if (cbCompanyTrip.isChecked()) {
                    InputDialog inputDialog = new InputDialog(DeliveryActivity.this);
                    inputDialog.show();
                    inputDialog.setInputText(companyTripCode);
                    inputDialog.setListener(new InputDialog.InputDialogListener() {
                        @Override
                        public void onConfirm(String text) {
                            companyTripCode = text;
                            startRequestCountdown();
                        }

                        @Override
                        public void onCancel() {
                            isCompanyTrip = false;
                            cbCompanyTrip.setChecked(false);
                            generalFunctions.setValue(AppConstants.KEY_COMPANY_TRIP, "no");
                            startRequestCountdown();
                        }
                    });
                } else {
                    startRequestCountdown();
                }
            }
        });
        // Either location permission is enough. A non-null last location is geocoded and comes
        // back to updateLocation tagged LOCATION_SENDER.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<android.location.Location>() {
                @Override
                public void onSuccess(android.location.Location task) {
                    if (task != null) {
                        PassengerUtils.updateLocationFromGeocode(DeliveryActivity.this, DeliveryActivity.this.disposables, null,
                                null, null, task.getLatitude(), task.getLongitude(),
                                "LOCATION_SENDER", null, DeliveryActivity.this, true, true);
                    }
                }
            });
        }

        // The guard avoids registering twice, which EventBus rejects. onDestroy undoes this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.gcmReceiver = new GcmBroadCastReceiver(this);
        this.fcmReceiver = new FcmBroadCaseReceiver(this);
        if (PassengerUtils.isPubnubEnabled(this.generalFunctions)) {
            this.locationUpdateTask = new LocationUpdateTask(this);
        }
        this.buttonPromotion.setOnClickListener(DeliveryActivity.this::openPromoList);
        // Activity result launchers have to be registered before the activity starts, so this runs
        // in onCreate.
        this.registerActivityLaunchers();
    }

    /**
     * The saved yes or no is what onCreate reads to preset the checkbox on the next visit.
     */
    private void onCompanyTripClick(View v) {
        if (this.cbCompanyTrip.isChecked()) {
            this.isCompanyTrip = true;
            this.generalFunctions.setValue(AppConstants.KEY_COMPANY_TRIP, "yes");
        } else {
            this.isCompanyTrip = false;
            this.generalFunctions.setValue(AppConstants.KEY_COMPANY_TRIP, "no");
        }
    }

    /**
     * Passes the current coupon, route distance and vehicle type. The chosen coupon returns with
     * result code 1112.
     */
    private void openPromoList(View v) {
        Intent promoIntent = new Intent(this, PromoListActivity.class);
        promoIntent.putExtra("vCouponCode", this.couponCode);
        promoIntent.putExtra("distance", this.totalDistance);
        promoIntent.putExtra("carType", this.vehicleTypeId);
        this.invoiceLauncher.launch(promoIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_delivery, menu);
        // The save item gets a text-button action view whose tap leaves sort mode. It starts
        // hidden until the sort option is chosen.
        MenuItem sort = menu.findItem(R.id.menu_save);
        if (sort != null) {
            View button = this.getLayoutInflater().inflate(R.layout.option_text_button, null);
            TextView btn = button.findViewById(R.id.title);
            btn.setOnClickListener(DeliveryActivity.this::onSortClick);
            btn.setText(sort.getTitle());
            sort.setActionView(button);
            sort.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Delivered on the main thread, because onReceiverInputChanged updates views and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeliveryInfoInputChangedEvent(DeliveryInfoInputChangedEvent e) {
        if (e == null || e.getInput() == null) {
            return;
        }
        this.onReceiverInputChanged(e.getInput());
    }

    /**
     * Stops both timers, the receivers, location updates, the EventBus subscription and the
     * request loops before the activity goes away, so none of them call back into it.
     */
    @Override
    public void onDestroy() {
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        if (busyTimer != null) {
            busyTimer.cancel();
        }
        this.unregisterReceivers();
        if (locationUpdateTask != null) {
            locationUpdateTask.stopUpdates();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        this.resetRequestState();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-checks availability and runs the silent driver fetch. After an input editor has been
     * opened and is no longer visible, and with no request running and no pending no-driver state,
     * it resets the button and re-estimates. Receivers are registered last.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkAvailableShip();
        this.loadAvailableDrivers(true);
        this.updateNoInvoiceVisibility();
        if (!this.noDriversFound && !this.isRequesting && this.inputFragment != null && !this.inputFragment
                .isVisible()) {
            this.setRequestingUi(false);
            this.btnRequest.setText(R.string.title_request_delivery);
            this.btnRequest.setEnabled(true);
            this.btnRequest.setAlpha(1f);

            this.estimateFare(this.totalDistance, this.totalTime);
        }
        this.registerReceivers();
    }

    /**
     * Button 1 dismisses the alert and starts verification with request code 135, and button 0
     * only dismisses it.
     */
    private void onAlertBoxResult(GenerateAlertBox generateAlert, Bundle msgBundle, int buttonId) {
        if (buttonId == 1) {
            generateAlert.dismiss();
            new ActivityNavigator(this).startActivityForResult(VerifyInfoActivity.class, msgBundle, 135);
        } else if (buttonId == 0)
            generateAlert.dismiss();
    }

    private void onErrorAlertResult(GenerateAlertBox generateAlert, boolean shouldCancelTrip, int buttonId) {
        generateAlert.dismiss();
        if (shouldCancelTrip) {
            generalFunctions.restartApp();
        }
    }

    /**
     * Only the LOCATION_SENDER tag is handled. geoCoderStatus is stored as the state name and
     * strBuildingNo as the country name, and both are sent as such to loadAvailableCab, whose
     * stateAllow decides whether editing stays open.
     */
    @Override
    public void updateLocation(String address, double latitude, double longitude, String placeID, String geoCoderStatus, String strBuildingNo, String tag, Object obj) {
        if ("LOCATION_SENDER".equalsIgnoreCase(tag)) {
            this.senderLocation.setText(address);
            LocationInput locationInput = new LocationInput();
            locationInput.setAddress(address);
            locationInput.setLatitude(latitude);
            locationInput.setLongitude(longitude);
            locationInput.setStateName(geoCoderStatus);
            locationInput.setCountryName(strBuildingNo);
            if (this.senderInput == null) {
                this.senderInput = new DeliveryInfoInput();
            }
            this.senderInput.setLocationInput(locationInput);
            disposables.add(this.apiService
                    .loadAvailableCab(
                            String.valueOf(latitude),
                            String.valueOf(longitude),
                            this.generalFunctions.getMemberId(),
                            address,
                            geoCoderStatus,
                            strBuildingNo,
                            "goship",
                            "",
                            "Deliver",
                            "1",
                            0
                    ).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, AvailableCabResponse>() {
                        @Override
                        public AvailableCabResponse apply(String onResponse) {
                            AvailableCabResponse midrsp = new AvailableCabResponse();
                            // A SESSION_OUT message returns at once with only the session flag and
                            // message set. An empty body is marked failed.
                            if (onResponse != null && !onResponse.equals("")) {
                                String messageKey = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, onResponse);

                                midrsp.setMessage(messageKey);
                                if (!TextUtils.isEmpty(messageKey) && messageKey.contains("SESSION_OUT")) {
                                    midrsp.setIsSessionOut(true);
                                    return midrsp;
                                }
                                midrsp.setStateAllow(GeneralFunctions.getJsonValue("stateAllow", onResponse));
                                midrsp.setStateNotAllowMessage(GeneralFunctions.getJsonValue("stateNotAllowMessage", onResponse));
                                midrsp.setCurrentCountry(GeneralFunctions.getJsonValue("CurrentCountry", onResponse));
                                midrsp.setCurrentCity(GeneralFunctions.getJsonValue("CurrentCity", onResponse));
                                JSONArray vehicleArr = generalFunctions.getJsonArray("VehicleTypes", onResponse);
                                ArrayList<String> vehicleList = new ArrayList<>();
                                try {
                                    for (int i = 0; i < vehicleArr.length(); i++) {
                                        JSONObject obj_temp = generalFunctions.getJsonObject(vehicleArr, i);
                                        if (GeneralFunctions.getJsonValue("eType", obj_temp.toString()).equals("Ride")) {
                                            vehicleList.add(obj_temp.toString());
                                        }
                                    }
                                } catch (Exception e) {
                                    Timber.e(e);
                                    return midrsp;
                                }

                                midrsp.setTempCabTypesArrList(vehicleList);
                                JSONArray vehicleArray = generalFunctions.getJsonArray("AvailableCabList", onResponse);
                                midrsp.setHasVehicle(vehicleArray.length() > 0);
                                return midrsp;
                            }

                            midrsp.setIsFailed(true);
                            return midrsp;
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<AvailableCabResponse>() {
                        @Override
                        public void onNext(AvailableCabResponse midrsp) {
                            if (!midrsp.getIsFailed()) {
                                if (midrsp.getIsSessionOut()) {
                                    generalFunctions.clearUserSession();
                                    return;
                                }
                                // Only stateAllow "1" keeps editing open. Any other value shows
                                // the cached blocking dialog, whose OK finishes the activity; a
                                // later allowed location dismisses that dialog if it is showing.
                                isEditable = "1".equals(midrsp.getStateAllow());
                                if (!isEditable) {
                                    if (invalidCountryDialog == null) {
                                        invalidCountryDialog = new MaterialAlertDialogBuilder(DeliveryActivity.this)
                                                .setTitle(R.string.title_sorry)
                                                .setMessage(midrsp.getStateNotAllowMessage())
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        DeliveryActivity.this.finish();
                                                    }
                                                }).create();
                                    }
                                    if (!invalidCountryDialog.isShowing())
                                        invalidCountryDialog.show();
                                } else if (invalidCountryDialog != null && invalidCountryDialog.isShowing()) {
                                    invalidCountryDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        }
    }

    /**
     * The token stays null when the task failed. The reloaded profile carries the accepted
     * driver's details.
     */
    private void onFcmTokenResult(Task<InstanceIdResult> task) {

        String registeredToken = null;

        try {
            if (task.isSuccessful() && task.getResult() != null) {
                registeredToken = task.getResult().getToken();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        String currentLanguageCode = PassengerUtils.getVersionName();

        Observable<String> requestApi = this.apiService.getDetail(
                this.generalFunctions.getMemberId(),
                "Android",
                currentLanguageCode,
                AppConstants.APP_TYPE,
                registeredToken);

        this.disposables.add(requestApi.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, String>() {
            @Override
            public String apply(String response) {
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
            @Override
            public void onNext(String response) {
                // On success the profile JSON is replaced, the screen may sleep, the request loops
                // stop, and the driver from the profile's DriverDetails is shown.
                if (!TextUtils.isEmpty(response) && GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response)) {
                    userProfileJson = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
                    generalFunctions.setValue("User_Profile", userProfileJson);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    resetRequestState();
                    showDriverInfoDialog(userProfileJson);
                } else {
                    resetRequestState();
                    generalFunctions.showError();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                resetRequestState();
                generalFunctions.showError();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Each part is cancelled and nulled, so a later start builds a fresh timer or loop. Calling
     * this when nothing is running does nothing.
     */
    public void resetRequestState() {
        if (this.requestTimer != null) {
            this.requestTimer.cancel();
            this.requestTimer = null;
        }
        if (this.singleRequester != null) {
            this.singleRequester.stop();
            this.singleRequester = null;
        }
        if (this.pairRequester != null) {
            this.pairRequester.stop();
            this.pairRequester = null;
        }
    }

    /**
     * An existing loop is restarted over the drivers and summary passed on this call.
     * resetRequestState nulls the loop, so after a reset a fresh one is built from the new
     * arguments.
     */
    public void startSingleRequests(List<String> drivers, String summary) {
        if (this.singleRequester == null) {
            this.singleRequester = new SingleRequestLoop(drivers, summary);
        } else {
            this.singleRequester.receivers = drivers != null ? drivers : new ArrayList<>();
            this.singleRequester.summary = summary;
            this.singleRequester.start();
        }
    }

    /**
     * As with the single loop, an existing pair loop restarts over the drivers and summary passed
     * on this call.
     */
    public void startPairRequests(List<String> drivers, String summary) {
        if (this.pairRequester == null) {
            this.pairRequester = new PairRequestLoop(drivers, summary);
        } else {
            this.pairRequester.receivers = drivers != null ? drivers : new ArrayList<>();
            this.pairRequester.summary = summary;
            this.pairRequester.start();
        }
    }

    /**
     * Sends once to the whole list, then arms the timeout. CAB_REQUESTING_TIMEOUT_IN_SECONDS is
     * read with 300 as the default, so a label of "120" gives a 120000 ms timer. If no driver
     * accepts by then, the request ends as no drivers.
     */
    public void startCabRequest(String selectedDriverId, String r) {
        this.sendRequestToDrivers(selectedDriverId, r);
        if (this.requestTimer != null) {
            this.requestTimer.cancel();
            this.requestTimer = null;
        }
        int timeout = 300;
        String timeOutStr = String.valueOf(300);
        timeOutStr = this.generalFunctions.getLabel(timeOutStr, "CAB_REQUESTING_TIMEOUT_IN_SECONDS");
        timeout = this.generalFunctions.parseIntValue(timeout, timeOutStr);

        this.requestTimer = new CountDownTimer(1000L * timeout, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                isRequesting = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                DeliveryActivity.this.onRequestNoDrivers(true);
            }
        }.start();
        // Cleared after a new request starts, so onResume resumes its usual reset of the button.
        this.noDriversFound = false;
    }

    /**
     * Locks the screen but keeps the button enabled, so a tap during the countdown cancels it.
     * After three seconds the real driver fetch runs.
     */
    void startRequestCountdown() {
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        // disable UI components
        setRequestingUi(true);
        requestTimer = new CountDownTimer(3000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // if activity is finishing or finished, stop the countdown
                if (!DeliveryActivity.this.isFinishing() && !DeliveryActivity.this.isDestroyed()) {
                    isCountingDown = true;
                    // display countdown
                    int seconds = (int) (millisUntilFinished / 1000) + 1;
                    btnRequest.setText(String.format(getString(R.string.title_cancel_countdown), String.valueOf(seconds)));
                    btnRequest.setBackgroundColor(getResources().getColor(R.color.red_06));
                    btnRequest.setEnabled(true);
                    btnRequest.setAlpha(1f);
                } else {
                    requestTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                // if activity is finishing or finished, stop the countdown
                if (!DeliveryActivity.this.isFinishing() && !DeliveryActivity.this.isDestroyed()) {
                    isCountingDown = false;
                    btnRequest.setEnabled(true);
                    btnRequest.setAlpha(1f);
                    DeliveryActivity.this.loadAvailableDrivers(false);
                } else {
                    requestTimer.cancel();
                }
            }
        };
        requestTimer.start();
    }

    /**
     * Every caller passes true, which shows "try again". The finding dialog is dismissed allowing
     * state loss, because this can run from a timer while the activity is stopped.
     */
    public void onRequestNoDrivers(boolean showAlert) {
        // re-enable the button
        this.setRequestingUi(false);
        this.btnRequest.setText(showAlert ? R.string.title_try_again : R.string.title_request_delivery);
        this.noDriversFound = true;
        androidx.fragment.app.Fragment finding = getSupportFragmentManager().findFragmentByTag("finding_driver_fragment");
        if (finding instanceof FindingDeliverFragment) {
            ((FindingDeliverFragment) finding).dismissAllowingStateLoss();
        }
        if (!this.isFinishing() && !this.isDestroyed()) {
            new MaterialAlertDialogBuilder(this).setTitle(R.string.title_sorry).setMessage(R.string.message_no_drivers).setCancelable(true).setPositiveButton(getString(R.string.text_ok), DeliveryActivity::dismissNoDriversDialog).show();
        }
    }

    /**
     * Builds a full-screen note and invoice dialog. The box starts checked when an invoice is
     * already attached, and that invoice is preselected. Confirming stores the note and invoice id
     * through confirmInvoiceInput.
     */
    public void showNoteDialog() {
        android.app.Dialog dialog = new android.app.Dialog(this, R.style.GVTaxiTheme_App);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_note_to_driver_and_invoice, null);
        dialog.setContentView(view);
        LabeledTextInputLayout edtNote = view.findViewById(R.id.edt_input);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        this.invoiceList = view.findViewById(R.id.rv_list_invoice);
        this.invoiceList.setAdapter(this.invoiceAdapter);
        this.invoiceProgress = view.findViewById(R.id.progress_loading);
        this.invoiceListHolder = view.findViewById(R.id.ctl_list_invoice);
        this.addInvoiceLayout = view.findViewById(R.id.add_invoice_layout);
        CardView invoiceListContainer = view.findViewById(R.id.rv_list_invoice_container);
        final CheckBox btnReceiveInvoice = view.findViewById(R.id.getBillCheckBox);
        btnReceiveInvoice.setVisibility(View.VISIBLE);
        btnReceiveInvoice.setOnClickListener(v -> onBillCheckChanged(btnReceiveInvoice, invoiceListContainer, v));
        if (!this.invoiceNote.equals("")) {
            edtNote.getEditText().setText(this.invoiceNote);
        }
        // "0" means no invoice, so the list is hidden and loads only when the box is checked.
        if ("0".equals(this.invoiceId)) {
            btnReceiveInvoice.setChecked(false);
            this.invoiceListHolder.setVisibility(View.INVISIBLE);
        } else {
            btnReceiveInvoice.setChecked(true);
            if (!this.invoiceId.equals("0")) {
                this.invoiceAdapter.selectedId = this.invoiceId;
            }
            this.invoiceListHolder.setVisibility(View.VISIBLE);
            this.showInvoiceList();
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setOnCancelListener(DeliveryActivity.this::onInputDialogCancel);
        this.addInvoiceLayout.setOnClickListener(DeliveryActivity.this::openAddInvoice);
        view.findViewById(R.id.button_confirm).setOnClickListener(v -> confirmInvoiceInput(dialog, edtNote, btnReceiveInvoice, v));
        dialog.show();
    }

    private void openAddInvoice(View view) {
        this.invoiceLauncher.launch(new android.content.Intent(this, UpdateBillActivity.class));
    }

    /**
     * The same launcher serves the promo list and the invoice editor, with results routed through
     * onPromoResult.
     */
    private void registerActivityLaunchers() {
        this.invoiceLauncher = this.registerForActivityResult(new StartActivityForResult(), this::onPromoResult);
    }

    /**
     * False for a null or empty list and whenever any receiver, the placeholder included, has no
     * location.
     */
    private boolean hasAllReceiverLocations() {
        boolean result = this.receivers != null && this.receivers.size() > 0;
        if (result) {
            for (DeliveryInfoInput i : receivers) {
                if (i.getLocationInput() == null) {
                    result = false;
                }
            }
        }
        return result;
    }

    private static void dismissOkDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void onInvoiceDialogDismissed(DialogInterface dialogInterface) {
        this.dialogShown = false;
    }

    private static void dismissNoDriversDialog(DialogInterface dialogInterfave, int which) {
        dialogInterfave.dismiss();
    }

    /**
     * Saving the new order leaves sort mode and reloads the route in that order.
     */
    private void onSortClick(View view) {
        resetDeliveryState();
    }

    private static void dismissOnly(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Ignored while the location is disallowed and for non-receiver items. The item is passed for
     * editing along with the sender's coordinates as the nearby hint.
     */
    private void openReceiverEditor(View view, int index) {
        if (!isEditable) {
            return;
        }
        DeliveryInfoInput input = this.receiverAdapter.getItem(index);
        if (!input.isReceiver()) {
            return;
        }
        this.inputFragment = new InputDeliveryInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(InputDeliveryInformationFragment.ARG_INPUT_TYPE, InputDeliveryInformationFragment.ARG_INPUT_RECEIVER);
        if (senderInput != null && senderInput.getLocationInput() != null) {
            bundle.putDouble(InputDeliveryInformationFragment.ARG_NEARBY_LAT, senderInput.getLocationInput().getLatitude());
            bundle.putDouble(InputDeliveryInformationFragment.ARG_NEARBY_LON, senderInput.getLocationInput().getLongitude());
        }
        bundle.putSerializable(InputDeliveryInformationFragment.ARG_EDIT_DELIVERY_INFO, input);
        this.inputFragment.setArguments(bundle);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.inputFragment.show(transaction, InputDeliveryInformationFragment.TAG);
    }

    /**
     * A blank note is cleared when a coupon is set; otherwise the note is kept as typed. A checked
     * box attaches the adapter's selected invoice, and an unchecked one stores "0".
     */
    private void confirmInvoiceInput(android.app.Dialog dialog, LabeledTextInputLayout edtNote, CheckBox
            btnReceiveInvoice, View view) {
        dialog.cancel();
        if (edtNote.getEditText().getText().toString().trim().equals("") && !couponCode.equals("")) {
            this.invoiceNote = "";
        } else {
            this.invoiceNote = edtNote.getEditText().getText().toString();
        }
        this.invoiceId = btnReceiveInvoice.isChecked() ? this.invoiceAdapter.selectedId : "0";
    }

    /**
     * Checking shows the spinner and reloads invoices, selecting the default entry. Unchecking
     * only hides the list and leaves invoiceId as it was until confirm.
     */
    private void onBillCheckChanged(CheckBox button, CardView invoiceListContainer, View view) {
        if (button.isChecked()) {
            this.invoiceListHolder.setVisibility(View.VISIBLE);
            this.invoiceProgress.setVisibility(View.VISIBLE);

            invoiceListContainer.setVisibility(View.VISIBLE);
            invoiceList.setVisibility(View.GONE);
            this.loadInvoiceInfos(null);
        } else {
            invoiceListContainer.setVisibility(View.INVISIBLE);
            this.invoiceListHolder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Offers the request to drivers two at a time, one pair every delayMs (10 s), for at most
     * maxRounds pairs. After that, every driver not yet offered is sent in one request and the
     * loop ends delayMs later. It is built on the main thread, so the Handler posts back to the main thread and
     * run() may touch the UI.
     */
    public class PairRequestLoop implements Runnable {
        /**
         * Number of paired rounds before the remaining drivers go out as one batch. round counts
         * the pairs sent so far.
         */
        final int maxRounds;
        private Handler handler;
        int delayMs = 10000;
        int round = 0;

        int index = 0;
        List<String> receivers;
        String summary;

        PairRequestLoop(List<String> drivers, String summary) {
            this.maxRounds = 3;
            this.receivers = drivers;
            if (this.receivers == null) {
                this.receivers = new ArrayList<>();
            }
            this.summary = summary;
            this.handler = new Handler();
            this.start();
        }

        /**
         * Clears pending posts first, so calling start twice never leaves two chains of run()
         * posted.
         */
        void start() {
            this.stop();
            run();
        }

        /**
         * Removes this runnable and any other message on the handler. index and round are reset,
         * so a restart begins again with the first pair.
         */
        void stop() {
            this.handler.removeCallbacks(this);
            this.handler.removeCallbacksAndMessages(null);
            this.index = 0;
            this.round = 0;
        }

        @Override
        public void run() {
            // Round r offers drivers 2r and 2r + 1. With seven drivers a through g: "a,b", "c,d",
            // "e,f", then "g" as the batch, and the loop ends 10 s later. With three drivers:
            // "a,b", then "c,", then the end.
            StringBuilder builder = new StringBuilder();
            int i = this.round * 2;
            // Past the last paired round, the remaining drivers go out in one comma-joined batch
            // and, delayMs later, the loop stops whatever the answers. isRequesting is then
            // cleared so a back press no longer asks to cancel.
            if (this.round >= this.maxRounds) {
                if (i < receivers.size()) {
                    for (; i < receivers.size(); i++) {
                        if (i < receivers.size() - 1) {
                            builder.append(receivers.get(i)).append(",");
                        } else {
                            builder.append(receivers.get(i));
                        }
                    }
                    DeliveryActivity.this.sendRequestToDrivers(builder.toString(), this.summary);
                    // Moves round past the list, so the next run finds no drivers left and ends
                    // the loop.
                    this.round = (receivers.size() + 1) / 2;
                    this.handler.postDelayed(this, this.delayMs);
                    return;
                }
                DeliveryActivity.this.isRequesting = false;
                DeliveryActivity.this.onRequestNoDrivers(true);
                this.stop();
                return;
            }
            int j = i + 1;
            if (i < this.receivers.size()) {
                // The comma is appended even when no second driver follows, so the last of an odd
                // count goes out as "c,".
                builder.append(this.receivers.get(i)).append(",");
                if (j < receivers.size())
                    builder.append(this.receivers.get(j));
                DeliveryActivity.this.sendRequestToDrivers(builder.toString(), this.summary);
                this.round++;
                this.handler.postDelayed(this, this.delayMs);
            } else {
                DeliveryActivity.this.isRequesting = false;
                DeliveryActivity.this.onRequestNoDrivers(true);
                this.stop();
            }
        }
    }

    /**
     * Offers the request to one driver at a time in list order, one every delayMs (20 s). After
     * the last driver, it waits one more delay, ends the request as no drivers and stops. With
     * three drivers, sends go out at 0, 20 and 40 s, and the loop ends at 60 s. The Handler posts
     * to the main thread it was built on.
     */
    public class SingleRequestLoop implements Runnable {
        List<String> receivers;
        String summary;
        int delayMs = 20000;
        int index = 0;
        private Handler handler;

        SingleRequestLoop(List<String> drivers, String summary) {
            this.receivers = drivers;
            if (this.receivers == null) {
                this.receivers = new ArrayList<>();
            }
            this.summary = summary;
            this.handler = new Handler();
            this.start();
        }

        /**
         * stop runs first, so calling start again never leaves two chains of run() posted.
         */
        void start() {
            this.stop();
            run();
        }

        /**
         * Resetting index makes start begin again from the first driver.
         */
        void stop() {
            this.handler.removeCallbacks(this);
            this.handler.removeCallbacksAndMessages(null);
            this.index = 0;
        }

        @Override
        public void run() {
            // Same test as index < size. Each run sends one id, advances the index and posts the
            // next run.
            int i = this.index;
            if ((i + 1) <= this.receivers.size()) {
                DeliveryActivity.this.sendRequestToDrivers(this.receivers.get(this.index), this.summary);
                this.index++;
                this.handler.postDelayed(this, this.delayMs);
            } else {
                DeliveryActivity.this.isRequesting = false;
                DeliveryActivity.this.onRequestNoDrivers(true);
                this.stop();
            }
        }
    }
}
