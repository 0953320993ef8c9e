/*
 * Runs the passenger's booking screen: a map with pickup and destination markers, a booking panel
 * (RideInfoFragment), the driver request, and the trip that follows. Location events fill
 * currentLocation, and onMapReady stores the map; the first fix seen with a map runs
 * checkAccountVerification, which either rebuilds a running trip from the stored profile or shows
 * the pickup marker. A booking goes requestRide, then checkSurgePrice, then startDriverRequest
 * (now) or checkPickupAndRequest (scheduled), and finally sendDriverRequest in the way
 * driverRequestMethod picks. Pushes arrive through onDriverStatusMessage; an accepted request sets
 * tripActive and builds the trip fragments, and the trip messages end it.
 */
package com.gv.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.App;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.event.LocationChangeEvent;
import com.event.NewBookingAvailable;
import com.event.RefreshCabsFinishedEvent;
import com.event.UnauthorizedRequestEvent;
import com.zalnevan.DriverDetailFragment;
import com.zalnevan.DriverTimerMapFragment;
import com.zalnevan.RideInfoFragment;
import com.zalnevan.SelectBookingTimeBottomSheetFragment;
import com.zalnevan.TripTypeFragment;
import com.zalnevan.VehicleTypesDialog;
import com.general.files.ActivityNavigator;
import com.general.files.BottomSheetEstimator;
import com.general.files.DistanceComparator;
import com.general.files.DriverTracker;
import com.general.files.FcmBroadCaseReceiver;
import com.general.files.GcmBroadCastReceiver;
import com.general.files.GeneralFunctions;
import com.general.files.LocationUpdateTask;
import com.general.files.SlideAnimator;
import com.general.files.TripTracker;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.goviet.passenger.R;
import com.model.DeliveryInfoDetail;
import com.model.response.PagingResponse;
import com.model.response.SendRequestToDriversResponse;
import com.skyfishjy.library.RippleBackground;
import com.ui.CreateRoundedView;
import com.ui.GenerateAlertBox;
import com.ui.MaterialRippleLayout;
import com.ui.SelectableRoundedImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.util.passenger.AppConstants;
import app.util.passenger.BrowserUtils;
import app.util.passenger.PassengerUtils;
import app.util.passenger.PreferenceStore;

import io.reactivex.observers.DisposableObserver;

import timber.log.Timber;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.locale.LocaleStrings;

import app.attrs.AppEventListener;

import io.reactivex.Observable;

import tracking.SignupTracker;

import io.reactivex.android.schedulers.AndroidSchedulers;

import dialogs.MessageDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import routing.PolylineDecoder;

import listeners.TripTypeListener;

import io.reactivex.functions.Function;

/**
 * Activity that the map, the location task, the vehicle-type dialog, the booking panel, the
 * trip-type sheet and both push receivers call back into. Most of the state lives in plain fields
 * that those callbacks read and overwrite on the UI thread.
 */
public class MainActivity extends BaseRideActivity implements OnMapReadyCallback,
        LocationUpdateTask.LocationChangeListener, AppEventListener, VehicleTypesDialog.Listener,
        View.OnClickListener, RideInfoFragment.PromoStatusListener, TripTypeListener {
    //region View Binds
    @BindView(R.id.backCardView)
    CardView backCardView;
    @BindView(R.id.otherArea)
    View otherArea;
    /**
     * Holds the trip views: initTripFragments shows it and hides dragView1, and resetToHome and
     * showRideInfoFragment do the opposite.
     */
    @BindView(R.id.dragView)
    LinearLayoutCompat dragView;

    /**
     * Container of the booking panel (car_content); it is shown whenever the panel or the pickup
     * marker view is active.
     */
    @BindView(R.id.dragView1)
    FrameLayout dragView1;

    /**
     * Each tab (ride, deliver, other) has a plain image and a "sel" image; onClick shows exactly
     * one of each pair to mark the chosen tab.
     */
    @BindView(R.id.otherImageView)
    SelectableRoundedImageView otherImageView;
    @BindView(R.id.otherImageViewsel)
    SelectableRoundedImageView otherImageViewsel;
    @BindView(R.id.tvOther)
    TextView tvOther;
    /**
     * Re-centres the camera on the device's fix; resetToHome runs its click handler through
     * performClick.
     */
    @BindView(R.id.userLocBtnImgView)
    LinearLayout userLocBtnImgView;
    /**
     * Made visible when the search screen returns result 1010; onBackPressed checks it and imgDest
     * to decide between showSourceOnly and a normal back.
     */
    @BindView(R.id.imgSource)
    public ImageView imgSource;
    @BindView(R.id.imgDest)
    public ImageView imgDest;
    @BindView(R.id.deliverImgView)
    SelectableRoundedImageView deliverImgView;
    @BindView(R.id.deliverImgViewsel)
    SelectableRoundedImageView deliverImgViewsel;
    @BindView(R.id.deliverArea)
    View deliverArea;

    @BindView(R.id.rideImgView)
    SelectableRoundedImageView rideImgView;
    @BindView(R.id.rideImgViewsel)
    SelectableRoundedImageView rideImgViewsel;

    @BindView(R.id.tvDeliver)
    TextView tvDeliver;
    @BindView(R.id.ivDeliver)
    ImageView ivDeliver;
    @BindView(R.id.tvRide)
    TextView tvRide;

    @BindView(R.id.rideArea)
    View rideArea;
    @BindView(R.id.mainArea)
    LinearLayoutCompat mainArea;
    /**
     * Centre pin over the map; it is hidden whenever the trip timer fragment exists.
     */
    @BindView(R.id.pinImgView)
    public ImageView pinImgView;
    @BindView(R.id.emeTapImgView)
    public LinearLayout emeTapImgView;
    @BindView(R.id.mainContent)
    FrameLayout mainContent;
    //endregion

    //region Variables
    public Marker sourceMarker;
    /**
     * Destination marker; updateDestinationMarker removes it before adding the new one.
     */
    public Marker destMarker;
    SupportMapFragment mapFragment;
    public RippleBackground rippleBackground;
    /**
     * Null until onMapReady; the camera helpers retry for a short while when they find it null.
     */
    GoogleMap googleMap;
    /**
     * The booking panel, or null when none is shown. Request and booking calls read its coupon,
     * note, invoice and fare from it and fall back to defaults when it is null.
     */
    public RideInfoFragment rideInfoFragment;
    /**
     * Main stop (index 0) of a delivery trip that was rebuilt from the profile.
     */
    private DeliveryInfoDetail deliveryDetail;
    DriverTimerMapFragment driverTimerFragment;
    /**
     * The other stops of a rebuilt delivery trip, sorted by index; null when the trip had none.
     */
    private List<DeliveryInfoDetail> deliveryDetails;
    DriverDetailFragment driverDetailFragment;
    /**
     * Time in ms of the latest driver request send; the accept and cancel analytics report the
     * seconds elapsed since then.
     */
    long requestStartTime;
    List<Map<String, String>> driverList;
    private AlertDialog sorryDialog;
    GcmBroadCastReceiver gcmReceiver;
    private FcmBroadCaseReceiver fcmReceiver;
    /**
     * Trip values, both the driver's and the passenger's, handed as "TripData" to both trip
     * fragments; initTripFragments creates a new map each time.
     */
    HashMap<String, String> tripData;
    SelectableRoundedImageView selectedImageView;
    /**
     * Timeout of the "All" request method; when it finishes, the no-drivers dialog appears.
     */
    CountDownTimer countdownTimer;
    /**
     * Active requester for the "Time" and "Distance" methods; cancelTimers resets it and sets it
     * to null.
     */
    SequentialDriverRequester sequentialRequester;
    BatchedDriverRequester batchRequester;
    /**
     * Result intent of the delivery details screen; sendDriverRequest reads the package and
     * receiver extras from it.
     */
    Intent pendingIntent;
    public GeneralFunctions generalFunctions;
    AlertDialog surgeDialog;
    public Location currentLocation;
    /**
     * Nearby drivers as maps with keys such as "driver_id", "Name" and "vLicencePlate"; they give
     * the request ids, the push channels and the accepted driver's trip data.
     */
    public ArrayList<HashMap<String, String>> drivers;
    public DriverTracker driverTracker;
    public TripTracker backgroundTracker;
    public BottomSheetEstimator estimator;
    /**
     * Chosen pickup point; setPickupLocation also pushes it to the estimator, but
     * initTripFragments assigns the field directly.
     */
    public Location pickupLocation;
    /**
     * Trip id of the most recent push; TripCancelledByDriver compares it with activeTripId.
     */
    private String activeTripIdTemp;
    private MessageDialog messageDialog;
    public VehicleTypesDialog vehicleTypesDialog;
    public String userProfileJson = "";
    public String cabTypeId = "";
    public String pickupRegion = "";
    public String pickupZone = "";
    public String pickupArea = "";
    /**
     * True only after setDestination(..., true); the panel and the delivery flow need it.
     */
    public boolean hasDestination = false;
    /**
     * Destination coordinates kept as text; blank means none, and parsing falls back to 0.
     */
    public String destLatitude = "";
    public String destLongitude = "";
    public String destAddress = "";
    public String extraInfo = "";
    public String pickupAddress = "";
    /**
     * Starts as "Ride" but is overwritten from the profile's APP_TYPE in onCreate and on every
     * resume.
     */
    public String appType = "Ride";
    public ArrayList<String> extraOptions = new ArrayList<>();
    /**
     * Set before the card payment screen opens, so that the next resume reads the profile again.
     */
    public boolean profileRefreshPending = false;
    public boolean userLocationPressed = false;
    public String extraKey = "";
    public boolean isUfx = false;
    /**
     * Makes checkAccountVerification run only once, on the first fix that arrives after the map is
     * ready.
     */
    boolean waitingForFirstLocation = true;
    boolean isCashPayment = true;
    /**
     * Set when a request is accepted or when the profile shows a running trip. While it is false,
     * the trip messages are ignored; while it is true, no estimator is created.
     */
    boolean tripActive = false;
    String driverId = "";
    String tripId = "";
    /**
     * One of "All", "Time", "Distance" or "DistanceType2" (other values act like "All");
     * loadDriverRequestMethod reads it from the profile.
     */
    String driverRequestMethod = "All";
    /**
     * Chosen pickup time as "yyyy-MM-dd HH:mm:ss", sent together with scheduledTimeZone.
     */
    String scheduledDate = "";
    String scheduledTimeZone = "";
    /**
     * "Now", "Later", or "" after resetToHome; the delivery details result uses it to choose
     * between request and schedule.
     */
    String bookingType = "";
    AlertDialog pickupTypeDialog = null;
    String rideType = "";
    String bookingLabel = "";
    String viewMode = "List";
    String pendingPickupAddress = "";
    /**
     * Trip id from the profile's TripDetails at creation; when it is non-empty,
     * checkAccountVerification rebuilds that trip.
     */
    String activeTripId = "";
    boolean tripCompletePending = false;
    /**
     * Chosen tab ("Ride" or "Deliver"), passed to a new panel as "RideDeliveryType".
     */
    String rideDeliveryType = "";
    public FragmentManager fragmentManager = getSupportFragmentManager();
    List<Polyline> routePolylines = new ArrayList<>();
    /**
     * "BookLimousine" or ""; a limousine turns off the panel's ride-later option and opens the day
     * screen instead of the time picker.
     */
    public String serviceCategory = "";
    public String stateName = "";
    public String countryName = "";
    /**
     * False after setServiceAvailable(false); showRideInfoFragment then does not open the panel.
     */
    private boolean isServiceAvailable = true;
    private boolean restartFlag = false;
    /**
     * A driver id list used by the next startDriverRequest in place of the nearby list, then
     * cleared.
     */
    String presetDriverIds = "";
    String couponCode = "";
    /**
     * Member id followed by epoch seconds; made once per startDriverRequest and sent with every
     * send of that request.
     */
    String requestId = "";
    /**
     * The full id list of the current request, sent with each send while targetDriverIds narrows
     * to one driver.
     */
    String requestedDriverIds = "";
    public String cabTypeName = "";
    public Double surgeMultiplier;
    /**
     * The chained assignment sets both surgeMultiplier and baseMultiplier to 0.0.
     */
    public Double baseMultiplier = surgeMultiplier = 0.0;
    /**
     * While false, onBackPressed returns right after closing the panel.
     */
    private boolean exitConfirmed = false;
    /**
     * Keeps onUnauthorizedRequestEvent from clearing the session and restarting more than once.
     */
    private boolean sessionExpired = false;
    /**
     * Request code returned by the first successful send; cancelRequest and the later sends carry
     * it.
     */
    private String msgCode = null;
    /**
     * Number of successful sends of the current request; sendDriverRequest uses it to pick the
     * next driver.
     */
    private int driverPage = 0;
    /**
     * Disposed in onDestroy; getRideDisposables hands it to callers.
     */
    protected final CompositeDisposable rideDisposables = new CompositeDisposable();
    public boolean exitOnBack = false;
    /**
     * Retry count that moveCameraWhenReady, moveCameraTo and moveCameraZoom share; only
     * moveCameraZoom sets it back to 0.
     */
    private int mapRetryCount = 0;
    /**
     * The vehicle types of the pickup's area, one JSON object text each, as the estimator last
     * loaded them. The booking panel keeps those of its service type.
     */
    public ArrayList<String> vehicleList = new ArrayList<>();
    /**
     * The car type the panel's fare estimate is priced for (sent as "cartype"): the launch extra
     * "cartype".
     */
    public String isDefaultFare = "";
    /**
     * Follows the device's location; each fix arrives as the sticky LocationChangeEvent.
     */
    private LocationUpdateTask locationUpdateTask;
    //endregion

    //region Dialog Action Helpers
    private void cancelAndReset(DialogInterface d, int w) {
        // Done button of showInfoDialog: after a driver cancellation the app restarts from the
        // beginning.
        d.cancel();
        generalFunctions.restartApp();
    }

    /**
     * withReset decides whether OK also restarts the app; sendDriverRequest passes true only for
     * its general error message.
     */
    private void onPositiveDismiss(boolean withReset, DialogInterface d, int w) {
        d.dismiss();
        if (withReset) generalFunctions.restartApp();
    }

    /**
     * Runs when the delivery end dialog closes: on success the rating screen opens for the trip id
     * in TripDetails and the whole task closes; on failure handleFailure runs.
     */
    private void onDeliveryDialogDismissed(boolean success, String tripDetails, DialogInterface d) {
        if (success) {
            Bundle b = new Bundle();
            b.putString("tripId", GeneralFunctions.getJsonValue("iTripId", tripDetails));
            new ActivityNavigator(this).startActivity(RatingActivity.class, b);
            stopDriverTracker();
            androidx.core.app.ActivityCompat.finishAffinity(this);
        } else {
            generalFunctions.handleFailure();
        }
    }

    /**
     * Moves to cp and redraws the pickup marker once the animation ends; with no map yet it posts
     * itself again.
     */
    private void moveCameraWhenReady(CameraPosition cp) {
        if (googleMap == null) {
            // Post-increment gives at most three retries 200 ms apart: counts 0, 1 and 2 retry,
            // and at 3 it stops.
            if (mapRetryCount++ < 3) new Handler().postDelayed(() -> moveCameraWhenReady(cp), 200);
            return;
        }
        // A jump followed by an animation to the same position, so the callback below still runs
        // once the animation ends.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                LatLng pos = googleMap.getCameraPosition().target;
                // Only while no driver is assigned (driverId empty) is the pickup marker put back
                // at the device's fix.
                if (currentLocation != null && googleMap != null && driverId.isEmpty()) {
                    if (sourceMarker != null) sourceMarker.remove();
                    sourceMarker = googleMap.addMarker(new MarkerOptions()
                            .zIndex(1.0f)
                            .position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                            .title("Điểm đi")
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_loc_marker_car))));
                }
                // Runs after the camera settles, so that the panel's ride-later option matches
                // serviceCategory.
                applyServiceSettings();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * "Later" closes the type dialog and opens the time picker, whose callback runs the surge
     * check with the chosen date.
     */
    private void onPickUpLaterClicked(View v) {
        cancelPickUpDialog();
        showBookingTimePicker();
    }

    private void onCancelPickUpClicked(View v) {
        cancelPickUpDialog();
    }

    /**
     * The booking type is set before the surge check, because openDeliveryDetails passes it on as
     * "isDeliverNow".
     */
    private void onPickUpNowClicked(View v) {
        setBookingType("Now");
        cancelPickUpDialog();
        checkSurgePrice("");
    }

    /**
     * Back step while a search pin image is shown: hides both images, lowers their margins,
     * redraws the pickup marker and zooms to 16 on it.
     */
    private void showSourceOnly() {
        if (imgDest != null && imgDest.getVisibility() == View.VISIBLE) imgDest.setVisibility(View.GONE);
        if (imgSource != null && imgSource.getVisibility() == View.VISIBLE) imgSource.setVisibility(View.GONE);
        adjustMarkerMargins(false);
        // Without a map or a pickup point, only the images and margins change.
        if (googleMap != null && getPickupLocation() != null) {
            if (sourceMarker != null) sourceMarker.remove();
            sourceMarker = googleMap.addMarker(new MarkerOptions()
                    .zIndex(1.0f)
                    .position(new LatLng(getPickupLocation().getLatitude(), getPickupLocation().getLongitude()))
                    .title("Điểm đi")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_loc_marker_car))));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng pickUpLocation = new LatLng(getPickupLocation().getLatitude(), getPickupLocation().getLongitude());
            builder.include(pickUpLocation);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(pickUpLocation));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pickUpLocation, 16f);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Handles a location push on the UI thread by its "MsgType"; types not listed are dropped
     * here.
     */
    private void handleLocationMessage(String message) {
        String msgType = GeneralFunctions.getJsonValue("MsgType", message);
        switch (msgType) {
            case "LocationUpdate": {
                // Driver markers belong to the estimator, so without one a driver's move is
                // dropped.
                if (estimator == null) return;
                String driverId = GeneralFunctions.getJsonValue("iDriverId", message);
                String lat = GeneralFunctions.getJsonValue("vLatitude", message);
                String lon = GeneralFunctions.getJsonValue("vLongitude", message);
                Marker m = findDriverMarker(driverId, false);
                String appType = GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson);
                // Coordinates that do not parse become 0; the last flag is false only when the
                // profile's APP_TYPE is UberX.
                PassengerUtils.animateMarker(m, new LatLng(generalFunctions.parseDouble(0, lat),
                        generalFunctions.parseDouble(0, lon)), false, googleMap, !appType.equalsIgnoreCase("UberX"));
                break;
            }
            // Driver moves during a trip go to the timer fragment, which owns the trip map.
            case "LocationUpdateOnTrip":
                if (driverTimerFragment != null) {
                    driverTimerFragment.onLocationUpdate(message);
                }
                break;
            case "TripRequestCancel":
                // Only the one-driver-at-a-time methods react: cancel drops the pending step and
                // asks the next driver at once instead of after the delay.
                if (driverRequestMethod.equals("Distance") || driverRequestMethod.equals("Time")) {
                    if (sequentialRequester != null) sequentialRequester.cancel();
                }
                break;
        }
    }

    private void openNotifications(int btnId) {
        // The alert's button opens the notification screen only when the "hidepopup" preference is
        // "true"; btnId is not checked.
        String notificationStatus = PreferenceStore.instance.getString(this, "hidepopup", "false");
        if (notificationStatus.equals("true")) {
            Intent intent = new Intent(App.getContext(), NotiActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Runs once the messaging token has been fetched at TripEnd. The token stays null if the fetch
     * failed, and the profile request is still sent.
     */
    private void sendDeviceToken(String message, Task<InstanceIdResult> task) {
        String deviceToken = null;
        try {
            if (task.isSuccessful() && task.getResult() != null) {
                InstanceIdResult result = task.getResult();
                deviceToken = result.getToken();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        Observable request = apiService.getDetail(generalFunctions.getMemberId(), "Android", PassengerUtils.getVersionName(), AppConstants.APP_TYPE, deviceToken);
        // Network on the io scheduler, parsing on computation, and the result handled on the main
        // thread.
        disposables.add((Disposable) request.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String result) {
                PagingResponse response = new PagingResponse();
                if (result != null && !result.equals("")) {
                    response.setIsDataAvailable(GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, result));
                    response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, result));
                } else {
                    // A null or empty reply counts as failed: an error is shown and no trip end
                    // appears.
                    response.setIsFailed(true);
                }
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            public void onNext(PagingResponse paging) {
                if (!paging.getIsFailed()) {
                    if (paging.getIsDataAvailable()) {
                        // Only a reply with a true status replaces the stored profile; showTripEnd
                        // then reads TripDetails from it.
                        userProfileJson = paging.getMessage();
                    }
                    showTripEnd(GeneralFunctions.getJsonValue("sMessage", message),
                            GeneralFunctions.getJsonValue("Reason", message), true);
                } else {
                    generalFunctions.showError();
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

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showRideInfoFragment(int selectedCar) {
        // The panel stays closed while the service is unavailable for the pickup area.
        if (!isServiceAvailable) return;

        // The panel is built once. Its arguments (tab type, cartype, "reserver") are read only
        // here, so later changes do not reach a panel that already exists.
        if (rideInfoFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("RideDeliveryType", rideDeliveryType);
            bundle.putString("cartype", cabTypeName);
            bundle.putBoolean("reserver", getIntent().getBooleanExtra("reserver", false));
            // The panel reports a route as an encoded path with its two end points, and drawRoute
            // puts it on the map.
            rideInfoFragment = RideInfoFragment.newInstance((imgUrl, width, height) -> drawRoute(imgUrl, width, height));
            rideInfoFragment.setArguments(bundle);
            rideInfoFragment.setPromoListener(this);
        }
        if (driverTimerFragment != null) pinImgView.setVisibility(View.GONE);
        configureRideInfo(selectedCar);
        dragView.setVisibility(View.GONE);
        dragView1.setVisibility(View.VISIBLE);
        backCardView.setVisibility(View.VISIBLE);
        // commit throws IllegalStateException after the state has been saved, so the same replace
        // is retried with commitAllowingStateLoss; both paths clear addressPicked.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.car_content, rideInfoFragment).commit();
            SearchActivity.addressPicked = false;
        } catch (IllegalStateException ex) {
            getSupportFragmentManager().beginTransaction().replace(R.id.car_content, rideInfoFragment).commitAllowingStateLoss();
            SearchActivity.addressPicked = false;
        }
        toggleDeliveryArea(false);
        // The marker label is the first comma part of the address plus " ...", e.g. "12 Main St,
        // Ward 3" gives "12 Main St ...".
        if (hasDestination && googleMap != null && !getDestLatitude().trim().equals("") && !getDestLongitude().trim().equals("")) {
            destMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(generalFunctions.parseDouble(0, getDestLatitude()), generalFunctions.parseDouble(0, getDestLongitude())))
                    .title("Điểm đến")
                    .zIndex(1.0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(MainActivity.this, R.drawable.ic_user, getDestAddress().split(",")[0] + " ..."))));
            moveCameraTo(generalFunctions.parseDouble(0, getDestLatitude()), generalFunctions.parseDouble(0, getDestLongitude()));
        }
    }

    private static boolean hideMarkerInfo(Marker marker) {
        // Returning true consumes the tap, so the map opens no info window and does not move to
        // the marker.
        marker.hideInfoWindow();
        return true;
    }

    private static void hidePromoCard(CardView a, View b) {
        a.setVisibility(View.GONE);
    }

    /**
     * Accepting the surge continues the way checkSurgePrice would have: a non-empty pickUpType (a
     * scheduled date) books for later, an empty one requests drivers now.
     */
    private void onAcceptSurge(String pickUpType, View v) {
        surgeDialog.dismiss();
        boolean isScheduled = !pickUpType.trim().equals("");
        if (isScheduled) {
            checkPickupAndRequest();
        } else {
            startDriverRequest();
        }
    }

    private void onDeclineSurge(View v) {
        surgeDialog.dismiss();
        // Declining resets the panel but stays on the booking view.
        resetRideState(false);
    }

    /**
     * Entry point for every push on the UI thread: it handles the "MsgType" driver statuses, and
     * anything else (an empty MsgType included) goes to onMessageReceived.
     */
    private void handleDriverStatus(String message) {
        String msgType = GeneralFunctions.getJsonValue("MsgType", message);
        switch (msgType) {
            case "LocationUpdate": {
                if (estimator == null) return;
                String driverId = GeneralFunctions.getJsonValue("iDriverId", message);
                String lat = GeneralFunctions.getJsonValue("vLatitude", message);
                String lon = GeneralFunctions.getJsonValue("vLongitude", message);
                Marker m = findDriverMarker(driverId, false);
                String appType = GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson);
                PassengerUtils.animateMarker(m,
                        new LatLng(generalFunctions.parseDouble(0, lat), generalFunctions.parseDouble(0, lon)),
                        false, googleMap, !appType.equalsIgnoreCase("UberX"));
                break;
            }
            case "LocationUpdateOnTrip":
                if (driverTimerFragment != null) driverTimerFragment.onLocationUpdate(message);
                break;
            case "TripRequestCancel":
                if (driverRequestMethod.equals("Distance") || driverRequestMethod.equals("Time")) {
                    if (sequentialRequester != null) sequentialRequester.cancel();
                }
                break;
            // Marks the driver as arrived in the timer fragment; the extra message box appears
            // only for rides.
            case "DriverArrived":
                if (driverTimerFragment != null) {
                    driverTimerFragment.driverArrived = true;
                    driverTimerFragment.setStatusText(generalFunctions.getLabel("", "LBL_DRIVER_ARRIVED_TXT"));
                }
                final String rawState = this.rideType;
                if (rawState != null && rawState.equals("Ride")) {
                    generalFunctions.showMessage("", generalFunctions.getLabel("", "LBL_DRIVER_ARRIVED_TXT"));
                }
                break;
            default:
                onMessageReceived(message);
                break;
        }
    }

    /**
     * "View bookings" button of showBookingSuccess: opens HomeActivity with the profile and
     * "isrestart".
     */
    private void onOpenHistory(DialogInterface dialog, int which) {
        dialog.cancel();
        Bundle bn = new Bundle();
        bn.putString("UserProfileJson", userProfileJson);
        bn.putBoolean("isrestart", true);
        new ActivityNavigator(this).startActivity(HomeActivity.class, bn);
    }

    /**
     * OK button of showBookingSuccess: starts a fresh MainActivity and closes the rest of the
     * task.
     */
    private void onReturnHome(DialogInterface dialog, int which) {
        dialog.cancel();
        Bundle bn = new Bundle();
        bn.putString("USER_PROFILE_JSON", userProfileJson);
        new ActivityNavigator(this).startActivity(MainActivity.class, bn);
        finishAffinity();
    }

    private void openVerifyInfo(Bundle bn, View view) {
        // Result 135 makes onActivityResult reload the profile, whatever the result code.
        new ActivityNavigator(this).startActivityForResult(VerifyInfoActivity.class, bn, 135);
    }

    /**
     * Replaces the drawn route: earlier polylines are removed, the path is decoded, and grey
     * dotted links join start and end to the road route, which is drawn in blue with round caps.
     */
    private void drawRoute(String encodedPath, LatLng start, LatLng end) {
        PolylineDecoder polylineDecoder = new PolylineDecoder();
        if (googleMap != null) {
            if (routePolylines != null && !routePolylines.isEmpty()) {
                for (Polyline polyline : routePolylines) {
                    polyline.remove();
                }
                routePolylines.clear();
            }
            try {
                // A decoding error is swallowed; the camera below still frames pickup and
                // destination.
                final List<LatLng> points = polylineDecoder.decode(encodedPath);
                if (points != null && points.size() > 0) {
                    if (start != null) {
                        // The dotted link covers the gap between the pinned pickup and the first
                        // decoded road point; the one after the route does the same for the
                        // destination.
                        PolylineOptions booking = new PolylineOptions().add(start).add(points.get(0)).width(8).pattern(Arrays.asList(new Gap(10), new Dot())).color(Color.GRAY);
                        routePolylines.add(googleMap.addPolyline(booking));
                    }
                    if (end != null) {
                        final PolylineOptions afterBooking = new PolylineOptions().add(points.get(points.size() - 1)).add(end).width(8).pattern(Arrays.asList(new Gap(10), new Dot())).color(Color.GRAY);
                        routePolylines.add(googleMap.addPolyline(afterBooking));
                    }
                    Polyline route = googleMap.addPolyline(
                            new PolylineOptions().addAll(points).width(10).color(ContextCompat.getColor(this, R.color.blue_06)).startCap(new RoundCap()).endCap(new RoundCap()).jointType(JointType.ROUND)
                    );
                    routePolylines.add(route);
                }
            } catch (Exception ignored) {
            }
            // The frame comes from pickupLocation and the destination fields, not from the decoded
            // path.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng current = new LatLng(pickupLocation.getLatitude(), pickupLocation.getLongitude());
            builder.include(current);
            LatLng destination = new LatLng(Double.parseDouble(destLatitude), Double.parseDouble(destLongitude));
            builder.include(destination);
            LatLngBounds bounds = builder.build();
            int padding = PassengerUtils.dpToPx(this, 290);
            // The bounds are fitted into a 290 dp by 290 dp box with 100 px padding, after a jump
            // to the pickup.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding, padding, 100);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(current));
            googleMap.animateCamera(cameraUpdate);
            if (rideInfoFragment != null) {
                // The driver note from the launch intent is copied into the panel each time a
                // route is drawn.
                rideInfoFragment.noteToDriver = getIntent().getStringExtra("note_to_driver");
            }
        }
    }

    /**
     * Builds the timer and driver-detail fragments on one shared tripData. With isRecovery false
     * the data comes from the accepted driver in drivers; with true, from the profile's
     * TripDetails, DriverDetails and DriverCarDetails.
     */
    private void initTripFragments(boolean isRecovery) {
        driverDetailFragment = new DriverDetailFragment();
        driverTimerFragment = new DriverTimerMapFragment();
        Bundle args = new Bundle();
        // The flag is passed as text, "true" or "false".
        args.putString("isAppRestarted", isRecovery + "");
        tripData = new HashMap<>();
        // A driver is assigned, so the request timeout and the requesters stop.
        cancelTimers();
        if (!isRecovery) {
            // Without a driver list the accepted driver cannot be looked up, so the app restarts.
            if (drivers == null) {
                generalFunctions.restartApp();
                return;
            }
            boolean ok = false;
            for (int i = 0; i < drivers.size(); i++) {
                HashMap<String, String> item = drivers.get(i);
                // Looks for the accepted driver by "driver_id"; if none matches, the loop ends
                // with ok false and the app restarts.
                if (item.get("driver_id").equals(driverId)) {
                    tripData.put("PickUpLatitude", getPickupLocation().getLatitude() + "");
                    tripData.put("PickUpLongitude", getPickupLocation().getLongitude() + "");
                    tripData.put("PickUpAddress", pickupAddress);
                    // Icon type and vehicle name come from the profile's VehicleTypes table,
                    // looked up by the chosen cabTypeId.
                    tripData.put("eIconType", generalFunctions.getTableValue(cabTypeId, "VehicleTypes", "eIconType", userProfileJson));
                    tripData.put("vVehicleType", generalFunctions.getTableValue(cabTypeId, "VehicleTypes", "vVehicleType_VN", userProfileJson));
                    tripData.put("vDeliveryConfirmCode", "");
                    tripData.put("DriverTripStatus", "");
                    tripData.put("DriverPhone", item.get("vPhone_driver"));
                    tripData.put("DriverRating", item.get("average_rating"));
                    tripData.put("DriverAppVersion", item.get("iAppVersion"));
                    tripData.put("DriverLatitude", item.get("Latitude"));
                    tripData.put("DriverLongitude", item.get("Longitude"));
                    tripData.put("DriverImage", item.get("driver_img"));
                    // The full name joins first and last name with a space, e.g. "An" and "Tran"
                    // give "An Tran".
                    tripData.put("DriverName", item.get("Name") + " " + item.get("LastName"));
                    tripData.put("DriverCarPlateNum", item.get("vLicencePlate"));
                    tripData.put("DriverCarName", item.get("make_title"));
                    tripData.put("DriverCarModelName", item.get("model_title"));
                    tripData.put("eType", getRideType());
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                generalFunctions.restartApp();
                return;
            }
            if (tripData != null) showDriverDialog();
        } else {
            String tripDetails = GeneralFunctions.getJsonValue("TripDetails", userProfileJson);
            String driverDetails = GeneralFunctions.getJsonValue("DriverDetails", userProfileJson);
            String carDetails = GeneralFunctions.getJsonValue("DriverCarDetails", userProfileJson);
            String payMode = GeneralFunctions.getJsonValue("vTripPaymentMode", tripDetails);
            String endLat = GeneralFunctions.getJsonValue("tEndLat", tripDetails);
            String endLng = GeneralFunctions.getJsonValue("tEndLong", tripDetails);
            String endAddr = GeneralFunctions.getJsonValue("tDaddress", tripDetails);
            // Only the exact payment mode "Cash" keeps isCashPayment true.
            isCashPayment = payMode.equals("Cash");
            driverId = GeneralFunctions.getJsonValue("iDriverId", tripDetails);
            tripId = GeneralFunctions.getJsonValue("iTripId", tripDetails);
            rideType = GeneralFunctions.getJsonValue("eType", tripDetails);

            // For a delivery, index 0 is the main stop; every other index goes into a list that is
            // sorted before it is stored.
            if ("Deliver".equals(rideType)) {
                JSONArray deliveryInfoArray = generalFunctions.getJsonArray("delivery_info", tripDetails);
                if (deliveryInfoArray != null && deliveryInfoArray.length() > 0) {
                    List<DeliveryInfoDetail> tripsWithoutMain = new ArrayList<>();
                    for (int j = 0; j < deliveryInfoArray.length(); j++) {
                        // A stop with a missing or wrong-typed field is skipped by the catch; the
                        // loop goes on with the next.
                        try {
                            JSONObject caRtObj = deliveryInfoArray.getJSONObject(j);
                            DeliveryInfoDetail dif = null;
                            if (caRtObj != null) {
                                int rowId = caRtObj.getInt("index");
                                if (rowId != 0) {
                                    dif = new DeliveryInfoDetail();
                                    dif.setStatus(caRtObj.getInt("status"));
                                    dif.setIndex(rowId);
                                    dif.setAddress(caRtObj.getString("address"));
                                    dif.setName(caRtObj.getString("name"));
                                    dif.setPhone(caRtObj.getString("phone"));
                                    dif.setLatitude(caRtObj.getString("latitude"));
                                    dif.setLongitude(caRtObj.getString("longitude"));
                                    dif.setCod(caRtObj.getInt("cod"));
                                    dif.setWeight(caRtObj.getString("weight"));
                                    dif.setType(caRtObj.getString("type"));
                                } else {
                                    // index 0 is the main delivery point
                                    deliveryDetail = new DeliveryInfoDetail();
                                    deliveryDetail.setStatus(caRtObj.getInt("status"));
                                    deliveryDetail.setIndex(rowId);
                                    deliveryDetail.setAddress(caRtObj.getString("address"));
                                    deliveryDetail.setName(caRtObj.getString("name"));
                                    deliveryDetail.setPhone(caRtObj.getString("phone"));
                                    deliveryDetail.setLatitude(caRtObj.getString("latitude"));
                                    deliveryDetail.setLongitude(caRtObj.getString("longitude"));
                                    deliveryDetail.setCod(caRtObj.getInt("cod"));
                                    deliveryDetail.setWeight(caRtObj.getString("weight"));
                                    deliveryDetail.setType(caRtObj.getString("type"));
                                }
                                if (dif != null) tripsWithoutMain.add(dif);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (tripsWithoutMain.size() > 0) {
                        // Sorted by ascending index, e.g. stops 3, 1, 2 become 1, 2, 3; with no
                        // extra stops deliveryDetails keeps its old value.
                        Collections.sort(tripsWithoutMain,
                                (lhs, rhs) -> Integer.valueOf(lhs.getIndex()).compareTo(rhs.getIndex()));
                        deliveryDetails = new ArrayList<>();
                        deliveryDetails.addAll(tripsWithoutMain);
                    }
                }
            }

            // A destination counts only when neither coordinate is "0.0" or empty and the address
            // is neither empty nor "Not Set"; otherwise the destination fields stay as they were.
            if (!endLat.equals("0.0") && !endLng.equals("0.0") && !endAddr.equals("Not Set") && !endLat.equals("") && !endLng.equals("") && !endAddr.equals("")) {
                hasDestination = true;
                destAddress = endAddr;
                destLatitude = endLat;
                destLongitude = endLng;
            }

            tripData.put("eIconType", GeneralFunctions.getJsonValue("eIconType", tripDetails));
            tripData.put("PickUpLatitude", GeneralFunctions.getJsonValue("tStartLat", tripDetails));
            tripData.put("PickUpLongitude", GeneralFunctions.getJsonValue("tStartLong", tripDetails));
            tripData.put("vDeliveryConfirmCode", GeneralFunctions.getJsonValue("vDeliveryConfirmCode", tripDetails));
            tripData.put("PickUpAddress", GeneralFunctions.getJsonValue("tSaddress", tripDetails));
            tripData.put("vVehicleType", GeneralFunctions.getJsonValue("vVehicleType", tripDetails));
            tripData.put("eType", GeneralFunctions.getJsonValue("eType", tripDetails));
            tripData.put("DriverTripStatus", GeneralFunctions.getJsonValue("vTripStatus", driverDetails));
            tripData.put("DriverPhone", GeneralFunctions.getJsonValue("vPhone", driverDetails));
            tripData.put("DriverRating", GeneralFunctions.getJsonValue("vAvgRating", driverDetails));
            tripData.put("DriverAppVersion", GeneralFunctions.getJsonValue("iAppVersion", driverDetails));
            tripData.put("DriverLatitude", GeneralFunctions.getJsonValue("vLatitude", driverDetails));
            tripData.put("DriverLongitude", GeneralFunctions.getJsonValue("vLongitude", driverDetails));
            tripData.put("DriverImage", GeneralFunctions.getJsonValue("vImage", driverDetails));
            tripData.put("DriverName", GeneralFunctions.getJsonValue("vName", driverDetails) + " " + GeneralFunctions.getJsonValue("vLastName", driverDetails));
            tripData.put("DriverCarPlateNum", GeneralFunctions.getJsonValue("vLicencePlate", carDetails));
            tripData.put("DriverCarName", GeneralFunctions.getJsonValue("make_title", carDetails));
            tripData.put("DriverCarModelName", GeneralFunctions.getJsonValue("model_title", carDetails));
        }

        // Keys shared by both paths; driverId and tripId come from the accept message or from the
        // profile.
        tripData.put("iDriverId", driverId);
        tripData.put("iTripId", tripId);
        tripData.put("PassengerName", GeneralFunctions.getJsonValue("vName", userProfileJson));
        tripData.put("PassengerImageName", GeneralFunctions.getJsonValue("vImgName", userProfileJson));
        args.putSerializable("TripData", tripData);

        driverTimerFragment.setArguments(args);
        driverDetailFragment.setArguments(args);
        driverDetailFragment.setArguments(args);

        // The pickup point is rebuilt from the trip values (unparsable values become 0) and
        // assigned directly, so the estimator is not told.
        Location pickupLoc = new Location("");
        pickupLoc.setLatitude(generalFunctions.parseDouble(0, tripData.get("PickUpLatitude")));
        pickupLoc.setLongitude(generalFunctions.parseDouble(0, tripData.get("PickUpLongitude")));
        pickupLocation = pickupLoc;

        // The panel is dropped for the trip; markCouponChanged is called on it first.
        if (rideInfoFragment != null) {
            rideInfoFragment.markCouponChanged();
            rideInfoFragment = null;
        }

        // Called directly on the base class; any exception is only logged.
        try {
            super.onPostResume();
        } catch (Exception e) {
            Timber.e(e);
        }

        if (driverDetailFragment != null) {
            // The service tabs are greyed out during a trip.
            deliverArea.setVisibility(View.GONE);
            otherArea.setEnabled(false);
            deliverArea.setEnabled(false);
            rideArea.setEnabled(false);
        }

        // Fragments are committed only while the activity is alive; a finishing activity restarts
        // the app instead.
        if (!isFinishing()) {
            dragView.setVisibility(View.VISIBLE);
            dragView1.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.headerContainer, driverTimerFragment)
                    .commit();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.driver_detail_content, driverDetailFragment)
                    .commit();

            new SlideAnimator(userLocBtnImgView, MainActivity.this, R.anim.design_bottom_sheet_slide_in, 200, true).start();
        } else {
            generalFunctions.restartApp();
        }
    }

    /**
     * Draws the marker layout, with the given icon and label, into a bitmap sized to the layout.
     * The context is cast to Activity to read the screen size, so it must be one.
     */
    public static Bitmap createMarkerBitmap(Context context, int resourceId, String label) {
        Bitmap bitmap;
        View customMarkerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
        ImageView dp = customMarkerView.findViewById(R.id.user_dp);
        dp.setImageResource(resourceId);
        TextView name = customMarkerView.findViewById(R.id.name);
        name.setText(label);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A width of 52 px is requested, and the raw screen pixel counts passed as measure specs
        // carry no mode bits, which MeasureSpec reads as UNSPECIFIED, so the view takes its
        // natural size.
        customMarkerView.setLayoutParams(new ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT));
        customMarkerView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        customMarkerView.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        customMarkerView.buildDrawingCache();
        bitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        customMarkerView.draw(canvas);
        return bitmap;
    }

    private void resetSelectedDriver() {
        // With msgCode cleared, the next sendDriverRequest sends the whole list again as a first
        // send.
        msgCode = null;
        driverPage = 0;
    }

    private void configureRideInfo(int selectedCar) {
        if (rideInfoFragment == null) return;
        // The panel is forced to "Ride" and to the vehicle index the caller chose.
        rideInfoFragment.serviceType = "Ride";
        rideInfoFragment.selectedIndex = selectedCar;
    }

    /**
     * Shows the booking layout and puts the pickup marker at the pickup point, or at the device's
     * fix if none is set; with no fix or no map yet, no marker is drawn.
     */
    private void showPickupMarker() {
        Bundle bn = new Bundle();
        bn.putBoolean("isUfx", isUfx);
        dragView.setVisibility(View.GONE);
        dragView1.setVisibility(View.VISIBLE);
        backCardView.setVisibility(View.VISIBLE);
        toggleDeliveryArea(false);
        if (currentLocation != null && googleMap != null) {
            if (sourceMarker != null) sourceMarker.remove();
            sourceMarker = googleMap.addMarker(new MarkerOptions()
                    .zIndex(1)
                    .position(getPickupLocation() != null ? new LatLng(getPickupLocation().getLatitude(), getPickupLocation().getLongitude())
                            : new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                    .title("Điểm đi")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_loc_marker_car))));
        }
    }

    /**
     * On map ready, a launch with "input_direction" carries pickup and destination in its extras:
     * they are stored, the panel opens, and the markers and camera follow.
     */
    private void handleInputDirection() {
        if (!getIntent().hasExtra("input_direction")) return;
        Intent data = getIntent();
        // State and country are taken only when both are non-empty.
        if (data.hasExtra("stateName") && !TextUtils.isEmpty(data.getStringExtra("stateName"))) {
            if (data.hasExtra("countryName") && !TextUtils.isEmpty(data.getStringExtra("countryName"))) {
                stateName = data.getStringExtra("stateName");
                countryName = data.getStringExtra("countryName");
            }
        }
        if (rideInfoFragment != null) {
            rideInfoFragment.noteToDriver = data.getStringExtra("note_to_driver");
        }
        pickupAddress = data.getStringExtra("souceaddress");
        Location newPickUp = new Location("");
        // A missing coordinate defaults to -1000, outside any valid latitude or longitude.
        newPickUp.setLatitude(data.getDoubleExtra("sourcelat", -1000));
        newPickUp.setLongitude(data.getDoubleExtra("sourcelng", -1000));
        setPickupLocation(newPickUp);
        // The estimator is created before the destination is set, so that the panel has estimates
        // to show.
        if (estimator == null) createEstimator();
        destAddress = data.getStringExtra("desaddress");
        setDestination("" + data.getDoubleExtra("deslat", -1000),
                "" + data.getDoubleExtra("deslng", -1000),
                destAddress, true);
        // updateDestinationMarker frames pickup and destination; the final updateRouteCamera(true)
        // starts a new animation to the pickup at zoom 16.5, which takes over from the framing.
        openRideInfo(0);
        Timber.d("Destination: %s", destAddress);
        updateDestinationMarker();
        updateRouteCamera(true);
    }

    private void showMessageDialog() {
        // The dialog is built once; openStaticPage reuses it for each new page.
        messageDialog = new MessageDialog(this);
        messageDialog.show();
        messageDialog.setListener(new MessageDialog.ActionListener() {
            @Override
            public void onAction() {
            }
        });
    }

    private void onVerifyAlertChoice(GenerateAlertBox box, Bundle bn, int btnId) {
        // Button 1 opens the verification screen for result 135; button 0 only closes the alert.
        if (btnId == 1) {
            box.dismiss();
            new ActivityNavigator(this).startActivityForResult(VerifyInfoActivity.class, bn, 135);
        } else if (btnId == 0) {
            box.dismiss();
        }
    }
    //endregion

    //region UI Dialogs
    public void showVerifyAlert(String message, Bundle bundle) {
        // Not cancelable: the passenger must pick either verify or the cancel-trip label.
        GenerateAlertBox verifyAlert = new GenerateAlertBox(this);
        verifyAlert.setCancelable(false);
        verifyAlert.setButtonClickListener(btnId -> onVerifyAlertChoice(verifyAlert, bundle, btnId));
        verifyAlert.setContent("", message);
        verifyAlert.setPositiveButton(generalFunctions.getLabel("", "LBL_BTN_OK_TXT"));
        verifyAlert.setNegativeButton(generalFunctions.getLabel("", "LBL_BTN_CANCEL_TRIP_TXT"));
        verifyAlert.show();
    }

    public void showVehicleTypes() {
        // Shown only if its dialog is not already up, so the fragment is never added twice.
        Dialog dialog = vehicleTypesDialog.getDialog();
        if (dialog == null || !dialog.isShowing()) {
            vehicleTypesDialog.show(getSupportFragmentManager(), "car-type-dialog");
        }
    }

    public void openRideInfo(int selectedCar) {
        showRideInfoFragment(selectedCar);
    }

    /**
     * Card with the assigned driver's name, car, plate, rating and photo, all read from tripData.
     */
    public void showDriverDialog() {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setTitle("");
        alertDialog.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) getActivityContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_generate_trip, null);
        alertDialog.setView(layout);
        TextView driverNameTxt = layout.findViewById(R.id.driver_name);
        TextView driverCarName = layout.findViewById(R.id.driver_car_info);
        TextView carPlate = layout.findViewById(R.id.number_plate_txt);
        TextView rating = layout.findViewById(R.id.txt_rating);
        SelectableRoundedImageView driverimage = layout.findViewById(R.id.driverImgView);
        ImageButton btncancel = layout.findViewById(R.id.closeBtn);
        driverNameTxt.setText(tripData.get("DriverName"));
        driverCarName.setText(String.format("%s - %s", tripData.get("DriverCarName"), tripData.get("DriverCarModelName")));
        carPlate.setText(tripData.get("DriverCarPlateNum"));
        // Two decimals; a comma decimal mark is turned into a dot, e.g. "4,50" becomes "4.50"; an
        // unparsable rating shows "0.00".
        rating.setText((String.format(Locale.getDefault(), "%.02f",
                (float) generalFunctions.parseDouble(0, tripData.get("DriverRating")))).replace(",", "."));
        final String avatar = tripData.get("DriverImage");
        // An empty photo name or "NONE" shows the placeholder image and loads nothing.
        if (avatar != null && !avatar.equals("") && !avatar.equals("NONE")) {
            String imgUrl = "https://images.example/webimages/upload/Driver/" + driverId + "/" + avatar;
            ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(imgUrl).placeholder(R.drawable.ic_no_pic_user))
                    .error(R.drawable.ic_no_pic_user)).into(driverimage);
        } else {
            driverimage.setImageResource(R.drawable.ic_no_pic_user);
        }
        alertDialog.setCancelable(true);
        AlertDialog dialog = alertDialog.show();
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void updateRouteCamera(boolean pickupOnly) {
        // Redraws the pickup marker with its address label when map, fix and pickup exist, then
        // moves the camera: to the pickup alone at zoom 16.5, or onto pickup and destination
        // together.
        String[] addressParts = getPickupAddress().split(",");
        if (googleMap != null && currentLocation != null && addressParts.length > 0 && getPickupLocation() != null) {
            if (sourceMarker != null) sourceMarker.remove();
            sourceMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(getPickupLocation().getLatitude(), getPickupLocation().getLongitude()))
                    .title("Điểm đi")
                    .zIndex(1.0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, R.drawable.ic_loc_marker_car, getPickupAddress().split(",")[0] + " ..."))));
        }
        if (pickupLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng pickUp = new LatLng(pickupLocation.getLatitude(), pickupLocation.getLongitude());
            builder.include(pickUp);
            if (!pickupOnly) {
                // The destination parses with a default of 0, so a blank destination would frame
                // the point 0,0.
                builder.include(new LatLng(generalFunctions.parseDouble(0, getDestLatitude()), generalFunctions.parseDouble(0, getDestLongitude())));
            }
            LatLngBounds bounds = builder.build();
            CameraUpdate cameraUpdate = !pickupOnly
                    ? CameraUpdateFactory.newLatLngBounds(bounds, PassengerUtils.dpToPx(this, 290), PassengerUtils.dpToPx(this, 290), 100)
                    : CameraUpdateFactory.newLatLngZoom(pickUp, 16.5f);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(pickUp));
            googleMap.animateCamera(cameraUpdate);
        }
    }

    public void updateDestinationMarker() {
        // Removal always happens; a new marker, and the framing of both points, follow only when
        // both destination coordinates are non-blank.
        if (destMarker != null) destMarker.remove();
        if (googleMap != null && !getDestLatitude().trim().equals("") && !getDestLongitude().trim().equals("")) {
            destMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(generalFunctions.parseDouble(0, getDestLatitude()), generalFunctions.parseDouble(0, getDestLongitude())))
                    .title("Điểm đến")
                    .zIndex(1.0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, R.drawable.ic_user, getDestAddress().split(",")[0] + " ..."))));
            updateRouteCamera(false);
        }
    }

    public void showVerifySnackbar(View view, String message, Bundle bundle) {
        // LENGTH_INDEFINITE is replaced by setDuration, so the bar shows for 10 s.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(generalFunctions.getLabel("", "LBL_BTN_VERIFY_TXT"), v -> openVerifyInfo(bundle, v));
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.appThemeColor_1));
        snackbar.setDuration(10000);
        snackbar.show();
    }
    //endregion

    //region Camera & Map Helpers
    public void moveCameraTo(double lat, double lng) {
        // Without a map the call is posted again after 200 ms, up to the shared retry limit; the
        // counter rises inside the posted task.
        if (googleMap == null) {
            if (mapRetryCount < 3) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapRetryCount++;
                        moveCameraTo(lat, lng);
                    }
                }, 200);
            }
            return;
        }
        // Either coordinate at 0.0, the parse default, counts as no location and is ignored.
        if (lat == 0.0 || lng == 0.0) return;
        CameraPosition cp = new CameraPosition.Builder()
                .target(new LatLng(lat, lng)).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
    }

    public void showTripResultDialog(String message, boolean showIcon, boolean showCancelled) {
        // Result dialog of a trip: showIcon picks the success or failure picture (and title for
        // deliveries); showCancelled restarts the app when the dialog closes.
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_booking_view, null);
        alertDialog.setView(layout);

        TextView titleTxt = layout.findViewById(R.id.titleTxt);
        TextView mesasgeTxt = layout.findViewById(R.id.mesasgeTxt);
        ImageView img = layout.findViewById(R.id.image);

        // Shown before its texts are set; the views are already inflated, so the changes below
        // still appear.
        Dialog dialog = alertDialog.show();

        if ("Deliver".equals(rideType)) {
            if (showIcon) {
                titleTxt.setText(R.string.title_delivery_success);
            } else {
                titleTxt.setText(R.string.title_delivery_fail);
            }
        } else {
            titleTxt.setVisibility(View.GONE);
        }

        mesasgeTxt.setText(message);
        if (showIcon) {
            img.setImageResource(R.drawable.ic_finished);
        } else {
            img.setImageResource(R.drawable.image_trip_fail);
        }

        ImageButton btncancel = layout.findViewById(R.id.closeBtn);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (showCancelled) {
                    generalFunctions.restartApp();
                }
            }
        });
    }

    public void moveCameraZoom(double lat, double lng, float zoom) {
        if (googleMap == null) {
            if (mapRetryCount < 3) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapRetryCount++;
                        moveCameraZoom(lat, lng, zoom);
                    }
                }, 200);
            }
            return;
        }
        // A successful call sets the shared counter back to 0, so later waits get their retries
        // again.
        mapRetryCount = 0;
        if (lat == 0.0 || lng == 0.0) return;
        CameraPosition cp = new CameraPosition.Builder()
                .target(new LatLng(lat, lng)).zoom(zoom).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
    }

    public void openSelectedDayLimo() {
        // The day screen gets the pickup, destination, cab type, time zone and profile; the pickup
        // point must be set.
        Bundle bn = new Bundle();
        bn.putString("getPickUpAddress", pickupAddress);
        bn.putDouble("getPickUpLocationLAT", getPickupLocation().getLatitude());
        bn.putDouble("getPickUpLocationLONG", getPickupLocation().getLongitude());
        bn.putString("getDestAddress", getDestAddress());
        bn.putString("getDestLocLatitude", getDestLatitude());
        bn.putString("getDestLocLongitude", getDestLongitude());
        bn.putString("getSelectedCabTypeId", getCabTypeId());
        bn.putString("selectedDateTimeZone", scheduledTimeZone);
        bn.putBoolean("nullreqPickUpFrag", true);
        bn.putString("getCurrentCabGeneralType", getRideType());
        bn.putString("userProfileJson", userProfileJson);
        new ActivityNavigator(this).startActivity(SelectedDayLimoActivity.class, bn);
    }

    public void stopDriverTracker() {
        // Set to null after stopping, so that pushOnlineDrivers and onResume skip it from then on.
        if (driverTracker != null) {
            driverTracker.stop();
            driverTracker = null;
        }
    }
    //endregion

    //region Trip Flow
    public void sendScheduledRide() {
        // The trip type preference (default "Km") is sent as the payment method; a "gotruck"
        // cartype replaces it with "truck".
        String APP_PAYMENT_METHOD = PreferenceStore.instance.getString(this, "key_trip_type", "Km");
        String deviceId = PreferenceStore.instance.getDeviceId(this);
        String carType = getIntent().hasExtra("cartype") ? getIntent().getStringExtra("cartype") : "";
        if (!TextUtils.isEmpty(carType) && "gotruck".equals(carType)) {
            APP_PAYMENT_METHOD = "truck";
        }

        RideInfoFragment fragment = rideInfoFragment;
        // Coupon, note, invoice id and company input come from the panel when it exists; the
        // quantity extra is sent only for the UberX app type.
        disposables.add(apiService.scheduleARide(generalFunctions.getMemberId(), pickupAddress, String.valueOf(getPickupLocation().getLatitude()), String.valueOf(getPickupLocation().getLongitude()), deviceId, APP_PAYMENT_METHOD, getDestAddress(), getDestLatitude(), getDestLongitude(), scheduledDate, getCabTypeId(), scheduledTimeZone, "" + isCashPayment, "", "", stateName, countryName, new HashMap<>(), null, null, null, null, getRideType(), fragment != null ? fragment.getCouponCode() : couponCode,
                appType.equalsIgnoreCase("UberX") ? getIntent().getStringExtra("Quantity") : "", getExtraInfo(), fragment != null ? fragment.noteToDriver : "", fragment != null ? fragment.billInvoiceId : "0", null, null, null, null, null, null, fragment != null && fragment.isCompanyTrip ? fragment.inputText : "").subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String result) {
                PagingResponse response = new PagingResponse();
                if (result == null || result.equals("")) {
                    response.setIsFailed(true);
                } else {
                    response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, result));
                    // The status is kept twice: as action text (e.g. "pinsource") and as a
                    // boolean.
                    response.setAction(GeneralFunctions.getJsonValue(AppConstants.STATUS_KEY, result));
                    response.setIsDataAvailable(GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, result));
                }
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            protected void onStart() {
                super.onStart();
                showLoading(true, null);
            }

            @Override
            public void onNext(PagingResponse paging) {
                showLoading(false, null);
                if (!paging.getIsFailed()) {
                    // A verification code shows the alert, and the action checks below still run.
                    if ("DO_EMAIL_PHONE_VERIFY".equals(paging.getMessage()) || "DO_PHONE_VERIFY".equals(paging.getMessage()) || "DO_EMAIL_VERIFY".equals(paging.getMessage())) {
                        Bundle bn = new Bundle();
                        bn.putString("msg", paging.getMessage());
                        bn.putString("UserProfileJson", userProfileJson);
                        showVerifyAlert(generalFunctions.getLabel("", "LBL_ACCOUNT_VERIFY_ALERT_RIDER_TXT"), bn);
                    }
                    // A "pinsource" action clears the destination, returns to the home layout and
                    // shows the success dialog.
                    if ("pinsource".equals(paging.getAction())) {
                        setDestination("", "", "", false);
                        resetToHome();
                        showBookingSuccess(generalFunctions.getLabel("", paging.getMessage()));
                    } else if (paging.getIsDataAvailable()) {
                        // A booking made with a true status is announced on the event bus before
                        // its dialog opens.
                        NewBookingAvailable event = new NewBookingAvailable();
                        event.setAction(paging.getAction());
                        event.setMessage(paging.getMessage());
                        EventBus.getDefault().post(event);

                        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(MainActivity.this);
                        alertDialog.setCancelable(false);
                        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                        View layout = inflater.inflate(R.layout.dialog_booking_view, null);
                        alertDialog.setView(layout);

                        TextView titleTxt = layout.findViewById(R.id.titleTxt);
                        TextView mesasgeTxt = layout.findViewById(R.id.mesasgeTxt);
                        mesasgeTxt.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

                        String pattern = generalFunctions.getLabel("", paging.getMessage());
                        SpannableString ss = new SpannableString(pattern);
                        // The spans cover offsets 52 to 125 of the localized message, as far as it reaches.
                        ss.setSpan(new StyleSpan(Typeface.BOLD), Math.min(52, ss.length()), Math.min(126, ss.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.neutral_10)), Math.min(52, ss.length()), Math.min(126, ss.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        titleTxt.setText(generalFunctions.getLabel("Booking Successful", "LBL_BOOKING_SUCESS"));
                        mesasgeTxt.setText(ss);

                        ImageButton btncancel = layout.findViewById(R.id.closeBtn);
                        // The close button opens HomeActivity with CLEAR_TOP; dismissing the
                        // dialog does the same.
                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                        alertDialog.show();
                    } else {
                        // A false status that is not "pinsource" shows the localized server
                        // message.
                        generalFunctions.showMessage("", generalFunctions.getLabel("", paging.getMessage()));
                    }
                } else {
                    generalFunctions.showError();
                }
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false, null);
                generalFunctions.showError();
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    public void unregisterReceivers() {
        // Both calls sit in one try. registerReceivers calls this before registering, so on the
        // first resume the unregister throws (the receivers were not registered yet), the
        // exception is logged, and the second call is skipped.
        try {
            unregisterReceiver(gcmReceiver);
            unregisterReceiver(fcmReceiver);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public void showInfoDialog(String message, String BookingSuccessTitle, String DoneTitle) {
        // A single button that restarts the app; back presses and outside taps cannot close the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNegativeButton(DoneTitle, (dialog, which) -> cancelAndReset(dialog, which));
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void pushOnlineDrivers() {
        // Sends the current driver channel list to the tracker on pause; it does nothing with no
        // tracker or no drivers.
        if (driverTracker == null || drivers == null) return;
        driverTracker.update(getDriverChannels());
    }

    public void showOkDialog(String message, String BookingSuccessTitle, boolean withReset) {
        // Not cancelable; the single button closes it and restarts the app only when withReset is
        // true.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        builder.setPositiveButton(BookingSuccessTitle, (dialog, which) -> onPositiveDismiss(withReset, dialog, which));
        builder.setMessage(message);
        builder.show();
    }

    public void showTripEnd(String message, String remarks, boolean success) {
        // Trip end: the type is read again from the profile's TripDetails. A successful ride opens
        // the rating screen and closes the task; a delivery shows a result dialog. Any other type,
        // with no activeTripId, goes to handleFailure. Exceptions are only printed.
        try {
            PassengerUtils.showDefaultNotification(MainActivity.this, message);
            String tripDetails = GeneralFunctions.getJsonValue("TripDetails", userProfileJson);
            rideType = GeneralFunctions.getJsonValue("eType", tripDetails);
            if ("Ride".equals(rideType) && success) {
                Bundle b = new Bundle();
                b.putString("tripId", GeneralFunctions.getJsonValue("iTripId", tripDetails));
                new ActivityNavigator(this).startActivity(RatingActivity.class, b);
                stopDriverTracker();
                androidx.core.app.ActivityCompat.finishAffinity(this);
            } else if ("Deliver".equals(rideType)) {
                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(MainActivity.this);
                alertDialog.setOnDismissListener(d -> onDeliveryDialogDismissed(success, tripDetails, d));
                alertDialog.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                View layout = inflater.inflate(R.layout.dialog_booking_view, null);
                alertDialog.setView(layout);
                TextView titleTxt = layout.findViewById(R.id.titleTxt);
                TextView mesasgeTxt = layout.findViewById(R.id.mesasgeTxt);
                ImageView img = layout.findViewById(R.id.image);
                // A non-empty reason marks the delivery as failed and is added to the message.
                if (!TextUtils.isEmpty(remarks)) {
                    titleTxt.setText(R.string.title_delivery_fail);
                    img.setImageResource(R.drawable.image_trip_fail);
                    // A period ends the message and the reason unless they already end in one, and
                    // no space goes before the prefix, e.g. "Failed" with "closed" becomes
                    // "Failed." + prefix + "closed.".
                    message += (message.endsWith(".") ? "" : ".") + "Lý do: " + remarks + (remarks.endsWith(".") ? "" : ".");
                } else {
                    titleTxt.setText(R.string.title_delivery_success);
                }

                mesasgeTxt.setText(message);

                AlertDialog dialog = alertDialog.show();
                layout.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                if (TextUtils.isEmpty(activeTripId)) {
                    tripCompletePending = false;
                    generalFunctions.handleFailure();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshEstimator() {
        // Moves the estimator to the current pickup and hides its sheet; without an estimator it
        // does nothing.
        if (estimator == null) return;
        estimator.updateLocation(pickupLocation);
        estimator.setVisible(false);
    }

    public CameraPosition getInitialCameraPosition() {
        // Zoom 15 on the device's fix, or null before the first fix.
        if (currentLocation == null) return null;
        return new CameraPosition.Builder()
                .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                .zoom(15)
                .build();
    }

    public void adjustMarkerMargins(boolean atTop) {
        // Bottom margin of the pin images: 48.25 dp while a search pin is raised (atTop), 105 dp
        // otherwise; nothing changes before the map fragment is found.
        if (mapFragment == null) return;
        if (imgSource != null) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) imgSource.getLayoutParams();
            if (p != null) {
                p.setMargins(p.leftMargin, p.topMargin, p.rightMargin,
                        atTop ? PassengerUtils.dpToPx(this, 48.25f) : PassengerUtils.dpToPx(this, 105));
                imgSource.setLayoutParams(p);
            }
        }
        if (imgDest != null) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) imgDest.getLayoutParams();
            if (p != null) {
                p.setMargins(p.leftMargin, p.topMargin, p.rightMargin,
                        atTop ? PassengerUtils.dpToPx(this, 48.25f) : PassengerUtils.dpToPx(this, 105));
                imgDest.setLayoutParams(p);
            }
        }
    }
    //endregion

    //region Request Handlers
    public void cancelRequest() {
        // Seconds between the latest send and the cancel, by integer division, e.g. 45,300 ms
        // gives "45".
        if (requestStartTime > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("type", pickupArea);
            bundle.putString("time", String.valueOf((System.currentTimeMillis() - requestStartTime) / 1000L));
            App.getInstance().getAnalytics().logEvent("passenger_request_cancelled", bundle);
        }
        // Logged at most once per signup, because the flag is cleared afterwards.
        if (SignupTracker.isNewUser && SignupTracker.trackCancelled && SignupTracker.signupTime != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("type", pickupArea);
            bundle.putString("time", String.valueOf((System.currentTimeMillis() - SignupTracker.signupTime) / 1000L));
            App.getInstance().getAnalytics().logEvent("passenger_new_request_cancelled_signup", bundle);
            SignupTracker.trackCancelled = false;
        }
        // msgCode is still null if no send has succeeded yet.
        disposables.add(apiService.cancelCabRequest(generalFunctions.getMemberId(), msgCode).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String result) {
                PagingResponse response = new PagingResponse();
                if (result == null || result.equals("")) {
                    response.setIsFailed(true);
                } else {
                    boolean success = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, result);
                    response.setIsDataAvailable(success);
                    if (!success) {
                        response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, result));
                    }
                }
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            public void onNext(PagingResponse paging) {
                if (!paging.getIsFailed()) {
                    // A confirmed cancel goes to handleFailure; a refusal restarts the app on
                    // "DO_RESTART", otherwise it shows the localized reason (if any) and steps
                    // back.
                    if (paging.getIsDataAvailable()) {
                        generalFunctions.handleFailure();
                    } else {
                        if ("DO_RESTART".equals(paging.getMessage())) {
                            generalFunctions.restartApp();
                        } else {
                            String msg = generalFunctions.getLabel("", paging.getMessage());
                            if (!TextUtils.isEmpty(msg)) {
                                generalFunctions.showMessage("", msg);
                            }
                            onBackPressed();
                        }
                    }
                } else {
                    generalFunctions.showError();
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

    public void setLocationFields(String typeId, String region, String zone, String area) {
        // Stores the pickup's cab type and zone names, passes the cab type to the estimator and
        // refreshes it.
        cabTypeId = typeId;
        pickupRegion = region;
        pickupZone = zone;
        pickupArea = area;
        if (estimator != null) estimator.setCabType(typeId);
        refreshEstimator();
    }

    public void checkSurgePrice(String pickUpType) {
        // An empty pickUpType means "now" and is sent as a null date.
        String scheduleDate = !"".equals(pickUpType.trim()) ? pickUpType : null;
        Observable service = apiService.checkSurgePrice(getCabTypeId(), scheduleDate);
        disposables.add((Disposable) service.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String json) {
                PagingResponse response = new PagingResponse();
                if (json == null || json.equals("")) {
                    response.setIsFailed(true);
                } else {
                    boolean success = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, json);
                    response.setIsDataAvailable(success);
                    if (!success) {
                        // On a non-success reply the raw JSON is kept with setOriginalResponse. A
                        // non-success here means the surge prompt must be shown rather than a
                        // plain error.
                        response.setOriginalResponse(json);
                    }
                }
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            public void onNext(PagingResponse paging) {
                if (!paging.getIsFailed()) {
                    // The loader is hidden only when a reply parsed; a status true goes straight
                    // to the booking.
                    generalFunctions.hideLoader();
                    if (paging.getIsDataAvailable()) {
                        boolean hasTypedTime = !pickUpType.trim().equals("");
                        if (hasTypedTime) {
                            checkPickupAndRequest();
                        } else {
                            startDriverRequest();
                        }
                    } else {
                        // A false status opens the surge dialog with the raw reply, which holds
                        // the message and SurgePrice.
                        showSurgeDialog(paging.getOriginalResponse(), pickUpType);
                    }
                } else {
                    generalFunctions.showError();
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

    public void showBookingTimePicker() {
        // The chosen time is stored with the device's time-zone id, and booking becomes "Later".
        // The non-empty date then sends the surge check down the scheduled path.
        if (!isBookingEnabled()) return;
        SelectBookingTimeBottomSheetFragment bottomSheetFragment = new SelectBookingTimeBottomSheetFragment(calendar -> {
            scheduledDate = PassengerUtils.formatDate("yyyy-MM-dd HH:mm:ss", calendar.getTime());
            scheduledTimeZone = Calendar.getInstance().getTimeZone().getID();
            setBookingType("Later");
            String pickUpType = PassengerUtils.formatDate("yyyy-MM-dd HH:mm:ss", calendar.getTime());
            checkSurgePrice(pickUpType);
        });
        bottomSheetFragment.show(getSupportFragmentManager(), "SelectBookingTimeBottomSheetFragment");
    }

    /**
     * Lets the passenger choose "now" or "later"; the labels read as requests when isUfx is true
     * and as deliveries otherwise.
     */
    public void showPickUpTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.design_pick_up_type_dialog, null);
        builder.setView(layout);
        LinearLayout pickUpLaterAreaBtn = layout.findViewById(R.id.pickUpLaterArea);
        LinearLayout pickUpNowAreaBtn = layout.findViewById(R.id.pickUpNowArea);
        ImageView pickUpLaterBtnImg = layout.findViewById(R.id.pickUpLaterImgView);
        ImageView pickUpNowBtnImg = layout.findViewById(R.id.pickUpNowImgView);
        MaterialRippleLayout btn1Rpl = layout.findViewById(R.id.btn_type1);
        Button btn_1 = ((Button) ((MaterialRippleLayout) btn1Rpl).getChildView());
        btn_1.setText(generalFunctions.getLabel("Cancel", "LBL_CANCEL_TXT"));
        ((TextView) layout.findViewById(R.id.pickUpTypeHTxt)).setText(generalFunctions.getLabel("Select your PickUp type", "LBL_SELECT_PICKUP_TYPE_HEADER"));
        if (isUfx) {
            ((TextView) layout.findViewById(R.id.rideNowTxt)).setText(generalFunctions.getLabel("Request Now", "LBL_REQUEST_NOW"));
            ((TextView) layout.findViewById(R.id.rideLaterTxt)).setText(generalFunctions.getLabel("Request Later", "LBL_REQUEST_LATER"));
        } else {
            ((TextView) layout.findViewById(R.id.rideNowTxt)).setText(generalFunctions.getLabel("Deliver Now", "LBL_DELIVER_NOW"));
            ((TextView) layout.findViewById(R.id.rideLaterTxt)).setText(generalFunctions.getLabel("Deliver Later", "LBL_DELIVER_LATER"));
        }

        pickUpLaterBtnImg.setColorFilter(Color.parseColor("#FFFFFF"));
        pickUpNowBtnImg.setColorFilter(Color.parseColor("#FFFFFF"));
        pickUpLaterAreaBtn.setOnClickListener(v -> onPickUpLaterClicked(v));
        btn_1.setOnClickListener(v -> onCancelPickUpClicked(v));
        pickUpNowAreaBtn.setOnClickListener(v -> onPickUpNowClicked(v));

        // Both icons get a white 1 dp ring with a 40 dp radius on a transparent fill.
        new CreateRoundedView(android.R.color.transparent, PassengerUtils.dpToPx(this, 40), PassengerUtils.dpToPx(this, 1), Color.parseColor("#FFFFFF"), layout.findViewById(R.id.pickUpLaterImgView), true);
        new CreateRoundedView(android.R.color.transparent, PassengerUtils.dpToPx(this, 40), PassengerUtils.dpToPx(this, 1), Color.parseColor("#FFFFFF"), layout.findViewById(R.id.pickUpNowImgView), true);

        pickupTypeDialog = builder.create();
        if (generalFunctions.shouldAdjustDialog()) {
            generalFunctions.adjustDialog(pickupTypeDialog);
        }
        pickupTypeDialog.show();
    }

    public void cancelPickUpDialog() {
        if (pickupTypeDialog != null) pickupTypeDialog.cancel();
    }

    public void resetRideState(boolean resetToHome) {
        // Puts the panel back to its unbooked state, stops the request timers, and with
        // resetToHome also returns the screen to the home layout.
        if (rideInfoFragment != null) {
            rideInfoFragment.resetBooking();
            rideInfoFragment.rootLayout.setVisibility(View.VISIBLE);
        }
        cancelTimers();
        if (resetToHome) resetToHome();
    }

    public void applyServiceSettings() {
        // Turns off the panel's ride-later option only for "BookLimousine"; without a panel
        // nothing happens.
        if (rideInfoFragment == null) return;
        if (serviceCategory.equals("BookLimousine")) {
            Timber.d("TripType: %s", serviceCategory);
            rideInfoFragment.setRideLaterAvailable(false);
        } else {
            rideInfoFragment.setRideLaterAvailable(true);
        }
    }

    public void setPickupLocation(Location loc) {
        pickupLocation = loc;
        refreshEstimator();
    }

    @Override
    public void onLocationMessage(String message) {
        // Ignored once the activity is closing; the handling runs on the UI thread because the
        // handler changes views and markers.
        if (isFinishing() || isDestroyed()) return;
        activeTripIdTemp = GeneralFunctions.getJsonValue("iTripId", message);
        runOnUiThread(() -> handleLocationMessage(message));
    }

    public void toggleDeliveryArea(boolean hide) {
        // The delivery tab shows only for the "Ride-Delivery" app type and only when hide is
        // false.
        String appType = GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson);
        if (appType.equalsIgnoreCase("Ride-Delivery") && !hide) {
            findViewById(R.id.deliveryArea).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.deliveryArea).setVisibility(View.GONE);
        }
    }
    //endregion

    //region Surge & Booking Helpers
    public void showSurgeDialog(String data, String pickup) {
        // Surge prompt with the server message and the converted SurgePrice; accepting continues
        // the booking with the same pickup date, "try later" resets the panel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.surge_confirm_design, null);
        builder.setView(layout);
        ((TextView) layout.findViewById(R.id.headerMsgTxt)).setText(generalFunctions.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, data)));
        ((TextView) layout.findViewById(R.id.surgePriceTxt)).setText(generalFunctions.convertNumber(GeneralFunctions.getJsonValue("SurgePrice", data)));
        ((TextView) layout.findViewById(R.id.payableTxt)).setText(generalFunctions.getLabel("", "LBL_PAYABLE_AMOUNT"));
        ((TextView) layout.findViewById(R.id.tryLaterTxt)).setText(generalFunctions.getLabel("", "LBL_TRY_LATER"));

        MaterialRippleLayout btn2Rpl = layout.findViewById(R.id.btn_type2);
        Button btn_2 = ((Button) ((MaterialRippleLayout) btn2Rpl).getChildView());
        btn_2.setText(generalFunctions.getLabel("", "LBL_ACCEPT_SURGE"));
        btn_2.setId(PassengerUtils.newViewId());
        btn_2.setOnClickListener(v -> onAcceptSurge(pickup, v));
        layout.findViewById(R.id.tryLaterTxt).setOnClickListener(v -> onDeclineSurge(v));

        surgeDialog = builder.create();
        surgeDialog.setCancelable(false);
        surgeDialog.setCanceledOnTouchOutside(false);
        if (generalFunctions.shouldAdjustDialog()) {
            generalFunctions.adjustDialog(surgeDialog);
        }
        surgeDialog.show();
    }

    @Override
    public void onMessageReceived(String message) {
        // Dispatch by the "Message" key. Trip progress messages are ignored while tripActive is
        // false, while the busy, nearby and accepted messages are handled anyway.
        String messageType = GeneralFunctions.getJsonValue("Message", message);
        activeTripIdTemp = GeneralFunctions.getJsonValue("iTripId", message);
        AtomicReference<String> tripState = new AtomicReference<>();
        switch (messageType) {
            case "CabRequestedDriversBusy": {
                if (rideInfoFragment != null) {
                    rideInfoFragment.showBusyDialog();
                }
                break;
            }
            case "TripStarted":
                // A trip start shows the notification, switches the timer fragment and passes the
                // verification code to the detail fragment.
                if (!tripActive) {
                    return;
                }
                tripState.set("TripStarted");
                if (driverTimerFragment != null) {
                    PassengerUtils.showDefaultNotification(this, generalFunctions.getLabel("", "LBL_START_TRIP_DIALOG_TXT"));
                    driverTimerFragment.onTripStarted(true);
                    if (driverDetailFragment != null) {
                        driverDetailFragment.markTripStarted(GeneralFunctions.getJsonValue("VerificationCode", message));
                    }
                }
                break;
            case "TripSuccess":
            case "TripFail": {
                if (!tripActive) {
                    return;
                }
                // Success and fail share one dialog; a fail adds ". " and the prefix and "Reason"
                // to the text, e.g. "Failed" and "no answer" give "Failed. " + prefix + " no
                // answer".
                tripState.set(messageType);
                String tripMessage = GeneralFunctions.getJsonValue("sMessage", message);
                boolean finishAfterDismiss;
                boolean success;
                if ("TripFail".equals(messageType)) {
                    String reason = GeneralFunctions.getJsonValue("Reason", message);
                    if (!TextUtils.isEmpty(reason)) {
                        tripMessage = tripMessage + ". Lý do: " + reason;
                    }
                    // Only a fail whose "RemainingInfo" is "0" makes the dialog restart the app
                    // when it closes.
                    finishAfterDismiss = "0".equals(GeneralFunctions.getJsonValue("RemainingInfo", message));
                    success = false;
                } else {
                    finishAfterDismiss = false;
                    success = true;
                }
                PassengerUtils.showDefaultNotification(this, tripMessage);
                showTripResultDialog(tripMessage, success, finishAfterDismiss);
                break;
            }
            case "TripCancelledByDriver":
                if (!tripActive) {
                    return;
                }
                tripState.set("TripCanelled");
                if (driverTimerFragment != null) {
                    String reason = GeneralFunctions.getJsonValue("Reason", message);
                    // Once the trip has started, the restarting dialog appears only for this
                    // trip's id or for a ride; before the start it always appears.
                    if (GeneralFunctions.getJsonValue("isTripStarted", message).equals("true")) {
                        PassengerUtils.showDefaultNotification(this, generalFunctions.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER") + " " + reason);
                        if (activeTripId.equalsIgnoreCase(activeTripIdTemp) || getRideType().equalsIgnoreCase("Ride")) {
                            showInfoDialog(generalFunctions.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER") + " " + reason, null, "OK");
                        }
                    } else {
                        PassengerUtils.showDefaultNotification(this, generalFunctions.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER") + " " + reason);
                        showInfoDialog(generalFunctions.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER") + " " + reason, null, "OK");
                    }
                    if (driverTimerFragment != null) {
                        driverTimerFragment.onTripFinished(true);
                    }
                }
                break;
            case "DriverPickUpLocationNearBy": {
                // A plain dialog with the message's "Content" as title and "Text" as body.
                String content = GeneralFunctions.getJsonValue("Content", message);
                String text = GeneralFunctions.getJsonValue("Text", message);
                new AlertDialog.Builder(this).setTitle(content).setMessage(text).setCancelable(false)
                        .setPositiveButton(R.string.text_ok, (dialog, which) -> dismissDialog(dialog, which)).show();
                break;
            }
            case "DestinationAdded": {
                if (!tripActive) {
                    return;
                }
                PassengerUtils.showDefaultNotification(this, generalFunctions.getLabel("Destination is added by driver.", "LBL_DEST_ADD_BY_DRIVER"));
                showOkDialog(generalFunctions.getLabel("Destination is added by driver.", "LBL_DEST_ADD_BY_DRIVER"), generalFunctions.getLabel("", "LBL_BTN_OK_TXT"),
                        false);
                // The driver's new destination is stored as set, and the timer fragment redraws
                // it.
                setDestination(GeneralFunctions.getJsonValue("DLatitude", message), GeneralFunctions.getJsonValue("DLongitude", message), GeneralFunctions.getJsonValue("DAddress", message), true);
                if (driverTimerFragment != null) {
                    driverTimerFragment.refreshDestination();
                }
                break;
            }
            case "TripEnd":
                if (!tripActive) {
                    return;
                }
                tripState.set("TripEnd");
                if (driverTimerFragment != null) {
                    rideType = GeneralFunctions.getJsonValue("eType", GeneralFunctions.getJsonValue("TripDetails", userProfileJson));
                    // The end is shown only after the token fetch and the profile reload in
                    // sendDeviceToken; the timer fragment is finished right away.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnCompleteListener(task -> sendDeviceToken(message, task))
                            .addOnFailureListener(Throwable::printStackTrace);
                    if (driverTimerFragment != null) {
                        driverTimerFragment.onTripFinished(true);
                    }
                }
                break;
            case "CabRequestAccepted": {
                // Accept analytics report the seconds since the latest send, like cancelRequest.
                if (requestStartTime > 0L) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", pickupArea);
                    bundle.putString("time", String.valueOf((System.currentTimeMillis() - requestStartTime) / 1000L));
                    App.getInstance().getAnalytics().logEvent("passenger_request_succeeded", bundle);
                }
                if (SignupTracker.isNewUser && SignupTracker.trackSucceeded && SignupTracker.signupTime != 0L) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", pickupArea);
                    bundle.putString("time", String.valueOf((System.currentTimeMillis() - SignupTracker.signupTime) / 1000L));
                    App.getInstance().getAnalytics().logEvent("passenger_new_request_succeeded_signup", bundle);
                    SignupTracker.trackSucceeded = false;
                }
                if (rideInfoFragment != null) {
                    Dialog requestDialog = rideInfoFragment.dialog;
                    if (requestDialog != null && requestDialog.isShowing()) {
                        rideInfoFragment.dialog.dismiss();
                    }
                }
                tripActive = true;
                driverId = GeneralFunctions.getJsonValue("iDriverId", message);
                tripId = GeneralFunctions.getJsonValue("iTripId", message);
                // && binds tighter than ||, so either a non-blank "iCabBookingId" or a non-blank
                // "placeArray" sends the flow to handleFailure.
                if (generalFunctions.isJSONkeyAvail("iCabBookingId", message) && !GeneralFunctions.getJsonValue("iCabBookingId", message).trim().equals("")
                        || generalFunctions.isJSONkeyAvail("placeArray", message) && !GeneralFunctions.getJsonValue("placeArray", message).trim().equals("")) {
                    generalFunctions.handleFailure();
                } else if (getRideType().equalsIgnoreCase("Ride")) {
                    // initTripFragments sets rideInfoFragment to null, so the resetRideState call
                    // after it only stops the timers.
                    initTripFragments(false);
                    resetRideState(false);
                    toggleDeliveryArea(true);
                } else {
                    cancelTimers();
                }
                tripState.set("Assigned");
                if (rippleBackground != null) {
                    rippleBackground.setVisibility(View.GONE);
                    rippleBackground.stopRippleAnimation();
                }
                if (getGoogleMap() != null) {
                    // Map gestures are turned back on for the trip view.
                    getGoogleMap().getUiSettings().setAllGesturesEnabled(true);
                }
                break;
            }
            default:
                break;
        }
    }

    public void requestRide() {
        // Nothing happens without a pickup address. The isUfx flag or the UberX app type asks
        // now-or-later first; otherwise the booking is "Now" and the surge check starts.
        if (!pickupAddress.equals("")) {
            if (isUfx) {
                showPickUpTypeDialog();
            } else if (GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson).equalsIgnoreCase("UberX")) {
                showPickUpTypeDialog();
            } else {
                setBookingType("Now");
                checkSurgePrice("");
            }
        }
    }

    public void setViewMode(String mode, boolean skipIfMap) {
        // With skipIfMap, a view already in "Map" mode is left alone.
        if (skipIfMap && this.viewMode.equalsIgnoreCase("Map")) {
            return;
        }
        this.viewMode = mode;
        mainContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDriverStatusMessage(String message) {
        // Same guard and UI-thread step as onLocationMessage, but the message goes through
        // handleDriverStatus.
        if (isFinishing() || isDestroyed()) return;
        activeTripIdTemp = GeneralFunctions.getJsonValue("iTripId", message);
        runOnUiThread(() -> handleDriverStatus(message));
    }

    public void showEstimator() {
        if (estimator != null) estimator.setVisible(true);
    }

    public void startDeliveryRequest(Intent intent) {
        // The details intent is kept for sendDriverRequest, which reads the package and receiver
        // fields from it.
        this.pendingIntent = intent;
        startDriverRequest();
    }

    public void registerReceivers() {
        // Every resume registers them, and a receiver registered twice gets each push twice.
        unregisterReceivers();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_GCM_MESSAGE);
        // Not exported, so only broadcasts from this app reach the receivers.
        ContextCompat.registerReceiver(this, gcmReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter fcmFilter = new IntentFilter();
        fcmFilter.addAction(AppConstants.ACTION_FCM_MESSAGE);
        ContextCompat.registerReceiver(this, fcmReceiver, fcmFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void cancelTimers() {
        // Stops the "All" timeout and both requesters and sets them to null, so the next request
        // builds new ones.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (sequentialRequester != null) {
            sequentialRequester.reset();
            sequentialRequester = null;
        }
        if (batchRequester != null) {
            batchRequester.reset();
            batchRequester = null;
        }
    }

    public CompositeDisposable getRideDisposables() {
        return rideDisposables;
    }

    public void startDriverRequest() {
        // requestId is the member id followed by epoch seconds, e.g. member "42" at second 1000000
        // gives "421000000".
        Long timestamp = System.currentTimeMillis() / 1000L;
        requestId = generalFunctions.getMemberId() + timestamp;
        setEstimatorLoading(true);
        String driverIds;
        // A preset list is used once and then cleared; otherwise the nearby drivers are joined.
        if (!presetDriverIds.equals("")) {
            driverIds = presetDriverIds;
            presetDriverIds = "";
        } else {
            driverIds = getDriverIds();
        }
        requestedDriverIds = driverIds;
        // The request data is always the empty JSON object "{}".
        JSONObject requestData = new JSONObject();
        if (rideInfoFragment != null) {
            rideInfoFragment.showFindingDrivers();
            // The panel keeps the id list and data so that it can call requestDrivers again with
            // them.
            rideInfoFragment.setRetryArgs(driverIds, requestData.toString());
        }
        // Cleared before dispatch, so the first send goes out as a new request.
        resetSelectedDriver();
        switch (driverRequestMethod) {
            case "All":
                requestAllDrivers(driverIds, requestData.toString());
                break;
            case "Time":
            case "Distance":
                startSequentialRequest(driverIds, requestData.toString());
                break;
            case "DistanceType2":
                startBatchedRequest(driverIds, requestData.toString());
                break;
            default:
                requestAllDrivers(driverIds, requestData.toString());
                break;
        }
    }

    public String getDriverIds() {
        // Joins the nearby driver ids with commas, sorted by "DIST_TO_PICKUP" for "Distance", e.g.
        // drivers 7, 9 and 12 give "7,9,12"; with no list the result is "".
        if (drivers == null) {
            return "";
        }
        // The sort works on a copy, so the order of drivers is unchanged.
        ArrayList<HashMap<String, String>> list = new ArrayList<>(drivers);
        if (driverRequestMethod.equals("Distance")) {
            Collections.sort(list, new DistanceComparator("DIST_TO_PICKUP"));
        }
        String driverIds = "";
        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i).get("driver_id");
            if (driverIds.equals("")) {
                driverIds = id;
            } else {
                driverIds = driverIds + "," + id;
            }
        }
        return driverIds;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void requestDrivers(String driverIds, String requestData) {
        // Retry entry point of the panel: the same dispatch as startDriverRequest, but with no new
        // requestId and no preset ids.
        resetSelectedDriver();
        if (rideInfoFragment != null) {
            rideInfoFragment.showFindingDrivers();
            rideInfoFragment.setRetryArgs(driverIds, requestData);
        }
        switch (driverRequestMethod) {
            case "All":
                requestAllDrivers(driverIds, requestData);
                break;
            case "Time":
            case "Distance":
                startSequentialRequest(driverIds, requestData);
                break;
            case "DistanceType2":
                startBatchedRequest(driverIds, requestData);
                break;
            default:
                requestAllDrivers(driverIds, requestData);
                break;
        }
    }

    public String getRideType() {
        // The panel's service type takes priority, then the stored rideType, then appType.
        if (rideInfoFragment != null) {
            return rideInfoFragment.getServiceType();
        }
        if (!rideType.trim().equals("")) {
            return rideType;
        }
        return appType;
    }

    public void scheduleDelivery(Intent intent) {
        // Scheduled delivery: the same call as sendScheduledRide but with type "Deliver", the
        // package fields from the details intent, and no coupon or note.
        String APP_PAYMENT_METHOD = PreferenceStore.instance.getString(this, "key_trip_type", "Km");
        String deviceId = PreferenceStore.instance.getDeviceId(this);
        String carType = getIntent().hasExtra("cartype") ? getIntent().getStringExtra("cartype") : "";
        if (!TextUtils.isEmpty(carType) && "gotruck".equals(carType)) {
            APP_PAYMENT_METHOD = "truck";
        }
        RideInfoFragment fragment = rideInfoFragment;
        disposables.add(apiService.scheduleARide(generalFunctions.getMemberId(), pickupAddress, String.valueOf(getPickupLocation().getLatitude()), String.valueOf(getPickupLocation().getLongitude()), deviceId, APP_PAYMENT_METHOD, getDestAddress(), getDestLatitude(), getDestLongitude(), scheduledDate, getCabTypeId(), scheduledTimeZone, "" + isCashPayment, "", "", stateName, countryName, new HashMap<>(),
                null, null, null, null, "Deliver", null, null, getExtraInfo(), "", "0",
                intent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PACKAGE_TYPE),
                intent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_RECEIVER_NAME),
                intent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_RECEIVER_MOBILE),
                intent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PICKUP_INSTRUCTION),
                intent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_DELIVERY_INSTRUCTION),
                intent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PACKAGE_DETAILS),
                fragment != null && fragment.isCompanyTrip ? fragment.inputText : "").subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String result) {
                PagingResponse response = new PagingResponse();
                if (result == null || result.equals("")) {
                    response.setIsFailed(true);
                } else {
                    response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, result));
                    response.setAction(GeneralFunctions.getJsonValue(AppConstants.STATUS_KEY, result));
                }
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            protected void onStart() {
                super.onStart();
                showLoading(true, null);
            }

            @Override
            public void onNext(PagingResponse paging) {
                showLoading(false, null);
                if (!paging.getIsFailed()) {
                    if ("DO_EMAIL_PHONE_VERIFY".equals(paging.getMessage()) || "DO_PHONE_VERIFY".equals(paging.getMessage()) || "DO_EMAIL_VERIFY".equals(paging.getMessage())) {
                        Bundle bn = new Bundle();
                        bn.putString("msg", paging.getMessage());
                        bn.putString("UserProfileJson", userProfileJson);
                        showVerifyAlert(generalFunctions.getLabel("", "LBL_ACCOUNT_VERIFY_ALERT_RIDER_TXT"), bn);
                    }
                    // No boolean status is parsed here, so any reply other than "pinsource" only
                    // shows the server message.
                    if ("pinsource".equals(paging.getAction())) {
                        setDestination("", "", "", false);
                        resetToHome();
                        showBookingSuccess(generalFunctions.getLabel("", paging.getMessage()));
                    } else {
                        generalFunctions.showMessage("", generalFunctions.getLabel("", paging.getMessage()));
                    }
                } else {
                    generalFunctions.showError();
                }
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false, null);
                generalFunctions.showError();
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    public List<DeliveryInfoDetail> getDeliveryDetails() {
        return deliveryDetails;
    }

    public void startSequentialRequest(String driverIds, String requestData) {
        // An existing requester is restarted with the ids it was built with; driverIds are used
        // only when a new one is made.
        if (sequentialRequester == null) {
            sequentialRequester = new SequentialDriverRequester(driverIds, requestData);
        } else {
            sequentialRequester.start();
        }
    }

    public DeliveryInfoDetail getDeliveryDetail() {
        return deliveryDetail;
    }

    public void startBatchedRequest(String driverIds, String requestData) {
        // Same rule as startSequentialRequest: new ids take effect only after cancelTimers has
        // cleared the requester.
        if (batchRequester == null) {
            batchRequester = new BatchedDriverRequester(driverIds, requestData);
        } else {
            batchRequester.start();
        }
    }

    public String getDestLatitude() {
        return destLatitude;
    }

    public void requestAllDrivers(String driverIds, String requestData) {
        // One send to every listed driver, then a timeout from the
        // "CAB_REQUESTING_TIMEOUT_IN_SECONDS" label (300 s when missing or unparsable), after
        // which the no-drivers dialog appears.
        sendDriverRequest(driverIds, requestData);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        int timeoutSeconds = generalFunctions.parseIntValue(300, generalFunctions.getLabel(String.valueOf(300), "CAB_REQUESTING_TIMEOUT_IN_SECONDS"));
        countdownTimer = new CountDownTimer(1000L * timeoutSeconds, 1000L) {
            @Override
            public void onFinish() {
                showNoDrivers(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        countdownTimer.start();
    }

    @Override
    public void onDismissRequested() {
        // Closes the vehicle sheet if it is up and tells the panel it is no longer shown.
        Dialog dialog = vehicleTypesDialog.getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (rideInfoFragment != null) {
                rideInfoFragment.vehicleDialogShown = false;
            }
        }
    }

    public String getDestLongitude() {
        return destLongitude;
    }

    public void sendDriverRequest(String driverIds, String requestData) {
        // After the first successful reply, msgCode is set and driverPage counts the accepted
        // sends. Later calls, except batched ones, then target only the driver at position
        // driverPage in the comma list.
        // With "7,9,12" and driverPage 1 the target is "9". A single id, or a page past the end,
        // sends the list unchanged.
        String targetDriverIds;
        // a request already in progress only targets the next driver in line
        if (!TextUtils.isEmpty(msgCode) && driverPage > 0 && !driverRequestMethod.equals("DistanceType2")) {
            targetDriverIds = driverIds;
            String[] ids = driverIds.split(",");
            if (ids.length > 0 && driverPage < ids.length) {
                targetDriverIds = ids[driverPage];
            }
        } else {
            targetDriverIds = driverIds;
        }
        // The analytics event follows the cab type: "gocar" with the "reserver" extra counts as a
        // pre-order; unknown types log nothing.
        if (!TextUtils.isEmpty(cabTypeName)) {
            boolean reserved = getIntent().getBooleanExtra("reserver", false);
            String eventName;
            if ("gobike".equals(cabTypeName)) {
                eventName = "passenger_request_bike_requested";
            } else if ("gocar".equals(cabTypeName)) {
                if (reserved) {
                    eventName = "passenger_request_pre_order_requested";
                } else {
                    eventName = "passenger_request_car_requested";
                }
            } else if ("gotaxi".equals(cabTypeName)) {
                eventName = "passenger_request_taxi_requested";
            } else if ("gotruck".equals(cabTypeName)) {
                eventName = "passenger_request_truck_requested";
            } else {
                eventName = "";
            }
            if (!TextUtils.isEmpty(eventName)) {
                Bundle bundle = new Bundle();
                App.getInstance().getAnalytics().logEvent(eventName, bundle);
            }
        }
        // Each send restarts the clock that the accept and cancel analytics measure from.
        requestStartTime = System.currentTimeMillis();
        // The signup event is logged once, because the flag is cleared after it.
        if (SignupTracker.isNewUser && SignupTracker.trackRequested && SignupTracker.signupTime != 0L) {
            Bundle bundle = new Bundle();
            bundle.putString("type", pickupArea);
            bundle.putString("time", String.valueOf((System.currentTimeMillis() - SignupTracker.signupTime) / 1000L));
            App.getInstance().getAnalytics().logEvent("passenger_new_request_requested_signup", bundle);
            SignupTracker.trackRequested = false;
        }
        String tripType = PreferenceStore.instance.getString(this, "key_trip_type", "Km");
        String deviceId = PreferenceStore.instance.getDeviceId(this);
        RideInfoFragment fragment = rideInfoFragment;
        String noteToDriver = fragment != null ? fragment.noteToDriver : "";
        String billInvoiceId = fragment != null ? fragment.billInvoiceId : "0";
        String pickUpLat = getPickupLocation() != null ? String.valueOf(getPickupLocation().getLatitude()) : "";
        String pickUpLng = getPickupLocation() != null ? String.valueOf(getPickupLocation().getLongitude()) : "";
        // Without a delivery details intent, all package fields go as "".
        String packageType = pendingIntent != null ? pendingIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PACKAGE_TYPE) : "";
        String receiverName = pendingIntent != null ? pendingIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_RECEIVER_NAME) : "";
        String receiverMobile = pendingIntent != null ? pendingIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_RECEIVER_MOBILE) : "";
        String pickupInstruction = pendingIntent != null ? pendingIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PICKUP_INSTRUCTION) : "";
        String deliveryInstruction = pendingIntent != null ? pendingIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_DELIVERY_INSTRUCTION) : "";
        String packageDetails = pendingIntent != null ? pendingIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PACKAGE_DETAILS) : "";
        String promoCode = rideInfoFragment != null ? rideInfoFragment.getCouponCode() : couponCode;
        // msgCode, null on a first send, ties every later send to the same request.
        disposables.add(apiService.sendRequestToDrivers(generalFunctions.getMemberId(), tripType, deviceId, "" + isCashPayment, noteToDriver, billInvoiceId,
                getPickupAddress(), pickupRegion, pickupZone, targetDriverIds, cabTypeId, getDestLatitude(), getDestLongitude(), getDestAddress(),
                pickUpLat, pickUpLng, getExtraInfo(), stateName, countryName, requestId, requestedDriverIds, getRideType(),
                packageType, receiverName, receiverMobile, pickupInstruction, deliveryInstruction, packageDetails, promoCode, "", "",
                driverRequestMethod, msgCode, rideInfoFragment != null ? rideInfoFragment.selectedFare : "",
                rideInfoFragment != null && rideInfoFragment.isCompanyTrip ? rideInfoFragment.inputText : "")
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, SendRequestToDriversResponse>() {
            @Override
            public SendRequestToDriversResponse apply(String result) {
                SendRequestToDriversResponse response = new SendRequestToDriversResponse();
                if (result != null && !result.equals("")) {
                    boolean success = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, result);
                    response.setIsDataAvailable(success);
                    response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, result));
                    if (success) {
                        response.setMsgCode(GeneralFunctions.getJsonValue("msgCode", result));
                    }
                } else {
                    response.setIsFailed(true);
                }
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<SendRequestToDriversResponse>() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            public void onNext(SendRequestToDriversResponse response) {
                if (!response.getIsFailed()) {
                    generalFunctions.hideLoader();
                    // A false status is sorted by its message code: location not allowed, restart
                    // or expiry, verification, promo error, or anything else.
                    if (!response.getIsDataAvailable()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", response.getMessage());
                        bundle.putString("UserProfileJson", userProfileJson);
                        // "SESSION_OUT" clears the session, and the checks below still run.
                        if (!TextUtils.isEmpty(response.getMessage()) && response.getMessage().contains("SESSION_OUT")) {
                            resetRideState(false);
                            generalFunctions.clearUserSession();
                        }
                        // A pickup or drop point that is not allowed resets the panel and shows
                        // the localized reason without a restart.
                        if (!"LBL_PICK_DROP_LOCATION_NOT_ALLOW".equals(response.getMessage())
                                && !"LBL_DROP_LOCATION_NOT_ALLOW".equals(response.getMessage())
                                && !"LBL_PICKUP_LOCATION_NOT_ALLOW".equals(response.getMessage())) {
                            if (!AppConstants.MSG_RESTART_APP.equals(response.getMessage()) && !AppConstants.MSG_SESSION_EXPIRED.equals(response.getMessage())) {
                                if (!"DO_EMAIL_PHONE_VERIFY".equals(response.getMessage())
                                        && !"DO_PHONE_VERIFY".equals(response.getMessage())
                                        && !"DO_EMAIL_VERIFY".equals(response.getMessage())) {
                                    resetRideState(false);
                                    String errorMessage = response.getMessage();
                                    // A promo error clears the stored coupon and lets the panel
                                    // show it.
                                    if ("PROMO_ERROR".equals(errorMessage)) {
                                        couponCode = "";
                                        rideInfoFragment.showPromoError();
                                    } else {
                                        if (!TextUtils.isEmpty(errorMessage)) {
                                            String localized = generalFunctions.getLabel("", errorMessage);
                                            // A code with a localized label shows the label;
                                            // otherwise the raw text is shown, e.g. a code with no
                                            // label stays as it is.
                                            if (!errorMessage.equalsIgnoreCase(localized)) {
                                                errorMessage = localized;
                                            }
                                        } else {
                                            errorMessage = generalFunctions.getLabel(MainActivity.this.getString(R.string.message_general_error),
                                                    "LBL_REQUEST_FAILED_PROCESS");
                                        }
                                        // The general error dialog restarts the app when closed.
                                        showOkDialog(errorMessage, generalFunctions.getLabel("", "LBL_BTN_OK_TXT"), true);
                                    }
                                } else {
                                    resetRideState(true);
                                    showVerifyAlert(generalFunctions.getLabel("", "LBL_ACCOUNT_VERIFY_ALERT_RIDER_TXT"), bundle);
                                }
                            } else {
                                cancelTimers();
                                generalFunctions.restartApp();
                            }
                        } else {
                            resetRideState(false);
                            showOkDialog(generalFunctions.getLabel("", response.getMessage()), generalFunctions.getLabel("", "LBL_BTN_OK_TXT"),
                                    false);
                        }
                    } else {
                        // The first success stores msgCode, and each success counts one page. With
                        // "7,9,12" sent one id at a time, the second send already targets only
                        // "9".
                        if (TextUtils.isEmpty(msgCode)) {
                            msgCode = response.getMsgCode();
                        }
                        driverPage++;
                    }
                } else {
                    // An unreadable or failed reply sends the screen back home with the general
                    // error.
                    resetRideState(true);
                    showOkDialog(generalFunctions.getLabel("", "LBL_REQUEST_FAILED_PROCESS"),
                            generalFunctions.getLabel("", "LBL_BTN_OK_TXT"), false);
                }
            }

            @Override
            public void onError(Throwable e) {
                resetRideState(true);
                showOkDialog(generalFunctions.getLabel("", "LBL_REQUEST_FAILED_PROCESS"), generalFunctions.getLabel("", "LBL_BTN_OK_TXT"),
                        false);
            }

            @Override
            public void onComplete() {
            }
        }));
        // Hidden right after subscribing, before any reply arrives.
        generalFunctions.hideLoader();
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public boolean isDestinationSet() {
        return hasDestination;
    }

    public void setDrivers(ArrayList<HashMap<String, String>> drivers) {
        this.drivers = drivers;
        // For the UberX app type the list view is used, unless the screen is already in map mode.
        if (appType.equalsIgnoreCase("UberX")) {
            setViewMode("List", true);
        }
    }

    @Override
    public void onPromoStatus(boolean success, boolean visible, String message) {
        // Shows or hides the promo card; a non-empty message replaces the default success or
        // failure text.
        CardView promoCard = findViewById(R.id.promo_notification_card_view);
        if (!visible) {
            promoCard.setVisibility(View.GONE);
            return;
        }
        promoCard.setVisibility(View.VISIBLE);
        TextView promoText = findViewById(R.id.promo_notification_text_view);
        if (success) {
            promoText.setText(R.string.message_promo_success);
            promoText.setTextColor(getResources().getColor(R.color.green_07));
            promoCard.setCardBackgroundColor(getResources().getColor(R.color.green_02));
        } else {
            promoText.setText(R.string.message_promo_failed);
            promoText.setTextColor(getResources().getColor(R.color.red_06));
            promoCard.setCardBackgroundColor(getResources().getColor(R.color.red_01));
        }
        if (message != null && !message.isEmpty()) {
            promoText.setText(message);
        }
        findViewById(R.id.close_promo_notification_image)
                .setOnClickListener(v -> hidePromoCard(promoCard, v));
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public DriverTimerMapFragment getDriverTimerFragment() {
        return driverTimerFragment;
    }

    public void resetToHome() {
        // Returns to the home layout: clears the booking type, shows the panel container,
        // re-centres through the location button and lets the estimator work again.
        try {
            super.onPostResume();
        } catch (Exception e) {
            Timber.e(e);
        }
        bookingType = "";
        dragView.setVisibility(View.GONE);
        dragView1.setVisibility(View.VISIBLE);
        backCardView.setVisibility(View.VISIBLE);
        setTripViewVisible(false);
        // performClick runs onClick for the location button, which sets userLocationPressed and
        // moves the camera.
        userLocBtnImgView.performClick();
        if (appType.equalsIgnoreCase("Ride")) {
            toggleDeliveryArea(false);
        }
        new SlideAnimator(dragView, this, R.anim.design_bottom_sheet_slide_in, 600, true)
                .start();
        new SlideAnimator(dragView1, this, R.anim.design_bottom_sheet_slide_in, 600, true)
                .start();
        if (estimator != null) {
            estimator.setEstimating(false);
            estimator.resume();
        }
    }

    public DriverDetailFragment getDriverDetailFragment() {
        return driverDetailFragment;
    }

    public void openDeliveryDetails() {
        // A delivery needs a destination; the details screen answers with result 132, which then
        // requests or schedules by booking type.
        if (!isDestinationSet()) {
            generalFunctions.showMessage("",
                    generalFunctions.getLabel("Please add your destination location to deliver your package.",
                            "LBL_ADD_DEST_MSG_DELIVER_ITEM"));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("UserProfileJson", userProfileJson);
            bundle.putString("isDeliverNow", "" + getBookingType().equals("Now"));
            new ActivityNavigator(this).startActivityForResult(EnterDeliveryDetailsActivity.class, bundle, 132);
        }
    }

    public ArrayList<String> getDriverChannels() {
        // One channel per nearby driver, e.g. driver 7 gives "ONLINE_DRIVER_LOC_7".
        ArrayList<String> channels = new ArrayList<>();
        if (drivers != null) {
            for (int i = 0; i < drivers.size(); i++) {
                channels.add("ONLINE_DRIVER_LOC_" + drivers.get(i).get("driver_id"));
            }
        }
        return channels;
    }

    public void setDestination(String latitude, String longitude, String address, boolean isSet) {
        // Only stores the values; the caller must redraw the marker if needed.
        hasDestination = isSet;
        destLatitude = latitude;
        destLongitude = longitude;
        destAddress = address;
    }

    public ArrayList<String> buildDriverChannels(ArrayList<HashMap<String, String>> list) {
        // Same naming as getDriverChannels, but for the given list; null gives an empty list.
        ArrayList<String> channels = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                channels.add("ONLINE_DRIVER_LOC_" + list.get(i).get("driver_id"));
            }
        }
        return channels;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results 127, 135 and 131 reload the stored profile; 131 also marks it for one more
        // reload on resume.
        if (requestCode == 127 && resultCode == RESULT_OK && data != null) {
            userProfileJson = generalFunctions.retrieveValue("User_Profile");
        } else if (requestCode == 135 && resultCode == RESULT_OK && data != null) {
            userProfileJson = generalFunctions.retrieveValue("User_Profile");
        } else if (requestCode == 135) {
            userProfileJson = generalFunctions.retrieveValue("User_Profile");
        } else if (requestCode == 131 && resultCode == RESULT_OK && data != null) {
            profileRefreshPending = true;
            userProfileJson = generalFunctions.retrieveValue("User_Profile");
        } else if (requestCode == 132 && resultCode == RESULT_OK && data != null) {
            if (!getBookingType().equals("Later")) {
                startDeliveryRequest(data);
            } else {
                scheduleDelivery(data);
            }
        } else if (requestCode == 1) {
            // Search cancelled or failed: result 2 carries an autocomplete status message; 1010
            // and 1011 raise the pickup or destination pin; 1012 closes the screen when it is only
            // for searching and no address was picked.
            if (resultCode != RESULT_OK) {
                if (resultCode != 2) {
                    switch (resultCode) {
                        case 1010:
                            imgSource.setVisibility(View.VISIBLE);
                            adjustMarkerMargins(true);
                            break;
                        case 1011:
                            imgDest.setVisibility(View.VISIBLE);
                            adjustMarkerMargins(true);
                            break;
                        case 1012:
                            if (exitOnBack && !SearchActivity.addressPicked) {
                                finish();
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    Status status = PlaceAutocomplete.getStatus(this, data);
                    generalFunctions.showMessage(generalFunctions.getCurrentView(this), status.getStatusMessage());
                }
            } else {
                // State and country are taken only when both are non-empty.
                if (data.hasExtra("stateName") && !TextUtils.isEmpty(data.getStringExtra("stateName"))
                        && data.hasExtra("countryName") && !TextUtils.isEmpty(data.getStringExtra("countryName"))) {
                    stateName = data.getStringExtra("stateName");
                    countryName = data.getStringExtra("countryName");
                }
                // The pickup point is changed in place, keeping the old value for a blank
                // coordinate, and then passed to setPickupLocation so that the estimator follows.
                if (pickupLocation != null) {
                    if (!data.getStringExtra("sourcelat").trim().isEmpty()) {
                        pickupLocation.setLatitude(Double.parseDouble(data.getStringExtra("sourcelat")));
                    }
                    if (!data.getStringExtra("sourcelng").trim().isEmpty()) {
                        pickupLocation.setLongitude(Double.parseDouble(data.getStringExtra("sourcelng")));
                    }
                    setPickupLocation(pickupLocation);
                }
                if (!data.getStringExtra("souceaddress").trim().isEmpty()) {
                    String address = pickupAddress = data.getStringExtra("souceaddress");
                    // The estimator is created on demand, so that it can take the new address.
                    if (estimator == null) {
                        createEstimator();
                    }
                    estimator.pickupAddress = address;
                }
                // A blank destination latitude means only the pickup changed, so the camera zooms
                // on it.
                if (TextUtils.isEmpty(data.getStringExtra("deslat"))) {
                    updateRouteCamera(true);
                } else {
                    double destLat = Double.parseDouble(data.getStringExtra("deslat"));
                    double destLng = Double.parseDouble(data.getStringExtra("deslng"));
                    destAddress = data.getStringExtra("desaddress");
                    LatLng destination = new LatLng(destLat, destLng);
                    // The destination goes through LatLng, which clamps the latitude to -90..90,
                    // before it is stored as text.
                    setDestination("" + destination.latitude, "" + destination.longitude, destAddress, true);
                    openRideInfo(0);
                    Timber.d("Destination: %s", destAddress);
                    updateDestinationMarker();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the panel up and booking enabled, back closes the screen; with booking disabled (a
        // request running), it asks to cancel.
        if (rideInfoFragment != null && !rideInfoFragment.isBookNowDisabled()) {
            finish();
            return;
        }
        if (rideInfoFragment != null && rideInfoFragment.isBookNowDisabled()) {
            rideInfoFragment.showCancelConfirm();
            return;
        }
        // Both markers are removed only when both exist.
        if (sourceMarker != null && destMarker != null) {
            destMarker.remove();
            sourceMarker.remove();
        }
        if (routePolylines != null && routePolylines.size() > 0) {
            for (Polyline polyline : routePolylines) {
                polyline.remove();
            }
            routePolylines.clear();
        }
        if (rideInfoFragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(rideInfoFragment).commit();
            } catch (IllegalStateException e) {
                getSupportFragmentManager().beginTransaction().remove(rideInfoFragment).commitAllowingStateLoss();
            }
            rideInfoFragment.markCouponChanged();
            rideInfoFragment = null;
            pinImgView.setVisibility(View.GONE);
            if (estimator != null) {
                cabTypeId = estimator.getSelectedCabTypeId();
            }
            adjustMarkerMargins(false);
            showPickupMarker();
            if (!exitConfirmed) {
                return;
            }
            exitConfirmed = false;
            super.onBackPressed();
        }
        // A screen opened only for searching closes when no trip runs and no address was picked.
        if (exitOnBack && !tripActive && !SearchActivity.addressPicked) {
            finish();
        }
        // With no search pin raised, back is ignored during a trip and works normally otherwise;
        // with a pin raised, the view returns to the pickup alone.
        if ((imgDest == null || imgDest.getVisibility() != View.VISIBLE)
                && (imgSource == null || imgSource.getVisibility() != View.VISIBLE)) {
            if (tripActive) {
                return;
            }
            super.onBackPressed();
            return;
        }
        showSourceOnly();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backCardView.getId()) {
            onBackPressed();
        } else if (id == userLocBtnImgView.getId()) {
            // For the "NB-HN" trip type the button only animates to the device's fix and sets no
            // flag.
            if ("NB-HN".equals(PreferenceStore.instance.getString(this, "key_trip_type", "Km"))) {
                CameraPosition position = getInitialCameraPosition();
                if (position != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);
                }
                return;
            }
            userLocationPressed = true;
            // Without the panel, the move waits for the map; with the panel, the map is already
            // there.
            if (rideInfoFragment == null) {
                CameraPosition position = getInitialCameraPosition();
                if (position != null) {
                    moveCameraWhenReady(position);
                }
            } else {
                CameraPosition position = getInitialCameraPosition();
                if (position != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                }
            }
        } else if (id == emeTapImgView.getId()) {
            // The emergency screen gets the profile and the current trip id.
            Bundle bundle = new Bundle();
            bundle.putString("UserProfileJson", userProfileJson);
            bundle.putString("TripId", tripId);
            new ActivityNavigator(this).startActivity(ConfirmEmergencyTapActivity.class, bundle);
        } else if (id == rideArea.getId()) {
            // The ride tab shows its selected image, and the panel switches to "Ride" if it
            // changed.
            rideImgViewsel.setVisibility(View.VISIBLE);
            rideImgView.setVisibility(View.GONE);
            deliverImgView.setVisibility(View.VISIBLE);
            deliverImgViewsel.setVisibility(View.GONE);
            otherImageView.setVisibility(View.VISIBLE);
            otherImageViewsel.setVisibility(View.GONE);
            ivDeliver.setImageResource(R.drawable.delivery_off);
            tvRide.setTextColor(Color.parseColor("#000000"));
            tvDeliver.setTextColor(Color.parseColor("#000000"));
            if (rideInfoFragment != null) {
                rideInfoFragment.setServiceTypeIfChanged("Ride");
            }
            rideDeliveryType = "Ride";
        } else if (id == deliverArea.getId()) {
            // The deliver tab shows its selected image, and the panel switches to "Deliver" if it
            // changed.
            rideImgViewsel.setVisibility(View.GONE);
            rideImgView.setVisibility(View.VISIBLE);
            deliverImgView.setVisibility(View.GONE);
            deliverImgViewsel.setVisibility(View.VISIBLE);
            otherImageView.setVisibility(View.VISIBLE);
            otherImageViewsel.setVisibility(View.GONE);
            ivDeliver.setImageResource(R.drawable.delivery_on);
            tvRide.setTextColor(Color.parseColor("#000000"));
            tvDeliver.setTextColor(Color.parseColor("#000000"));
            if (rideInfoFragment != null) {
                rideInfoFragment.setServiceTypeIfChanged("Deliver");
            }
            rideDeliveryType = "Deliver";
        } else if (id == otherArea.getId()) {
            rideImgViewsel.setVisibility(View.GONE);
            rideImgView.setVisibility(View.VISIBLE);
            deliverImgView.setVisibility(View.VISIBLE);
            deliverImgViewsel.setVisibility(View.GONE);
            otherImageView.setVisibility(View.GONE);
            otherImageViewsel.setVisibility(View.VISIBLE);
            // "Other" books as "Ride", and the trip type comes from the sheet's
            // onTripTypeSelected.
            rideDeliveryType = "Ride";
            new TripTypeFragment().show(getSupportFragmentManager(), "trip-type");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item 1 dials the driver's phone and item 2 opens an SMS; any failure, such as a missing
        // detail fragment or app, is only logged.
        if (item.getItemId() == 1) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + driverDetailFragment.getDriverPhone()));
                startActivity(intent);
            } catch (Exception e) {
                Timber.e(e);
            }
        } else if (item.getItemId() == 2) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", "" + driverDetailFragment.getDriverPhone());
                startActivity(intent);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views, joins the event bus, reads the profile and launch extras, styles the
        // tabs, then starts the map, location and trackers and sets the listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registering only when not yet registered keeps the sticky location event from arriving
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sessionExpired = false;
        vehicleTypesDialog = new VehicleTypesDialog();
        vehicleTypesDialog.setListener(this);
        generalFunctions = new GeneralFunctions(this);
        userProfileJson = generalFunctions.retrieveValue("User_Profile");
        isUfx = getIntent().getBooleanExtra("isufx", false);
        appType = GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson);
        String tripDetails = GeneralFunctions.getJsonValue("TripDetails", userProfileJson);
        if (!TextUtils.isEmpty(tripDetails)) {
            activeTripId = GeneralFunctions.getJsonValue("iTripId", tripDetails);
        }
        if (getIntent().hasExtra("cartype")) {
            // The cartype extra also becomes pickupArea, which the analytics send as "type".
            pickupArea = cabTypeName = getIntent().getStringExtra("cartype");
            isDefaultFare = cabTypeName;
        }
        new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite),
                PassengerUtils.dpToPx(this, 35.0f), 2, ContextCompat.getColor(this, R.color.colorWhite),
                deliverImgViewsel);
        deliverImgViewsel.setColorFilter(ContextCompat.getColor(this, R.color.black));
        new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite),
                PassengerUtils.dpToPx(this, 30.0f), 2, ContextCompat.getColor(this, R.color.colorWhite),
                deliverImgView);
        deliverImgView.setColorFilter(ContextCompat.getColor(this, R.color.black));
        new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite),
                PassengerUtils.dpToPx(this, 35.0f), 2, ContextCompat.getColor(this, R.color.colorWhite),
                rideImgViewsel);
        new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite),
                PassengerUtils.dpToPx(this, 30.0f), 2, ContextCompat.getColor(this, R.color.colorWhite),
                rideImgView);
        new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite),
                PassengerUtils.dpToPx(this, 35.0f), 2, ContextCompat.getColor(this, R.color.colorWhite),
                otherImageViewsel);
        new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite),
                PassengerUtils.dpToPx(this, 30.0f), 2, ContextCompat.getColor(this, R.color.colorWhite),
                otherImageView);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapV2);
        rippleBackground = findViewById(R.id.rippleBgView);
        gcmReceiver = new GcmBroadCastReceiver(this);
        fcmReceiver = new FcmBroadCaseReceiver(this);
        // The map arrives later in onMapReady; until then googleMap is null.
        mapFragment.getMapAsync(this);
        locationUpdateTask = new LocationUpdateTask(this);
        loadDriverRequestMethod();
        driverTracker = new DriverTracker(this);
        // The trip tracker is created only when the profile enables the push channel feature.
        if (PassengerUtils.isPubnubEnabled(generalFunctions)) {
            backgroundTracker = new TripTracker(this);
        }
        setLabels();
        userLocBtnImgView.setOnClickListener(this);
        emeTapImgView.setOnClickListener(this);
        rideArea.setOnClickListener(this);
        deliverArea.setOnClickListener(this);
        otherArea.setOnClickListener(this);
        backCardView.setOnClickListener(this);
        // onSaveInstanceState always writes "true", so any recreation from saved state restarts
        // the app.
        if (savedInstanceState != null) {
            String restartState = savedInstanceState.getString("RESTART_STATE");
            if (restartState != null && !restartState.equals("") && restartState.trim().equals("true")) {
                cancelTimers();
                generalFunctions.restartApp();
            }
        }
        bookingType = "";
        PreferenceStore preferences = PreferenceStore.instance;
        String notificationMessage = preferences.getString(this, "mesnotif", "");
        // The stored notification pops up only when its flag is "1" and the message is non-empty;
        // the flag is reset to "0" either way.
        if (preferences.getString(this, "bmesnotif", "0").equals("1") && !preferences.getString(this, "mesnotif", "").isEmpty()) {
            try {
                GenerateAlertBox box = new GenerateAlertBox(this);
                box.setContent("", notificationMessage);
                box.setPositiveButton("Ok");
                box.setButtonClickListener(btnId -> openNotifications(btnId));
                box.show();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        PreferenceStore.instance.putString(this, "bmesnotif", "0");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Item ids 1 and 2 match the call and message branches of onContextItemSelected.
        menu.add(0, 1, 0, "" + generalFunctions.getLabel("", "LBL_CALL_TXT"));
        menu.add(0, 2, 0, "" + generalFunctions.getLabel("", "LBL_MESSAGE_TXT"));
    }

    @Override
    protected void onDestroy() {
        // Releases receivers, trackers, timers, disposables, the event bus and the location
        // updates before the base class.
        unregisterReceivers();
        stopDriverTracker();
        cancelTimers();
        rideDisposables.dispose();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (backgroundTracker != null) {
            backgroundTracker.release();
        }
        if (locationUpdateTask != null) {
            locationUpdateTask.stopUpdates();
        }
        super.onDestroy();
    }

    /**
     * Sticky, so the last fix is delivered as soon as the activity registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationChangeEvent(LocationChangeEvent event) {
        onLocationChanged(event.getLocation());
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix that arrives after the map is ready runs the verification and trip check
        // once.
        currentLocation = location;
        if (waitingForFirstLocation && googleMap != null) {
            checkAccountVerification();
            waitingForFirstLocation = false;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stores the map, sets its controls, replays the last fix in case it came before the map,
        // then handles a launch that carries directions.
        if (map == null) {
            return;
        }
        googleMap = map;
        map.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.spacing_16dp));
        // The my-location layer and the marker tap handler are set only with location permission.
        if (generalFunctions.hasLocationPermission(true)) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setOnMarkerClickListener(marker -> hideMarkerInfo(marker));
        }
        LocationChangeEvent event = EventBus.getDefault().getStickyEvent(LocationChangeEvent.class);
        if (event != null) {
            onLocationChanged(event.getLocation());
        }
        handleInputDirection();
    }

    @Override
    protected void onPause() {
        // Pauses the estimator and the trip map, then hands the driver channels to the tracker.
        super.onPause();
        if (estimator != null) {
            estimator.pause();
        }
        if (driverTimerFragment != null) {
            driverTimerFragment.onPauseMap();
        }
        pushOnlineDrivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is read again on every resume, since other screens may have changed it.
        userProfileJson = generalFunctions.retrieveValue("User_Profile");
        if (profileRefreshPending) {
            userProfileJson = generalFunctions.retrieveValue("User_Profile");
            profileRefreshPending = false;
        }
        if (estimator != null) {
            estimator.resume();
        }
        // appType follows the reloaded profile before the receivers come back.
        appType = GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson);
        registerReceivers();
        if (driverTimerFragment != null) {
            driverTimerFragment.onResumeMap();
            pinImgView.setVisibility(View.GONE);
        }
        // Driver location channels are subscribed again only when a tracker and a driver list
        // exist.
        if (driverTracker != null && drivers != null) {
            driverTracker.subscribe(getDriverChannels());
        }
        generalFunctions.updateForegroundState(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks any saved state as a restart, which onCreate answers by restarting the app.
        outState.putString("RESTART_STATE", "true");
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnauthorizedRequestEvent(UnauthorizedRequestEvent event) {
        // The first unauthorized request clears the session and restarts; later events are
        // ignored.
        if (!sessionExpired && event != null && !isFinishing() && !isDestroyed()) {
            generalFunctions.clearUserSession();
            generalFunctions.restartApp();
            sessionExpired = true;
        }
    }

    public Marker findDriverMarker(String driverId, boolean remove) {
        // Driver marker titles are "DriverId" followed by the id, e.g. "DriverId7" matches "7";
        // remove drops it from the estimator's list but not from the map. The estimator must
        // exist.
        ArrayList<Marker> markers = estimator.getDriverMarkers();
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            if (marker.getTitle().replace("DriverId", "").equals(driverId)) {
                if (remove) {
                    estimator.getDriverMarkers().remove(i);
                }
                return marker;
            }
        }
        return null;
    }

    public void setSelectedImageView(SelectableRoundedImageView selectedImageView) {
        this.selectedImageView = selectedImageView;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public void loadDriverRequestMethod() {
        String method = GeneralFunctions.getJsonValue("DRIVER_REQUEST_METHOD", userProfileJson);
        // An empty profile value means "All"; the method is read only in onCreate.
        driverRequestMethod = method.equals("") ? "All" : method;
    }

    @Override
    public void openStaticPage() {
        // Marks the page as seen, loads page "35" and shows its "page_desc" in the message dialog.
        PreferenceStore.instance.setStaticPageSeen(this, true);
        disposables.add(apiService.staticPage("35", AppConstants.APP_TYPE, generalFunctions.getMemberId()).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String result) {
                PagingResponse response = new PagingResponse();
                if (result != null && !result.equals("")) {
                    response.setMessage(GeneralFunctions.getJsonValue("page_desc", result));
                } else {
                    response.setIsFailed(true);
                }
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            protected void onStart() {
                super.onStart();
                showLoading(true, null);
            }

            @Override
            public void onNext(PagingResponse paging) {
                showLoading(false, null);
                if (!paging.getIsFailed()) {
                    // The dialog is built on first use and then cleared and refilled each time.
                    if (messageDialog == null) {
                        showMessageDialog();
                    }
                    messageDialog.clear();
                    messageDialog.setMessage(paging.getMessage());
                    messageDialog.show();
                } else {
                    generalFunctions.showError();
                }
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false, null);
                generalFunctions.showError();
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    public Location getPickupLocation() {
        return pickupLocation;
    }

    public void setLabels() {
        // Tab labels come from the localized strings, with English defaults.
        bookingLabel = LocaleStrings.getInstance().booking;
        tvRide.setText(generalFunctions.getLabel("Ride", "LBL_RIDE"));
        tvDeliver.setText(generalFunctions.getLabel("Deliver", "LBL_DELIVER"));
        tvOther.setText(generalFunctions.getLabel("Other", "LBL_OTHER"));
    }

    @Override
    public void onBannerAction(String action, int type) {
        // Banner type 2 opens the partner site in the browser; type 3 opens the action as "PAGE"
        // in the web view; other types do nothing.
        if (type == 2) {
            BrowserUtils.openUrl(this, "http://partner.example/");
        } else if (type == 3) {
            Bundle bn = new Bundle();
            bn.putString("UserProfileJson", userProfileJson);
            bn.putString("PAGE", action);
            new ActivityNavigator(this).startActivity(WebViewActivity.class, bn);
        }
    }

    public void openCardPayment(boolean showFareDetails) {
        // Result 131 reloads the profile, and the flag makes the next resume do it as well.
        profileRefreshPending = true;
        Bundle bn = new Bundle();
        bn.putString("UserProfileJson", userProfileJson);
        bn.putBoolean("fromcabselection", showFareDetails);
        new ActivityNavigator(this).startActivityForResult(CardPaymentActivity.class, bn, 131);
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getCabTypeId() {
        return cabTypeId;
    }
    //endregion

    //region Estimator & Availability
    public void setEstimatorLoading(boolean loading) {
        // Toggles the estimator's busy state; nothing happens without one.
        if (estimator != null) estimator.setEstimating(loading);
    }

    public void showNoDrivers(boolean show) {
        // Only show true opens the panel's no-drivers dialog; false does nothing here.
        if (rideInfoFragment != null && show) rideInfoFragment.showNoDriversDialog(show);
    }

    public void createEstimator() {
        // During a trip no estimator is built. Otherwise it starts from the current cab type, fix,
        // map and profile, and loads its first estimate.
        if (tripActive) return;
        estimator = new BottomSheetEstimator(this, generalFunctions, cabTypeId, currentLocation, googleMap, userProfileJson);
        estimator.pickupAddress = pickupAddress;
        estimator.updateEstimate(false, false, null, null);
    }

    public void checkPickupAndRequest() {
        // A scheduled booking needs a pickup point, and a destination unless the stored
        // destination mode is not the required one.
        if (getPickupLocation() != null && (isDestinationSet() || !generalFunctions.retrieveValue(AppConstants.KEY_DESTINATION_MODE).equalsIgnoreCase(AppConstants.DESTINATION_MODE_REQUIRED))) {
            Log.i("CabSelectionFragment", "setRideSchedule: ");
            // A delivery first asks for its receiver and package; the result schedules it.
            if (getRideType().equals("Deliver")) {
                openDeliveryDetails();
            } else {
                sendScheduledRide();
            }
        } else {
            Log.i("CabSelectionFragment", "setRideSchedule: pinsource");
            generalFunctions.showMessage("", generalFunctions.getLabel("", "LBL_ADD_DEST_MSG_BOOK_RIDE"));
        }
    }

    public void checkAccountVerification() {
        // An unverified email, phone or both raise a 10 s snackbar carrying the matching
        // verification code.
        if (!GeneralFunctions.getJsonValue("eEmailVerified", userProfileJson).equalsIgnoreCase("YES") || !GeneralFunctions.getJsonValue("ePhoneVerified", userProfileJson).equalsIgnoreCase("YES")) {
            Bundle bundle = new Bundle();
            if (!GeneralFunctions.getJsonValue("eEmailVerified", userProfileJson).equalsIgnoreCase("YES") && !GeneralFunctions.getJsonValue("ePhoneVerified", userProfileJson).equalsIgnoreCase("YES")) {
                bundle.putString("msg", "DO_EMAIL_PHONE_VERIFY");
            } else if (!GeneralFunctions.getJsonValue("eEmailVerified", userProfileJson).equalsIgnoreCase("YES")) {
                bundle.putString("msg", "DO_EMAIL_VERIFY");
            } else if (!GeneralFunctions.getJsonValue("ePhoneVerified", userProfileJson).equalsIgnoreCase("YES")) {
                bundle.putString("msg", "DO_PHONE_VERIFY");
            }
            bundle.putString("UserProfileJson", userProfileJson);
            showVerifySnackbar(mainArea, generalFunctions.getLabel("", "LBL_ACCOUNT_VERIFY_ALERT_RIDER_TXT"), bundle);
        }

        String status = GeneralFunctions.getJsonValue("vTripStatus", userProfileJson);
        // An "Active" or "On Going Trip" status marks the trip active; with a known trip id the
        // trip views are rebuilt, otherwise the pickup marker is shown.
        if (status != null && (status.equals("Active") || status.equals("On Going Trip"))) {
            rideType = GeneralFunctions.getJsonValue("eType", GeneralFunctions.getJsonValue("TripDetails", userProfileJson));
            tripActive = true;
            if (!TextUtils.isEmpty(activeTripId)) {
                // The old timer fragment is dropped before initTripFragments builds a new one.
                if (driverTimerFragment != null) driverTimerFragment = null;
                initTripFragments(true);
                toggleDeliveryArea(true);
            } else {
                showPickupMarker();
            }
        } else {
            showPickupMarker();
        }
    }

    public void setServiceAvailable(boolean available, String message) {
        // The sorry dialog is built once, with the first message; later calls only show or hide
        // it, and its OK closes the screen.
        isServiceAvailable = available;
        if (!available) {
            if (sorryDialog == null) {
                sorryDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.title_sorry)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MainActivity.this.finish();
                            }
                        })
                        .create();
            }

            if (!sorryDialog.isShowing()) {
                sorryDialog.show();
            }

        } else {
            if (sorryDialog != null && sorryDialog.isShowing()) {
                sorryDialog.dismiss();
            }
        }
    }

    public void setDriverList(List<Map<String, String>> drivers) {
        driverList = drivers;
    }

    public boolean isPubnubEnabled() {
        // True only when the profile's "ENABLE_PUBNUB" equals "Yes", ignoring case.
        return GeneralFunctions.getJsonValue("ENABLE_PUBNUB", userProfileJson).equalsIgnoreCase("Yes");
    }

    public void showBookingSuccess(String message) {
        // Success dialog of a scheduled booking: the close button and OK start a fresh
        // MainActivity and end the task, and "view bookings" opens HomeActivity.
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_booking_view, null);
        alertDialog.setView(layout);

        TextView titleTxt = layout.findViewById(R.id.titleTxt);
        TextView mesasgeTxt = layout.findViewById(R.id.mesasgeTxt);

        titleTxt.setText(generalFunctions.getLabel("Booking Successful", "LBL_BOOKING_SUCESS"));
        mesasgeTxt.setText(message);

        View btncancel = layout.findViewById(R.id.closeBtn);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bn = new Bundle();
                bn.putString("USER_PROFILE_JSON", userProfileJson);
                new ActivityNavigator(MainActivity.this).startActivity(MainActivity.class, bn);
                finishAffinity();
            }
        });

        alertDialog.setNegativeButton(LocaleStrings.getInstance().okButton, (dialog, which) -> onReturnHome(dialog, which));
        alertDialog.setPositiveButton(generalFunctions.getLabel("Done", "LBL_VIEW_BOOKINGS"), (dialog, which) -> onOpenHistory(dialog, which));

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void setTripViewVisible(boolean visible) {
    }

    public Context getActivityContext() {
        return MainActivity.this;
    }

    public boolean isBookingEnabled() {
        return true;
    }

    /**
     * Ride-later path of the booking panel, once its payment checks passed: a limousine goes to
     * its day-booking screen, anything else asks for the pickup time, which then runs the surge
     * check and the scheduled booking.
     */
    public void continueBooking() {
        if (serviceCategory.equals("BookLimousine")) {
            openSelectedDayLimo();
            return;
        }
        showBookingTimePicker();
    }

    /**
     * Book now from the panel: the nearby cabs are loaded again first, so the request goes to the
     * drivers that are there now. RefreshCabsFinishedEvent then lets the panel go on booking.
     */
    public void startSearch() {
        if (estimator == null) {
            createEstimator();
        }
        if (estimator != null) {
            estimator.updateEstimate(true, false, null, null);
        } else {
            // Posted after the panel's click handling has finished, as a load would be.
            new Handler().post(() -> EventBus.getDefault().post(new RefreshCabsFinishedEvent()));
        }
    }

    /**
     * Draws the pickup and destination markers again after the panel changed its vehicle, with
     * the camera on the trip.
     */
    public void refreshMap() {
        if (googleMap == null) {
            return;
        }
        if (isDestinationSet()) {
            updateDestinationMarker();
        } else {
            updateRouteCamera(true);
        }
    }

    /**
     * The trip type chosen under the Other tab: the limousine ticket books seats on its day screen,
     * an airport pickup is priced as the "NB-HN" run, any other type by the kilometre. The tab shows
     * the choice; a tap beside the choices (no label) keeps the current type.
     */
    @Override
    public void onTripTypeSelected(String label, int index) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        // Index 4 stores "BookLimousine" in both places; index 2 stores "NB-HN" as trip type with
        // no category; e.g. index 1 gives "Km" and "".
        serviceCategory = index == 4 ? "BookLimousine" : "";
        PreferenceStore.instance.putString(this, "key_trip_type", index == 4 ? "BookLimousine" : index == 2 ? "NB-HN" : "Km");
        tvOther.setText(label);
        applyServiceSettings();
    }

    /**
     * The info icon of the vehicle-type sheet opens the static info page.
     */
    @Override
    public void onInfoClicked() {
        openStaticPage();
    }

    /**
     * Pushes carry either a trip message ("Message") or a driver status ("MsgType"), so both go
     * through onDriverStatusMessage, which hands the trip messages on to onMessageReceived.
     */
    @Override
    public void onGcmMessageReceived(String message) {
        onDriverStatusMessage(message);
    }

    @Override
    public void onFcmMessageReceived(String message) {
        onDriverStatusMessage(message);
    }
    //endregion

    //region Sequential & Batched Driver Requesters
    // Sends the request to one driver at a time, moving on after a fixed delay.
    public class SequentialDriverRequester implements Runnable {
        /**
         * Each driver gets 20 s before the next one is asked.
         */
        int delayMs = 20000;
        int index = 0;
        String[] driverIds;
        String requestType;
        private Handler handler;

        SequentialDriverRequester(String ids, String type) {
            // The constructor starts the first send at once.
            driverIds = ids.split(",");
            requestType = type;
            handler = new Handler();
            start();
        }

        void cancel() {
            // Drops the pending step and asks the next driver now instead of after the delay.
            handler.removeCallbacks(this);
            handler.removeCallbacksAndMessages(null);
            run();
        }

        void start() {
            // Starting again goes back to the first driver.
            reset();
            run();
        }

        void reset() {
            handler.removeCallbacks(this);
            handler.removeCallbacksAndMessages(null);
            index = 0;
        }

        @Override
        public void run() {
            showNoDrivers(false);
            // With ids 7, 9 and 12, sends go out at 0 s, 20 s and 40 s; at 60 s the list is used
            // up, so the no-drivers dialog appears and the index resets.
            if (index + 1 <= driverIds.length) {
                sendDriverRequest(driverIds[index], requestType);
                index++;
                handler.postDelayed(this, delayMs);
            } else {
                showNoDrivers(true);
                reset();
            }
        }
    }

    // Sends the request to two drivers per cycle; after three cycles all remaining drivers are sent at once.
    public class BatchedDriverRequester implements Runnable {
        /**
         * Each pair of drivers gets 10 s; after three pairs, everyone left is asked at once.
         */
        int delayMs = 10000;
        int cycle = 0;
        final int maxCycles;
        int batchIndex;
        String[] driverIds;
        String requestType;
        private Handler handler;

        BatchedDriverRequester(String ids, String type) {
            maxCycles = 3;
            batchIndex = 0;
            driverIds = ids.split(",");
            requestType = type;
            handler = new Handler();
            start();
        }

        void start() {
            reset();
            run();
        }

        void reset() {
            handler.removeCallbacks(this);
            handler.removeCallbacksAndMessages(null);
            batchIndex = 0;
            cycle = 0;
        }

        @Override
        public void run() {
            StringBuilder csv = new StringBuilder();
            showNoDrivers(false);
            // With ids a to g, the cycles send "a,b", "c,d" and "e,f" at 0, 10 and 20 s, and at 30
            // s "g" and the no-drivers dialog follow.
            int startIndex = cycle * 2;
            Timber.d("startIndex: %d, intervalTimes: %d", startIndex, cycle);
            if (cycle < maxCycles) {
                int lastIndex = startIndex + 1;
                Timber.d("endIndex: %d, driverIds length: %d", lastIndex, driverIds.length);
                // Running out of ids during the paired cycles ends the request, e.g. four ids end
                // at 20 s after "a,b" and "c,d".
                if (startIndex < driverIds.length) {
                    String startId = driverIds[startIndex];
                    csv.append(startId);
                    csv.append(",");

                    if (lastIndex < driverIds.length) {
                        String lastId = driverIds[lastIndex];
                        csv.append(lastId);
                    }

                    sendDriverRequest(csv.toString(), requestType);
                    cycle++;
                    handler.postDelayed(this, delayMs);
                } else {
                    Timber.d("Cancel sending driver request");
                    showNoDrivers(true);
                    reset();
                }
            } else {
                // After the last paired cycle the rest are joined with commas (none after the
                // last) and sent once, then the no-drivers dialog shows and the state resets.
                if (startIndex < driverIds.length) {
                    while (startIndex < driverIds.length) {
                        if (startIndex < driverIds.length - 1) {
                            String lastId = driverIds[startIndex];
                            csv.append(lastId);
                            csv.append(",");
                        } else {
                            String startId = driverIds[startIndex];
                            csv.append(startId);
                        }

                        startIndex++;
                    }

                    sendDriverRequest(csv.toString(), requestType);
                }

                showNoDrivers(true);
                reset();
                Timber.d("Cancel sending driver request");
            }
        }
    }
    //endregion
}
