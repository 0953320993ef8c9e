/*
 * Drives the ride-booking panel of MainActivity. It lists the host's vehicle types for one service
 * type, prices them through a route lookup and a fare-estimate call, and lets the user choose now
 * or later, a promotion, a note and a billing invoice, then book. Data flows from onCreateView
 * through fetchRoute (or straight to estimateFare when the profile skips client distance), which
 * merges fares into the shared vehicleList maps; refreshVehicleList then reselects a vehicle and
 * onVehicleSelected pushes its fare to the activity. A booking press waits for a
 * RefreshCabsFinishedEvent, then runs a three-second cancellable countdown or a payment check
 * before the activity requests the ride. The activity, generalFunctions and both adapters must
 * exist before initViews wires the views, so onCreateView sets them first.
 */
package com.zalnevan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.event.RefreshCabsFinishedEvent;
import com.general.files.BottomSheetEstimator;
import com.general.files.GeneralFunctions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.goviet.passenger.R;
import com.gv.user.MainActivity;
import com.gv.user.PromoListActivity;
import com.gv.user.UpdateBillActivity;
import com.model.GVRouteItem;
import com.model.response.EstimateFareResponse;
import com.model.response.GVRouteResponse;
import com.model.response.PagingResponse;
import com.ui.LabeledTextInputLayout;

import app.adapters.InvoiceListAdapter;
import app.adapters.VehicleTypeAdapter;
import dialogs.InputDialog;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.functions.Function;
import app.attrs.RouteDrawListener;
import app.locale.LocaleStrings;
import timber.log.Timber;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import util.DrawableUtils;
import io.reactivex.schedulers.Schedulers;
import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;
import app.util.passenger.PreferenceStore;
import api.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class RideInfoFragment extends BaseFragment implements VehicleTypeAdapter.OnVehicleSelectedListener, View.OnClickListener {
    /**
     * Position in vehicleList of the chosen vehicle; refreshVehicleList reselects it only while it
     * is inside the list bounds.
     */
    public int selectedIndex = 0;
    /**
     * Driver note kept between openings of the note dialog, which prefills its input with it when
     * non-empty.
     */
    public String noteToDriver = "";
    /**
     * Invoice id sent with the trip; the string "0" means no bill is wanted, and showNoteDialog
     * uses it to decide whether the bill checkbox starts ticked.
     */
    public String billInvoiceId = "0";
    /**
     * Holds the value passed as estimateFare's second argument: the route duration from
     * fetchRoute, or in skip mode the default or bike duration chosen in onVehicleSelected.
     */
    public String selectedFare = "0";
    public AlertDialog dialog;
    public boolean isReserved = false;
    /**
     * Last text confirmed in the company-trip InputDialog, used to prefill that dialog on the next
     * booking.
     */
    public String inputText = "";
    public LinearLayoutCompat rootLayout;
    public RelativeLayout rideContent;
    public MaterialButton bookNowButton;
    /**
     * eType value that rebuildVehicleList keeps; set by updateTexts or setServiceTypeIfChanged.
     */
    public String serviceType;
    public boolean isCompanyTrip = false;
    public VehicleTypeAdapter vehicleAdapter;
    public TextView timeToPassengerText;
    boolean isRideLater = false;
    TextView noServiceText;
    TextView cashText;
    TextView vehicleTypeText;
    ImageView vehicleImage;
    View rootView = null;
    /**
     * Profile JSON string from the activity, read with GeneralFunctions.getJsonValue for payment
     * mode, company id, currency and flags.
     */
    String userData = "";
    /**
     * One map per vehicle type of the current service. rebuildVehicleList fills the identity keys
     * and estimateFare adds fare, availability and polyline keys. The same list object is handed
     * to the adapter and to activity.setDriverList.
     */
    List<Map<String, String>> vehicleList = new ArrayList<>();
    String currencySymbol = "";
    ImageView optionButton;
    LinearLayout promotionButton;
    LinearLayout cashButton;
    TextView seatsText;
    CheckBox companyTripCheckBox;
    boolean isCouponChanged = false;
    MainActivity activity;
    GeneralFunctions generalFunctions;
    /**
     * Set only by newInstance; every draw call checks it for null first.
     */
    private RouteDrawListener routeDrawListener;
    private Chip goNowChip;
    private Chip goLaterChip;
    private View findingView;
    private ImageView findingGifImage;
    private View parentContentArea;
    /**
     * Pickup and drop strings stored by setRetryArgs and sent again by the retry click listener
     * installed in showNoDriversDialog.
     */
    private String retryPickup;
    private String retryDrop;
    String appType = "Ride";
    String couponCode = "";
    /**
     * Vehicle type ids returned with a chosen coupon; updatePromotionView shows the warning icon
     * when a vehicle's id is not found in this string.
     */
    String carTypeIds = "";
    String pickupAddress = "";
    String dropAddress = "";
    boolean hasValidCard = false;
    private PromoStatusListener promoStatusListener;
    /**
     * The four values below are filled from the estimate response only in skip mode: durations
     * into fareDefault and fareGobike, distances into routeDistance and gobikeDistance.
     * onVehicleSelected then picks the bike pair for "gobike" vehicles and the default pair for
     * others.
     */
    private String fareDefault = "0";
    private String fareGobike = "0";
    private String routeDistance = "0";
    private String gobikeDistance = "0";
    /**
     * Read from the profile flag SKIP_GET_DISTANCE_CLIENT_ENABLE; when true the route request is
     * skipped and the server's per-vehicle polylines and distances are used.
     */
    private boolean skipDistanceLookup = false;
    /**
     * Marks which action checkCardAndBook resumes once a card is confirmed. startCountdown sets
     * pendingCardPayment and clears the other; proceedToPayment does the reverse, so at most one
     * action resumes.
     */
    boolean pendingCardPayment = false;
    boolean pendingCardRide = false;
    String rideDeliveryType = "";
    /**
     * Once the estimate reports ride-later unavailable this becomes false, and
     * setRideLaterAvailable then keeps the later chip disabled whatever it is asked; nothing in
     * this class sets it back to true.
     */
    boolean rideLaterEnabled = true;
    private CountDownTimer countDownTimer;
    private CountDownTimer busyTimer;
    /**
     * True from the first countdown tick until the timer finishes or is cancelled; startBooking
     * reads it to turn a second press into a cancel.
     */
    private boolean isCountingDown = false;
    private RecyclerView contentRecycler;
    private InvoiceListAdapter invoiceAdapter;
    private RecyclerView invoiceRecycler;
    private CardView invoiceContainer;
    private ProgressBar invoiceProgress;
    private LinearLayout invoiceListLayout;
    private LinearLayoutCompat addInvoiceLayout;
    /**
     * Shared with invoiceAdapter; loadInvoiceList refills it in place so the adapter sees the new
     * rows.
     */
    private ArrayList<HashMap<String, String>> invoiceList;
    /**
     * One launcher serves both the promotion list and the bill screen; handleActivityResult tells
     * their results apart by result code.
     */
    private ActivityResultLauncher<Intent> promoLauncher;
    /**
     * True while the vehicle-type sheet opened from the panel is showing. MainActivity clears it
     * when the sheet is dismissed.
     */
    public boolean vehicleDialogShown = false;

    /**
     * Switches to book-now mode: restyles both chips, tells the adapter which fare column to show,
     * and reselects the current vehicle so its fare is pushed again.
     */
    private final View.OnClickListener nowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isRideLater = false;
            selectNowChip();
            if (vehicleAdapter != null) {
                vehicleAdapter.setRideLater(isRideLater);
                refreshVehicleList();
            }

        }
    };

    /**
     * Mirror of the now listener for ride-later mode; the adapter is told to show the later fares
     * and the selection is redone.
     */
    private final View.OnClickListener laterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isRideLater = true;
            selectLaterChip();
            if (vehicleAdapter != null) {
                vehicleAdapter.setRideLater(isRideLater);
                refreshVehicleList();
            }

        }
    };

    /**
     * OK handler of the same-pickup-and-destination dialog in estimateFare; it finishes the whole
     * host activity, not just the dialog.
     */
    private void finishActivity(DialogInterface dialogInterface, int which) {
        requireActivity().finish();
    }

    /**
     * Runs inside loadInvoiceList's map step, off the main thread. A null or empty body yields
     * isFailed; a false status yields isDataAvailable false plus the server message passed through
     * getLabel. A true status yields one map per invoice with eight string keys. A true status
     * with an empty array still counts as data available with an empty list, and showInvoiceList
     * then opens the bill screen.
     */
    private PagingResponse buildInvoiceResponse(String result) {
        PagingResponse response = new PagingResponse();
        if (result != null && !result.equals("")) {
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            boolean isSuccess = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, result);
            int index = 0;
            if (isSuccess) {
                response.setIsDataAvailable(true);
                JSONArray invoices = this.generalFunctions.getJsonArray(AppConstants.MESSAGE_KEY, result);
                if (invoices != null && invoices.length() > 0) {

                    while (index < invoices.length()) {
                        JSONObject invoice = this.generalFunctions.getJsonObject(invoices, index);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", GeneralFunctions.getJsonValue("id", invoice.toString()));
                        map.put("iUserId", GeneralFunctions.getJsonValue("iUserId", invoice.toString()));
                        map.put("fullName", GeneralFunctions.getJsonValue("fullName", invoice.toString()));
                        map.put("companyName", GeneralFunctions.getJsonValue("companyName", invoice.toString()));
                        map.put("companyAddress", GeneralFunctions.getJsonValue("companyAddress", invoice.toString()));
                        map.put("taxCode", GeneralFunctions.getJsonValue("taxCode", invoice.toString()));
                        map.put("email", GeneralFunctions.getJsonValue("email", invoice.toString()));
                        map.put("iDefault", GeneralFunctions.getJsonValue("iDefault", invoice.toString()));
                        list.add(map);
                        ++index;
                    }
                }
            } else {
                response.setIsDataAvailable(false);
                response.setMessage(this.generalFunctions.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, result)));
            }

            response.setDataMap(list);
        } else {
            response.setIsFailed(true);
        }

        return response;
    }

    private static void dismissKeepWaiting(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Negative button of the drivers-busy dialog; besides closing it, it asks the activity to
     * cancel the pending request.
     */
    private void dismissAndReturnHome(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (this.activity != null) {
            this.activity.cancelRequest();
        }

    }

    /**
     * Result code 1111 reloads the invoices and selects the returned invoiceInfoId, or falls back
     * to the default choice when no data came back. Result code 1112 carries a coupon; only a
     * coupon different from the current one stores it with its car type ids and runs a new
     * estimate. For example, changing "" to "ABC" re-prices the list, while picking "ABC" again
     * does nothing.
     */
    private void handleActivityResult(ActivityResult result) {
        if (result.getResultCode() == 1111) {
            Intent data = result.getData();
            String invoiceId;
            if (data != null) {
                invoiceId = data.getStringExtra("invoiceInfoId");
            } else {
                invoiceId = null;
            }

            this.loadInvoiceList(invoiceId);
        } else if (result.getResultCode() == 1112) {
            Intent data = result.getData();
            if (data != null) {
                String newCouponCode = data.getStringExtra("vCouponCode");
                if (!Objects.equals(newCouponCode, this.couponCode)) {
                    this.couponCode = newCouponCode;
                    this.carTypeIds = data.getStringExtra("carTypeIds");
                    this.estimateFare(this.routeDistance, this.selectedFare);
                }
            }
        }

    }

    /**
     * Stores the choice as "yes" or "no" under KEY_COMPANY_TRIP; initViews reads it back and
     * treats anything other than "no" as ticked.
     */
    private void onCompanyTripClicked(View view) {
        if (this.companyTripCheckBox.isChecked()) {
            this.isCompanyTrip = true;
            this.generalFunctions.setValue(AppConstants.KEY_COMPANY_TRIP, "yes");
        } else {
            this.isCompanyTrip = false;
            this.generalFunctions.setValue(AppConstants.KEY_COMPANY_TRIP, "no");
        }
    }

    private static void dismissPromoError(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * showPromoError has already cleared couponCode, so this estimate runs without a coupon; the
     * finding-drivers view is also hidden and the button restored.
     */
    private void onPromoDialogDismissed(DialogInterface dialogInterface) {
        this.estimateFare(this.routeDistance, this.selectedFare);
        this.hideFindingDrivers();
    }

    private static void dismissNoDrivers(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Yes button of the cancel-request dialog: stops any countdown, unlocks the controls through
     * resetBooking, then lets the activity cancel the request.
     */
    private void confirmCancelRequest(DialogInterface dialogInterface, int which) {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        this.resetBooking();
        if (this.activity != null) {
            this.activity.cancelRequest();
        }

    }

    private static void dismissCancelNo(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private static void dismissSorry(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Ticking shows the container with its spinner and hides the list until loadInvoiceList
     * reports back. Unticking uses INVISIBLE, so the dialog keeps its layout space.
     */
    private void onGetBillToggled(CheckBox box, View view) {
        if (box.isChecked()) {
            this.invoiceListLayout.setVisibility(View.VISIBLE);
            this.invoiceProgress.setVisibility(View.VISIBLE);
            this.invoiceContainer.setVisibility(View.VISIBLE);
            this.invoiceRecycler.setVisibility(View.GONE);
            this.loadInvoiceList(null);
        } else {
            this.invoiceContainer.setVisibility(View.INVISIBLE);
            this.invoiceListLayout.setVisibility(View.INVISIBLE);
        }

    }

    private void onNoteDialogCancelled(DialogInterface dialogInterface) {
        PassengerUtils.hideSoftInput(this.getActivity());
    }

    private void openUpdateBill(View view) {
        this.promoLauncher.launch(new Intent(this.requireActivity(), UpdateBillActivity.class));
    }

    /**
     * cancel rather than dismiss is used so the cancel listener hides the keyboard. An empty note
     * with a coupon set clears the note; otherwise the trimmed text is stored. The invoice id is
     * the adapter's selection only while the bill box is ticked, else "0".
     */
    private void onNoteConfirmed(Dialog dialog, LabeledTextInputLayout layout, CheckBox box, View v) {
        dialog.cancel();
        if (layout.getEditText().getText().toString().trim().equals("") && !this.couponCode.equals("")) {
            this.noteToDriver = "";
        } else {
            this.setNote(layout.getEditText().getText().toString().trim());
        }

        this.billInvoiceId = box.isChecked() ? this.invoiceAdapter.selectedId : "0";
    }

    /**
     * Retry button of the payment alert: checks the card again, and on success checkCardAndBook
     * resumes whichever booking action is pending.
     */
    private void onPaymentRetry(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        this.checkCardAndBook();
    }

    /**
     * Change button of the payment alert: opens the activity's card payment screen.
     */
    private void onPaymentSetup(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        this.activity.openCardPayment(true);
    }

    private static void cancelDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    /**
     * Only this factory sets routeDrawListener; a fragment made another way has none and skips
     * route drawing.
     */
    public static RideInfoFragment newInstance(RouteDrawListener listener) {
        RideInfoFragment fragment = new RideInfoFragment();
        fragment.routeDrawListener = listener;
        return fragment;
    }

    /**
     * With a host activity the press starts a cab refresh and disables the button; the
     * RefreshCabsFinishedEvent handler re-enables it and calls startBooking. Without an activity
     * booking starts directly.
     */
    private void onBookNowClicked() {
        if (this.activity != null) {
            this.activity.startSearch();
            this.bookNowButton.setEnabled(false);
        } else {
            this.startBooking();
        }

    }

    /**
     * Called when invoices finish loading and when the note dialog opens with a bill already
     * chosen. An empty invoice list opens the bill screen right away and hides the list; its
     * result comes back with code 1111 and reloads the list.
     */
    private void showInvoiceList() {
        if (this.invoiceProgress != null) {
            this.invoiceProgress.setVisibility(View.GONE);
        }

        if (this.addInvoiceLayout != null) {
            this.addInvoiceLayout.setVisibility(View.VISIBLE);
        }

        if (this.invoiceRecycler != null) {
            if (this.invoiceList.size() == 0) {
                this.promoLauncher.launch(new Intent(this.requireActivity(), UpdateBillActivity.class));
                this.invoiceRecycler.setVisibility(View.GONE);

                if (this.invoiceContainer != null) {
                    this.invoiceContainer.setVisibility(View.GONE);
                }
            } else {
                this.invoiceRecycler.setVisibility(View.VISIBLE);
                this.invoiceRecycler.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Ride-later goes to proceedToPayment with no countdown. A press during the countdown cancels
     * it and restores the idle button. A now booking starts the countdown. When the company-trip
     * box is ticked, the InputDialog comes first in both modes. Cancelling it unticks company trip
     * and stores "no", but the booking still continues.
     */
    private void startBooking() {
        if (this.isRideLater) {
            if (this.companyTripCheckBox.isChecked()) {

                InputDialog inputDialog = new InputDialog(this.getContext());
                inputDialog.setInputText(this.inputText);
                inputDialog.show();
                inputDialog.setListener(new InputDialog.InputDialogListener() {
                    @Override
                    public void onConfirm(String text) {
                        inputText = text;
                        RideInfoFragment.this.proceedToPayment();
                    }

                    @Override
                    public void onCancel() {
                        isCompanyTrip = false;
                        companyTripCheckBox.setChecked(false);
                        generalFunctions.setValue(AppConstants.KEY_COMPANY_TRIP, "no");
                        RideInfoFragment.this.proceedToPayment();
                    }
                });
            } else {
                this.proceedToPayment();
            }
        } else if (this.isCountingDown) {
            if (this.countDownTimer != null) {
                this.countDownTimer.cancel();
            }

            this.isCountingDown = false;
            this.setBookingLocked(false);
            this.bookNowButton.setText(R.string.title_book_now);
            this.bookNowButton.setTextColor(this.getResources().getColor(R.color.white));
            this.bookNowButton.setBackgroundColor(this.getResources().getColor(R.color.primary_color));
            this.bookNowButton.setEnabled(true);
        } else if (this.companyTripCheckBox.isChecked()) {
            InputDialog inputDialog = new InputDialog(this.requireContext());
            inputDialog.show();
            inputDialog.setInputText(this.inputText);
            inputDialog.setListener(new InputDialog.InputDialogListener() {
                @Override
                public void onConfirm(String text) {
                    inputText = text;
                    RideInfoFragment.this.startCountdown();
                }

                @Override
                public void onCancel() {
                    isCompanyTrip = false;
                    companyTripCheckBox.setChecked(false);
                    generalFunctions.setValue(AppConstants.KEY_COMPANY_TRIP, "no");
                    RideInfoFragment.this.startCountdown();
                }
            });
        } else {
            this.startCountdown();
        }

    }

    /**
     * Fills the later chip and outlines the now chip, but only while the now chip is enabled, so
     * the grey disabled style set by setRideNowAvailable stays. Exceptions are caught and printed.
     */
    private void selectLaterChip() {
        try {
            this.goLaterChip.setChipBackgroundColorResource(R.color.primary_color);
            this.goLaterChip.setChipStrokeColorResource(R.color.primary_color);
            this.goLaterChip.setTextColor(this.getResources().getColor(R.color.white));
            if (this.goNowChip.isEnabled()) {
                this.goNowChip.setBackgroundResource(R.color.primary_01);
                this.goNowChip.setChipStrokeColorResource(R.color.primary_color);
                this.goNowChip.setTextColor(this.getResources().getColor(R.color.primary_color));
            }

            this.bookNowButton.setText(R.string.title_go_later);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirror of selectLaterChip: the now chip is filled and an enabled later chip is outlined.
     */
    private void selectNowChip() {
        try {
            this.goNowChip.setChipBackgroundColorResource(R.color.primary_color);
            this.goNowChip.setChipStrokeColorResource(R.color.primary_color);
            this.goNowChip.setTextColor(this.getResources().getColor(R.color.white));
            if (this.goLaterChip.isEnabled()) {
                this.goLaterChip.setBackgroundResource(R.color.primary_01);
                this.goLaterChip.setChipStrokeColorResource(R.color.primary_color);
                this.goLaterChip.setTextColor(this.getResources().getColor(R.color.primary_color));
            }

            this.bookNowButton.setText(R.string.title_book_now);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs vehicleAdapter to exist already, which onCreateView ensures by building it before
     * initViews. Motion event splitting is turned off so touches are not split across several
     * vehicle rows at once.
     */
    private void setupContentRecycler() {
        this.contentRecycler = rootView.findViewById(R.id.ride_content2);
        this.contentRecycler.setAdapter(this.vehicleAdapter);
        this.contentRecycler.setMotionEventSplittingEnabled(false);
    }

    /**
     * Locks or unlocks every control that could change the trip while booking is in flight; the
     * adapter's selectionDisabled flag stops vehicle changes in the list too.
     */
    private void setBookingLocked(boolean locked) {
        this.rideContent.setEnabled(!locked);
        this.vehicleAdapter.selectionDisabled = locked;
        this.cashButton.setEnabled(!locked);
        this.promotionButton.setEnabled(!locked);
        this.optionButton.setEnabled(!locked);
    }

    private void showErrorDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireActivity());
        builder.setTitle(this.getString(R.string.title_sorry)).setMessage(message).setCancelable(true).setPositiveButton(this.getString(R.string.text_ok), (dialogInterface, which) -> dismissSorry(dialogInterface, which)).show();
    }

    /**
     * Requests a car route from the activity's pickup location to its destination coordinates,
     * with base address and key read from labels. The first route's distance and duration are
     * stored, shown as extra info and passed to estimateFare. When the route extras map holds
     * non-empty "points", they are drawn.
     */
    private void fetchRoute() {
        try {
            this.activity.setExtraInfo("");
            String currentLat = String.valueOf(this.activity.getPickupLocation().getLatitude());
            String currentLng = String.valueOf(this.activity.getPickupLocation().getLongitude());
            final String pickupLat = this.activity.getDestLatitude();
            final String pickupLng = this.activity.getDestLongitude();
            // Both the service address and its key come from getLabel, each with its own fallback
            // text.
            this.disposables.add(ApiClient.create(this.generalFunctions.getLabel("https://place.service.example/", "LBL_PLACE_API"))
                    .route(this.generalFunctions.getLabel("", "LBL_PLACE_API_KEY"), currentLat, currentLng, pickupLat, pickupLng, "car", null)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<GVRouteResponse>() {
                @Override
                protected void onStart() {
                    super.onStart();
                    RideInfoFragment.this.showProgress(true, null);
                }

                @Override
                public void onNext(GVRouteResponse response) {
                    RideInfoFragment.this.showProgress(false, null);
                    if (response.getRoutes() != null && !response.getRoutes().isEmpty()) {
                        String distance = ((GVRouteItem) response.getRoutes().get(0)).getDistance();
                        String duration = ((GVRouteItem) response.getRoutes().get(0)).getDuration();
                        RideInfoFragment.this.routeDistance = distance;
                        RideInfoFragment.this.selectedFare = duration;
                        RideInfoFragment.this.activity.setExtraInfo(distance);
                        RideInfoFragment.this.estimateFare(distance, duration);
                        // The destination marker is passed only when both parsed coordinates are
                        // non-zero; parseDouble falls back to 0.0, so an unparsable coordinate
                        // draws the route without a destination point.
                        if (response.getRoutes().get(0) != null && ((GVRouteItem) response.getRoutes().get(0)).getExtras() != null) {
                            Object extras = ((GVRouteItem) response.getRoutes().get(0)).getExtras();
                            if (extras instanceof Map) {
                                Map extrasMap = (Map) extras;
                                if (extrasMap.get("points") != null && !"".equals(extrasMap.get("points"))) {
                                    String points = String.valueOf(extrasMap.get("points"));
                                    Double latitude = RideInfoFragment.this.generalFunctions.parseDouble(0.0, pickupLat);
                                    Double longitude = RideInfoFragment.this.generalFunctions.parseDouble(0.0, pickupLng);
                                    if (RideInfoFragment.this.routeDrawListener != null) {
                                        RideInfoFragment.this.routeDrawListener.drawRoute(points,
                                                new LatLng(RideInfoFragment.this.activity.getPickupLocation().getLatitude(),
                                                        RideInfoFragment.this.activity.getPickupLocation().getLongitude()),
                                                latitude.doubleValue() != 0.0 && longitude.doubleValue() != 0.0
                                                        ? new LatLng(latitude.doubleValue(), longitude.doubleValue()) : null);
                                    }
                                }
                            }
                        }
                    } else {
                        RideInfoFragment.this.generalFunctions.showError();
                    }

                }

                @Override
                public void onError(Throwable e) {
                    RideInfoFragment.this.showProgress(false, null);
                }

                @Override
                public void onComplete() {
                }
            }));
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * With a coupon, the warning icon appears when the coupon's car type list is non-empty and
     * does not contain this vehicle's id, or when there is no old fare. For example, carTypeIds ""
     * and oldFare "20000" give the normal promotion icon, while an empty oldFare always warns.
     * Without a coupon, the select arrow and the plain promotion label return.
     */
    private void updatePromotionView(String vehicleTypeId, String oldFare) {
        TextView promotionText = this.promotionButton.findViewById(R.id.tv_promotion);
        if (this.couponCode != null && !this.couponCode.isEmpty()) {
            ImageView promotionImage = this.promotionButton.findViewById(R.id.has_promotion_image);
            promotionImage.setVisibility(View.VISIBLE);
            boolean showWarning;
            if ((this.carTypeIds == null || this.carTypeIds.isEmpty() || this.carTypeIds.contains(vehicleTypeId)) && oldFare != null && !oldFare.isEmpty()) {
                showWarning = false;
            } else {
                showWarning = true;
            }

            if (showWarning) {
                promotionImage.setImageDrawable(DrawableUtils.getDrawable(this.requireContext(), R.drawable.image_warning_promotion));
            } else {
                promotionImage.setImageDrawable(DrawableUtils.getDrawable(this.requireContext(), R.drawable.has_promotion));
            }

            this.promotionButton.findViewById(R.id.select_promotion_image).setVisibility(View.GONE);
            promotionText.setText(this.couponCode);
        } else {
            this.promotionButton.findViewById(R.id.has_promotion_image).setVisibility(View.GONE);
            this.promotionButton.findViewById(R.id.select_promotion_image).setVisibility(View.VISIBLE);
            promotionText.setText(R.string.promotion);
        }

    }

    /**
     * Fetches the user's invoices, builds them off the main thread with buildInvoiceResponse, then
     * replaces invoiceList in place. showInvoiceList runs after every result, failed or not; an
     * error only hides the spinner.
     */
    private void loadInvoiceList(String invoiceId) {
        RideInfoFragment fragment = this;
        this.disposables.add(this.apiService.getInvoiceInfoList().subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(result -> fragment.buildInvoiceResponse(result)).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            public void onNext(PagingResponse response) {
                if (!response.getIsFailed() && response.getIsDataAvailable()) {
                    RideInfoFragment.this.invoiceList.clear();
                    RideInfoFragment.this.invoiceList.addAll(response.getDataMap());
                    // Select the requested invoice, else the default one, else the first one
                    if (invoiceId == null) {
                        if (RideInfoFragment.this.invoiceList.size() > 0) {
                            // The first row is taken before the loop, so it stays chosen when no
                            // invoice has iDefault "1". For ids [7, 9] with iDefault ["0", "1"],
                            // id 9 ends up selected.
                            RideInfoFragment.this.invoiceAdapter.selectedId = RideInfoFragment.this.invoiceList.get(0).get("id");
                        }

                        for (int index = 0; index < RideInfoFragment.this.invoiceList.size(); index++) {
                            if ("1".equals(RideInfoFragment.this.invoiceList.get(index).get("iDefault"))) {
                                RideInfoFragment.this.invoiceAdapter.selectedId = RideInfoFragment.this.invoiceList.get(index).get("id");
                                break;
                            }
                        }
                    } else {
                        RideInfoFragment.this.invoiceAdapter.selectedId = invoiceId;
                    }

                    // The adapter reads selectedId while binding, so all rows are rebound to move
                    // the highlight.
                    RideInfoFragment.this.invoiceAdapter.notifyItemRangeChanged(0, RideInfoFragment.this.invoiceList.size());
                }

                RideInfoFragment.this.showInvoiceList();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                if (RideInfoFragment.this.invoiceProgress != null) {
                    RideInfoFragment.this.invoiceProgress.setVisibility(View.GONE);
                }
            }
        }));
    }

    /**
     * Called from onCreateView so the launcher exists before any promotion or bill screen is
     * opened.
     */
    private void registerActivityLauncher() {
        RideInfoFragment fragment = this;
        this.promoLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> fragment.handleActivityResult(result));
    }

    /**
     * Reads RideDeliveryType from the arguments, so the fragment needs an arguments bundle. After
     * binding views and listeners it sets up the company-trip box.
     */
    private void initViews() {
        this.rideDeliveryType = this.getArguments().getString("RideDeliveryType");
        this.rootLayout = this.rootView.findViewById(R.id.root);
        this.cashText = this.rootView.findViewById(R.id.tv_cash);
        this.bookNowButton = this.rootView.findViewById(R.id.button_book_now);
        this.noServiceText = this.rootView.findViewById(R.id.noServiceTxt);
        this.setupContentRecycler();
        this.rideContent = this.rootView.findViewById(R.id.ride_content);
        this.vehicleTypeText = this.rootView.findViewById(R.id.tv_vehicle_type);
        this.seatsText = this.rootView.findViewById(R.id.tv_number_seats);
        this.timeToPassengerText = this.rootView.findViewById(R.id.tv_time_to_passenger);
        this.vehicleImage = this.rootView.findViewById(R.id.iv_vehicle);
        this.cashButton = this.rootView.findViewById(R.id.button_cash);
        this.promotionButton = this.rootView.findViewById(R.id.button_promotion);
        this.optionButton = this.rootView.findViewById(R.id.button_option);
        this.goNowChip = this.rootView.findViewById(R.id.go_now_chip);
        this.goLaterChip = this.rootView.findViewById(R.id.go_later_chip);
        this.companyTripCheckBox = this.rootView.findViewById(R.id.companyTripCheckBox);
        this.bookNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RideInfoFragment.this.onBookNowClicked();
            }
        });
        this.rideContent.setOnClickListener(this);
        this.promotionButton.setOnClickListener(this);
        this.cashButton.setOnClickListener(this);
        this.optionButton.setOnClickListener(this);
        this.goNowChip.setOnClickListener(this.nowClickListener);
        this.goLaterChip.setOnClickListener(this.laterClickListener);
        this.findingView = this.rootView.findViewById(R.id.finding_view);
        this.findingGifImage = this.rootView.findViewById(R.id.finding_gif_image);
        this.parentContentArea = this.rootView.findViewById(R.id.parentContentArea);
        // The company-trip box shows only for a company id above zero. Its state then comes from
        // the stored value, where anything other than "no" (an empty value included) starts it
        // ticked.
        String companyId = GeneralFunctions.getJsonValue("iCompanyId", this.userData);
        if (!companyId.isEmpty() && Integer.parseInt(companyId) > 0) {
            this.companyTripCheckBox.setVisibility(View.VISIBLE);
            String companyTrip = this.generalFunctions.retrieveValue(AppConstants.KEY_COMPANY_TRIP);
            if (!companyTrip.isEmpty() && companyTrip.equals("no")) {
                this.isCompanyTrip = false;
                this.companyTripCheckBox.setChecked(false);
            } else {
                this.isCompanyTrip = true;
                this.companyTripCheckBox.setChecked(true);
            }
        } else {
            this.companyTripCheckBox.setVisibility(View.GONE);
            this.isCompanyTrip = false;
            this.companyTripCheckBox.setChecked(false);
        }

        RideInfoFragment fragment = this;
        this.companyTripCheckBox.setOnClickListener((view) -> fragment.onCompanyTripClicked(view));
    }

    /**
     * The button stays enabled while either chip is enabled. Later mode is dropped when later is
     * not allowed, and the chips are restyled for the resulting mode. The adapter is told the mode
     * and redrawn, so the listed fares match it.
     */
    private void updateBookNowState() {
        if (this.goNowChip.isEnabled() || this.goLaterChip.isEnabled()) {
            this.bookNowButton.setEnabled(true);
            if (!this.rideLaterEnabled || !this.goLaterChip.isEnabled()) {
                this.isRideLater = false;
            }

            if (this.isRideLater) {
                this.selectLaterChip();
            } else {
                this.selectNowChip();
            }

            if (this.vehicleAdapter != null) {
                this.vehicleAdapter.setRideLater(this.isRideLater);
                this.vehicleAdapter.notifyDataSetChanged();
            }
        } else {
            this.bookNowButton.setEnabled(false);
        }

    }

    public boolean isBookNowDisabled() {
        return !this.bookNowButton.isEnabled();
    }

    /**
     * The coupon is cleared before the dialog shows, and however the dialog closes, its dismiss
     * listener re-estimates without it.
     */
    public void showPromoError() {
        this.couponCode = "";
        RideInfoFragment fragment = this;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireContext());
        builder.setTitle(R.string.title_notification).setMessage(R.string.message_promo_error).setPositiveButton(R.string.text_ok, (dialogInterface, which) -> dismissPromoError(dialogInterface, which)).setOnDismissListener((dialogInterface) -> fragment.onPromoDialogDismissed(dialogInterface)).show();
    }

    public void markCouponChanged() {
        this.isCouponChanged = true;
    }

    /**
     * Does nothing when no vehicle is listed. In card payment mode without a confirmed card it
     * marks a pending ride continuation and checks the card customer; otherwise the activity
     * continues booking.
     */
    public void proceedToPayment() {
        if (this.vehicleList.size() > 0) {
            if (!this.hasValidCard && GeneralFunctions.getJsonValue("APP_PAYMENT_MODE", this.userData).equalsIgnoreCase("Card")) {
                this.pendingCardRide = true;
                this.pendingCardPayment = false;
                this.checkStripeCustomer();
            } else {
                this.activity.continueBooking();
            }
        }

    }

    /**
     * Starts a three-second countdown with the controls locked, during which a second press
     * cancels through startBooking. Any earlier timer is cancelled first so only one runs.
     */
    public void startCountdown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        this.setBookingLocked(true);
        this.countDownTimer = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onFinish() {
                if (RideInfoFragment.this.isAdded()) {
                    RideInfoFragment.this.isCountingDown = false;
                    RideInfoFragment.this.bookNowButton.setEnabled(true);
                    if (RideInfoFragment.this.activity.serviceCategory.equals("BookLimousine")) {
                        RideInfoFragment.this.activity.openSelectedDayLimo();
                    } else {
                        RideInfoFragment.this.activity.setBookingType("Now");
                        // When a location counts as selected but its text is still the "selecting
                        // location" placeholder, nothing is booked. The booking controls are
                        // unlocked and the button returns to its idle text and colours.
                        if (RideInfoFragment.this.activity.isDestinationSet()) {
                            String selectedLocation = RideInfoFragment.this.activity != null && !RideInfoFragment.this.activity.getDestAddress().equals(LocaleStrings.getInstance().selectingLocation) ? RideInfoFragment.this.activity.getDestAddress() : "";
                            if (selectedLocation.equals("")) {
                                RideInfoFragment.this.resetBooking();
                                RideInfoFragment.this.bookNowButton.setTextColor(RideInfoFragment.this.getResources().getColor(R.color.white));
                                RideInfoFragment.this.bookNowButton.setBackgroundColor(RideInfoFragment.this.getResources().getColor(R.color.primary_color));
                                return;
                            }
                        }

                        // Card mode without a confirmed card defers the request:
                        // pendingCardPayment makes checkCardAndBook repeat the steps below after
                        // the card check. Delivery rides need a destination before delivery
                        // details open.
                        if (!RideInfoFragment.this.hasValidCard && GeneralFunctions.getJsonValue("APP_PAYMENT_MODE", RideInfoFragment.this.userData).equalsIgnoreCase("Card")) {
                            RideInfoFragment.this.pendingCardPayment = true;
                            RideInfoFragment.this.pendingCardRide = false;
                            RideInfoFragment.this.checkStripeCustomer();
                        } else if (RideInfoFragment.this.activity.getRideType().equals("Deliver")) {
                            if (!RideInfoFragment.this.activity.isDestinationSet()) {
                                RideInfoFragment.this.generalFunctions.showMessage("", LocaleStrings.getInstance().addDestMsgDeliverItem);
                            } else {
                                RideInfoFragment.this.activity.openDeliveryDetails();
                            }
                        } else if (!RideInfoFragment.this.activity.getBookingType().equals("Later")) {
                            RideInfoFragment.this.activity.requestRide();
                        } else {
                            RideInfoFragment.this.activity.checkPickupAndRequest();
                        }
                    }
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (RideInfoFragment.this.isAdded()) {
                    RideInfoFragment.this.isCountingDown = true;
                    // millisUntilFinished is just under a whole second on each tick, so adding one
                    // shows 3, 2, 1. For example, 2999 ms gives 2999 / 1000 + 1 = 3.
                    long seconds = millisUntilFinished / 1000L + 1L;
                    RideInfoFragment.this.bookNowButton.setText(String.format(RideInfoFragment.this.getString(R.string.title_cancel_countdown), seconds));
                    RideInfoFragment.this.bookNowButton.setTextColor(RideInfoFragment.this.getResources().getColor(R.color.red_06));
                    RideInfoFragment.this.bookNowButton.setBackgroundColor(RideInfoFragment.this.getResources().getColor(R.color.red_01));
                    RideInfoFragment.this.bookNowButton.setEnabled(true);
                } else {
                    RideInfoFragment.this.countDownTimer.cancel();
                }

            }
        }.start();
    }

    @Override
    public void onVehicleSelected(int position) {
        if (this.getContext() != null && this.isAdded() && !this.isDetached() && !this.isRemoving()) {
            if (position < 0) {
                return;
            }

            this.selectedIndex = position;
            boolean canRequestNow = !"0".equals(this.vehicleList.get(position).get("requestNow"));
            this.setRideNowAvailable(canRequestNow);
            // Choosing a vehicle that cannot ride later while later mode is active shows an error
            // dialog first; the chip update below then forces now mode whenever the now chip is
            // still enabled.
            if ("0".equals(this.vehicleList.get(position).get("rideLate"))) {
                if (this.isRideLater) {
                    this.showErrorDialog(this.getString(R.string.message_rider_later_bike_not_support));
                }

                this.setRideLaterAvailable(false);
            } else {
                this.setRideLaterAvailable(true);
            }

            Map<String, String> vehicle = this.vehicleList.get(position);
            // The fare keys are read after the chip updates, which may have switched isRideLater
            // off, so the fare passed on matches the mode actually shown.
            String fareKey;
            if (!this.isRideLater) {
                fareKey = "total_fare";
            } else {
                fareKey = "total_fare_ride_later";
            }

            String totalFare = vehicle.get(fareKey);
            vehicle = this.vehicleList.get(position);
            if (!this.isRideLater) {
                fareKey = "total_fare_old";
            } else {
                fareKey = "total_fare_old_ride_later";
            }

            String oldFare = vehicle.get(fareKey);
            this.timeToPassengerText.setText("");
            this.vehicleTypeText.setText(this.vehicleList.get(position).get("vVehicleType"));
            this.updatePromotionView(this.vehicleList.get(position).get("iVehicleTypeId"), oldFare);
            if (!TextUtils.isEmpty(oldFare)) {
                (new SpannableString(oldFare)).setSpan(new StrikethroughSpan(), 0, oldFare.length(), 0);
            }

            // iPersonSize is parsed as an integer: exactly 1 uses the singular string, and any
            // other number uses the formatted plural.
            int personSize = Integer.parseInt(this.vehicleList.get(position).get("iPersonSize"));
            if (personSize == 1) {
                this.seatsText.setText(this.getString(R.string.number_seat_one));
            } else {
                this.seatsText.setText(this.getString(R.string.number_seats_format, personSize));
            }

            // Builds the vehicle image address from the type id and logo file name, and Glide
            // loads it into the panel image.
            String imageUrl = "https://assets.service.example/webimages/icons/VehicleType/" + this.vehicleList.get(position).get("iVehicleTypeId") + "/android/v2_" + this.vehicleList.get(position).get("vLogo");
            Glide.with(this).load(imageUrl).centerCrop().into(this.vehicleImage);
            this.activity.refreshMap();
            if (position > this.vehicleList.size() - 1) {
                return;
            }

            // The activity receives the vehicle id, current and old fare, and name for the booking
            // fields, plus the whole list for its driver display.
            this.activity.setLocationFields(this.vehicleList.get(position).get("iVehicleTypeId"), totalFare, oldFare, this.vehicleList.get(position).get("vVehicleType"));
            this.vehicleAdapter.notifyDataSetChanged();
            this.activity.setDriverList(this.vehicleList);
            // In skip mode no route was fetched, so the server polyline stored on this vehicle by
            // estimateFare is drawn. The distance and duration shown follow the bike or default
            // pair.
            if (this.skipDistanceLookup) {
                String polyline = this.vehicleList.get(position).get("polyline");
                String pickupLat = this.activity.getDestLatitude();
                String pickupLng = this.activity.getDestLongitude();
                Double latitude = this.generalFunctions.parseDouble(0.0, pickupLat);
                Double longitude = this.generalFunctions.parseDouble(0.0, pickupLng);
                if (this.routeDrawListener != null) {
                    LatLng current = new LatLng(this.activity.getPickupLocation().getLatitude(), this.activity.getPickupLocation().getLongitude());
                    this.routeDrawListener.drawRoute(polyline, current, latitude.doubleValue() != 0.0 && longitude.doubleValue() != 0.0 ? new LatLng(latitude.doubleValue(), longitude.doubleValue()) : null);
                }

                if ("gobike".equalsIgnoreCase(this.vehicleList.get(position).get("vCarType"))) {
                    this.selectedFare = this.fareGobike;
                    this.activity.setExtraInfo(this.gobikeDistance);
                } else {
                    this.selectedFare = this.fareDefault;
                    this.activity.setExtraInfo(this.routeDistance);
                }
            }

        }

    }

    /**
     * Switches the panel to its searching state: the content is hidden, and the controls are
     * locked with a grey disabled button. The screen is kept on, the map ripple starts, and map
     * gestures are frozen with the camera centred on the current location at zoom 14.
     * hideFindingDrivers undoes each step.
     */
    public void showFindingDrivers() {
        this.findingView.setVisibility(View.VISIBLE);
        this.parentContentArea.setVisibility(View.GONE);
        Glide.with(this.requireContext()).load(R.drawable.finding_driver).into(this.findingGifImage);
        this.setBookingLocked(true);
        this.bookNowButton.setEnabled(false);
        this.bookNowButton.setBackgroundColor(this.getResources().getColor(R.color.secondary_01));
        this.bookNowButton.setTextColor(this.getResources().getColor(R.color.secondary_06));
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.bookNowButton.setText(R.string.title_finding_drivers);
        this.activity.rippleBackground.setVisibility(View.VISIBLE);
        this.activity.rippleBackground.startRippleAnimation();
        this.activity.getGoogleMap().getUiSettings().setAllGesturesEnabled(false);
        CameraPosition position = (new CameraPosition.Builder()).target(new LatLng(this.activity.currentLocation.getLatitude(), this.activity.currentLocation.getLongitude())).zoom(14.0F).build();
        this.activity.getGoogleMap().moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * Returns the button to its idle now-booking state, but leaves its colours as they are;
     * callers that changed them restore them themselves.
     */
    public void resetBooking() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        this.setBookingLocked(false);
        this.isCountingDown = false;
        this.bookNowButton.setText(R.string.title_book_now);
        this.bookNowButton.setEnabled(true);
    }

    /**
     * Re-registers this fragment as the adapter's selection listener each time, then reselects
     * selectedIndex. An empty list or an index past the end selects nothing.
     */
    public void refreshVehicleList() {
        this.vehicleAdapter.notifyDataSetChanged();
        this.vehicleAdapter.setSelectionListener(this);
        int index = this.selectedIndex;
        if (index > -1 && index < this.vehicleList.size()) {
            this.vehicleAdapter.selectPosition(this.selectedIndex);
        }

    }

    public void setNote(String note) {
        this.noteToDriver = note;
    }

    public void setPromoListener(PromoStatusListener listener) {
        this.promoStatusListener = listener;
    }

    /**
     * An unchanged type does nothing. A new type rebuilds the list from the activity's data,
     * dropping any fares, and re-prices it with the stored route values.
     */
    public void setServiceTypeIfChanged(String type) {
        if (!this.serviceType.equals(type)) {
            this.serviceType = type;
            this.rebuildVehicleList();
            // The new service's first vehicle is chosen and priced for the route.
            this.selectedIndex = 0;
            this.refreshVehicleList();
            this.estimateFare(this.routeDistance, this.selectedFare);
        }

    }

    /**
     * An empty Stripe customer id in the profile sends the user to card setup. Otherwise a dialog
     * offers a retry of the card check, a change of card, or cancel.
     */
    public void checkStripeCustomer() {
        if (GeneralFunctions.getJsonValue("vStripeCusId", this.userData).equals("")) {
            this.activity.openCardPayment(true);
        } else {
            this.showCardDialog();
        }

    }

    public void setRetryArgs(String pickup, String drop) {
        this.retryPickup = pickup;
        this.retryDrop = drop;
    }

    /**
     * Asks the server whether the member's card is usable. A true status sets hasValidCard and
     * resumes the one pending action. A false status shows the server message through getLabel,
     * and an empty reply or a network error shows the generic error.
     */
    public void checkCardAndBook() {
        this.disposables.add(this.apiService.checkCard(this.generalFunctions.getMemberId()).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String result) {
                PagingResponse response = new PagingResponse();
                if (result != null && !result.equals("")) {
                    boolean isSuccess = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, result);
                    response.setIsDataAvailable(isSuccess);
                    if (!isSuccess) {
                        response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, result));
                    }
                } else {
                    response.setIsFailed(true);
                }

                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {
            @Override
            protected void onStart() {
                super.onStart();
                RideInfoFragment.this.showProgress(true, null);
            }

            @Override
            public void onNext(PagingResponse response) {
                RideInfoFragment.this.showProgress(false, null);
                if (!response.getIsFailed()) {
                    if (response.getIsDataAvailable()) {
                        RideInfoFragment.this.hasValidCard = true;
                        // The same delivery, now and later branches as the countdown's onFinish,
                        // reached here once the card is confirmed.
                        if (RideInfoFragment.this.pendingCardPayment) {
                            RideInfoFragment.this.pendingCardPayment = false;
                            if (RideInfoFragment.this.activity.getRideType().equals("Deliver")) {
                                if (!RideInfoFragment.this.activity.isDestinationSet()) {
                                    RideInfoFragment.this.generalFunctions.showMessage("", LocaleStrings.getInstance().addDestMsgDeliverItem);
                                } else {
                                    RideInfoFragment.this.activity.openDeliveryDetails();
                                }
                            } else if (!RideInfoFragment.this.activity.getBookingType().equals("Later")) {
                                RideInfoFragment.this.activity.requestRide();
                            } else {
                                RideInfoFragment.this.activity.checkPickupAndRequest();
                            }
                        }

                        if (RideInfoFragment.this.pendingCardRide) {
                            RideInfoFragment.this.pendingCardRide = false;
                            RideInfoFragment.this.activity.continueBooking();
                        }
                    } else {
                        RideInfoFragment.this.generalFunctions.showMessage("", RideInfoFragment.this.generalFunctions.getLabel("", response.getMessage()));
                    }
                } else {
                    RideInfoFragment.this.generalFunctions.showError();
                }

            }

            @Override
            public void onError(Throwable e) {
                RideInfoFragment.this.showProgress(false, null);
                RideInfoFragment.this.generalFunctions.showError();
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Unlocks the controls and replaces the button's click listener. With retry, a press asks the
     * activity for drivers again with the stored pickup and drop strings, and this listener stays
     * until a call with canRetry false restores the normal booking press. The listener change
     * happens even when the fragment is detached; only the dialog is skipped.
     */
    public void showNoDriversDialog(boolean canRetry) {
        this.setBookingLocked(false);
        this.bookNowButton.setText(canRetry ? R.string.title_try_again : R.string.title_book_now);
        this.bookNowButton.setEnabled(true);
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (canRetry) {
            this.bookNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideInfoFragment.this.activity.requestDrivers(RideInfoFragment.this.retryPickup, RideInfoFragment.this.retryDrop);
                }
            });
        } else {
            this.bookNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RideInfoFragment.this.onBookNowClicked();
                }
            });
        }

        if (!this.isAdded()) {
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireActivity());
        builder.setTitle(R.string.title_sorry).setMessage(R.string.message_no_drivers).setCancelable(true).setPositiveButton(this.getString(R.string.text_ok), (dialogInterface, which) -> dismissNoDrivers(dialogInterface, which)).show();
    }

    /**
     * Checks the activity's unfiltered vehicle list, so text is hidden whenever any vehicle
     * exists, even one of another service type.
     */
    public void updateNoServiceVisibility() {
        if (this.activity != null && this.activity.vehicleList.size() == 0) {
            this.showNoServiceText();
        } else {
            this.hideNoService();
        }

    }

    public void hideNoService() {
        if (this.noServiceText != null) {
            this.noServiceText.setVisibility(View.GONE);
        }

    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must pick yes or no.
     */
    public void showCancelConfirm() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.activity);
        builder.setTitle(R.string.title_cancel_request);
        builder.setCancelable(false);
        builder.setMessage(R.string.message_cancel_requesting_drivers_confirm);
        builder.setPositiveButton(this.getString(R.string.text_yes), (dialogInterface, which) -> confirmCancelRequest(dialogInterface, which));
        builder.setNegativeButton(this.getString(R.string.text_no), (dialogInterface, which) -> dismissCancelNo(dialogInterface, which));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * rideLaterEnabled overrides the request, so after the estimate rules later out the chip stays
     * grey. An enabled chip is filled when later mode is active and outlined otherwise.
     * updateBookNowState then reconciles the mode and the button.
     */
    public void setRideLaterAvailable(boolean enable) {
        if (!rideLaterEnabled) {
            enable = false;
        }

        if (enable) {
            if (isRideLater) {
                goLaterChip.setChipBackgroundColorResource(R.color.primary_color);
                goLaterChip.setChipStrokeColorResource(R.color.primary_color);
                goLaterChip.setTextColor(getResources().getColor(R.color.white));
            } else {
                goLaterChip.setChipBackgroundColorResource(R.color.primary_01);
                goLaterChip.setChipStrokeColorResource(R.color.primary_color);
                goLaterChip.setTextColor(getResources().getColor(R.color.primary_color));
            }
        } else {
            goLaterChip.setChipBackgroundColorResource(R.color.neutral_03);
            goLaterChip.setChipStrokeColorResource(R.color.neutral_03);
            goLaterChip.setTextColor(getResources().getColor(R.color.white));
        }

        goLaterChip.setEnabled(enable);
        updateBookNowState();
    }

    /**
     * Same styling rules as the later chip, with no global override: filled in now mode, outlined
     * in later mode, grey when disabled.
     */
    public void setRideNowAvailable(boolean enable) {
        if (enable) {
            if (isRideLater) {
                goNowChip.setChipBackgroundColorResource(R.color.primary_01);
                goNowChip.setChipStrokeColorResource(R.color.primary_color);
                goNowChip.setTextColor(getResources().getColor(R.color.primary_color));
            } else {
                goNowChip.setChipBackgroundColorResource(R.color.primary_color);
                goNowChip.setChipStrokeColorResource(R.color.primary_color);
                goNowChip.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            goNowChip.setChipBackgroundColorResource(R.color.neutral_03);
            goNowChip.setChipStrokeColorResource(R.color.neutral_03);
            goNowChip.setTextColor(getResources().getColor(R.color.white));
        }

        goNowChip.setEnabled(enable);
        updateBookNowState();
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public void showNoteDialog() {
        if (this.getActivity() == null) {
            return;
        }

        Dialog noteDialog = new Dialog(this.getActivity(), R.style.GVTaxiTheme_App);
        View contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_note_to_driver_and_invoice, null);
        noteDialog.setContentView(contentView);
        LabeledTextInputLayout noteInput = contentView.findViewById(R.id.edt_input);
        MaterialToolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss does not fire the cancel listener, so leaving through the back arrow
                // keeps the note and bill unchanged and skips the keyboard hiding.
                noteDialog.dismiss();
            }
        });
        this.invoiceRecycler = contentView.findViewById(R.id.rv_list_invoice);
        this.invoiceRecycler.setAdapter(this.invoiceAdapter);
        this.invoiceProgress = contentView.findViewById(R.id.progress_loading);
        this.invoiceListLayout = contentView.findViewById(R.id.ctl_list_invoice);
        this.addInvoiceLayout = contentView.findViewById(R.id.add_invoice_layout);
        this.invoiceContainer = contentView.findViewById(R.id.rv_list_invoice_container);
        CheckBox billCheckBox = contentView.findViewById(R.id.getBillCheckBox);
        billCheckBox.setVisibility(View.VISIBLE);
        RideInfoFragment fragment = this;
        billCheckBox.setOnClickListener((view) -> fragment.onGetBillToggled(billCheckBox, view));
        if (!"".equals(this.noteToDriver)) {
            noteInput.getEditText().setText(this.noteToDriver);
        }

        if ("0".equals(this.billInvoiceId)) {
            billCheckBox.setChecked(false);
            this.invoiceListLayout.setVisibility(View.INVISIBLE);
        } else {
            billCheckBox.setChecked(true);
            if (!this.billInvoiceId.equals("0")) {
                this.invoiceAdapter.selectedId = this.billInvoiceId;
            }

            this.invoiceListLayout.setVisibility(View.VISIBLE);
            this.showInvoiceList();
        }

        // -1 is MATCH_PARENT, so the dialog fills the screen in both directions.
        noteDialog.getWindow().setLayout(-1, -1);
        noteDialog.setOnCancelListener((dialogInterface) -> fragment.onNoteDialogCancelled(dialogInterface));
        this.addInvoiceLayout.setOnClickListener((view) -> fragment.openUpdateBill(view));
        contentView.findViewById(R.id.button_confirm).setOnClickListener((view) -> fragment.onNoteConfirmed(noteDialog, noteInput, billCheckBox, view));
        noteDialog.show();
    }

    /**
     * Fare type is "truck" when the arguments ask for "gotruck", else the stored trip type with
     * "Km" as default. With no cab type id the activity's bottom-sheet estimator is updated
     * locally, created first if needed, with no network call. When destination and pickup
     * coordinates are equal as strings, a dialog is shown whose OK closes the activity.
     */
    public void estimateFare(String routeDistance, String selectedFare) {
        Timber.d("Estimate fare... distance = %s, time = %s", new Object[]{routeDistance, selectedFare});
        PreferenceStore preferences = PreferenceStore.instance;
        String tripType = preferences.getString(this.getHostContext(), "key_trip_type", "Km");
        String sessionKey = preferences.getDeviceId(this.getHostContext());
        boolean isTruck;
        if (this.getArguments() != null && "gotruck".equals(this.getArguments().getString("cartype", null))) {
            isTruck = true;
        } else {
            isTruck = false;
        }

        String fareType;
        if (isTruck) {
            fareType = "truck";
        } else {
            fareType = tripType;
        }

        if (this.activity.getCabTypeId().isEmpty()) {
            if (this.activity.estimator == null) {
                this.activity.createEstimator();
            }

            BottomSheetEstimator estimator = this.activity.estimator;
            if (estimator != null) {
                estimator.updateEstimate(false, true, routeDistance, selectedFare);
            }

        } else {
            // The request carries member, cab type, device id, fare type, addresses, coupon, both
            // coordinate pairs, and the default and bike distances and durations.
            Observable request = this.apiService.estimateFareNew(this.generalFunctions.getMemberId(), this.activity.getCabTypeId(), sessionKey, fareType, this.pickupAddress, this.dropAddress, this.couponCode, this.activity.getDestLatitude(), this.activity.getDestLongitude(), String.valueOf(this.activity.getPickupLocation().getLatitude()), String.valueOf(this.activity.getPickupLocation().getLongitude()), routeDistance, this.gobikeDistance, selectedFare, this.fareGobike, this.activity.isDefaultFare);
            if (this.activity.getDestLatitude().equals(String.valueOf(this.activity.getPickupLocation().getLatitude())) && this.activity.getDestLongitude().equals(String.valueOf(this.activity.getPickupLocation().getLongitude()))) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireActivity());
                builder.setTitle(this.getString(R.string.title_sorry)).setMessage(R.string.message_same_dest_pickup).setCancelable(true).setPositiveButton(this.getString(R.string.text_ok), (dialogInterface, which) -> finishActivity(dialogInterface, which)).show();
            } else {
                final String deliveryType = this.activity.getRideType();
                this.disposables.add((Disposable) request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Function<String, EstimateFareResponse>() {
                    @Override
                    public EstimateFareResponse apply(String result) {
                        EstimateFareResponse response = new EstimateFareResponse();
                        if (!TextUtils.isEmpty(result)) {
                            boolean isSuccess = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, result);
                            response.setIsDataAvailable(isSuccess);
                            if (isSuccess) {
                                response.setRideLater(GeneralFunctions.getJsonBoolean("ridelater", result));
                                String promoCode = GeneralFunctions.getJsonValue("promoCode", result);
                                response.setErrorPromo(GeneralFunctions.getJsonValue("errorPromo", result));
                                response.setPromoCode(promoCode);
                                response.setDistance(GeneralFunctions.getJsonValue("distance", result));
                                response.setDistanceBike(GeneralFunctions.getJsonValue("distanceBike", result));
                                response.setDuration(GeneralFunctions.getJsonValue("duration", result));
                                response.setDurationBike(GeneralFunctions.getJsonValue("durationBike", result));
                                JSONArray fares = RideInfoFragment.this.generalFunctions.getJsonArray(AppConstants.MESSAGE_KEY, result);

                                // Merge the returned fares into the matching vehicles of the current service type
                                for (int fareIndex = 0; fareIndex < fares.length(); fareIndex++) {
                                    JSONObject fare = RideInfoFragment.this.generalFunctions.getJsonObject(fares, fareIndex);
                                    // routeDistance here is this method's parameter. When it is
                                    // non-null, each returned fare whose eType matches the ride
                                    // type updates the vehicles with both the same name and the
                                    // same type id, but only when it has a non-empty total_fare.
                                    // When it is null, the matching vehicles get empty fare
                                    // strings.
                                    if (routeDistance != null) {
                                        if (GeneralFunctions.getJsonValue("eType", fare.toString()).equalsIgnoreCase(deliveryType)
                                                && RideInfoFragment.this.vehicleList != null) {
                                            for (int index = 0; index < RideInfoFragment.this.vehicleList.size(); index++) {
                                                Map<String, String> vehicle = RideInfoFragment.this.vehicleList.get(index);
                                                if (vehicle.get("vVehicleType").equalsIgnoreCase(GeneralFunctions.getJsonValue("vVehicleType", fare.toString()))
                                                        && vehicle.get("iVehicleTypeId").equalsIgnoreCase(GeneralFunctions.getJsonValue("iVehicleTypeId", fare.toString()))) {
                                                    String totalFare = GeneralFunctions.getJsonValue("total_fare", fare.toString());
                                                    String totalFareOld = GeneralFunctions.getJsonValue("total_fare_old", fare.toString());
                                                    String totalFareRideLater = GeneralFunctions.getJsonValue("total_fare_ride_later", fare.toString());
                                                    String totalFareOldRideLater = GeneralFunctions.getJsonValue("total_fare_old_ride_later", fare.toString());
                                                    String requestNow = GeneralFunctions.getJsonValue("requestNow", fare.toString());
                                                    String tripDistance = GeneralFunctions.getJsonValue("TripDistance", fare.toString());
                                                    String tripTimeMinutes = GeneralFunctions.getJsonValue("TripTimeMinutes", fare.toString());
                                                    String rideLate = GeneralFunctions.getJsonValue("rideLate", fare.toString());
                                                    String polyline = GeneralFunctions.getJsonValue("polyline", fare.toString());
                                                    if (!totalFare.isEmpty()) {
                                                        vehicle.put("rideLate", rideLate);
                                                        vehicle.put("total_fare", totalFare);
                                                        vehicle.put("total_fare_old", totalFareOld);
                                                        vehicle.put("total_fare_ride_later", totalFareRideLater);
                                                        vehicle.put("total_fare_old_ride_later", totalFareOldRideLater);
                                                        vehicle.put("requestNow", requestNow);
                                                        vehicle.put("tripDistance", tripDistance);
                                                        vehicle.put("tripTimeMinutes", tripTimeMinutes);
                                                        // The server polyline is a JSON object whose
                                                        // "points" string is stored; when that string is
                                                        // empty the vehicle keeps its earlier points.
                                                        if (!polyline.isEmpty()) {
                                                            String points = GeneralFunctions.getJsonValue("points", polyline);
                                                            if (points.isEmpty()) {
                                                                points = RideInfoFragment.this.vehicleList.get(index).get("polyline");
                                                            }

                                                            vehicle.put("polyline", points);
                                                        }

                                                        RideInfoFragment.this.vehicleList.set(index, vehicle);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (GeneralFunctions.getJsonValue("eType", fare.toString()).equalsIgnoreCase(deliveryType)) {
                                        for (int index = 0; index < RideInfoFragment.this.vehicleList.size(); index++) {
                                            Map<String, String> vehicle = RideInfoFragment.this.vehicleList.get(index);
                                            if (vehicle.get("vVehicleType").equalsIgnoreCase(GeneralFunctions.getJsonValue("vVehicleType", fare.toString()))
                                                    && vehicle.get("iVehicleTypeId").equalsIgnoreCase(GeneralFunctions.getJsonValue("iVehicleTypeId", fare.toString()))) {
                                                vehicle.put("total_fare", "");
                                                vehicle.put("total_fare_ride_later", "");
                                                RideInfoFragment.this.vehicleList.set(index, vehicle);
                                            }
                                        }
                                    }
                                }
                            } else {
                                response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, result));
                            }
                        } else {
                            response.setIsFailed(true);
                        }

                        return response;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<EstimateFareResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        RideInfoFragment.this.showProgress(true, null);
                    }

                    @Override
                    public void onNext(EstimateFareResponse response) {
                        RideInfoFragment.this.showProgress(false, null);
                        if (!response.getIsFailed()) {
                            if (response.getIsDataAvailable()) {
                                // Only skip mode keeps these server values, because otherwise the
                                // route from fetchRoute supplies distance and duration.
                                if (RideInfoFragment.this.skipDistanceLookup) {
                                    RideInfoFragment.this.gobikeDistance = response.getDistanceBike();
                                    RideInfoFragment.this.fareGobike = response.getDurationBike();
                                    RideInfoFragment.this.routeDistance = response.getDistance();
                                    RideInfoFragment.this.fareDefault = response.getDuration();
                                }

                                // A "reserver" argument forces later mode on every successful
                                // estimate.
                                boolean isReserver = RideInfoFragment.this.getArguments() != null && RideInfoFragment.this.getArguments().getBoolean("reserver", false);
                                if (RideInfoFragment.this.getArguments() != null && isReserver) {
                                    RideInfoFragment.this.isRideLater = true;
                                    RideInfoFragment.this.bookNowButton.setText(R.string.title_go_later);
                                }

                                boolean rideLaterUnavailable;
                                // Ride-later is ruled out only when arguments exist, the car type
                                // is not "gotruck" and the server's ridelater flag is false. That
                                // disables the later chip for good through rideLaterEnabled.
                                if (RideInfoFragment.this.getArguments() == null || "gotruck".equals(RideInfoFragment.this.getArguments().getString("cartype", null)) || response.getRideLater()) {
                                    rideLaterUnavailable = false;
                                } else {
                                    rideLaterUnavailable = true;
                                }

                                if (rideLaterUnavailable) {
                                    RideInfoFragment.this.rideLaterEnabled = false;
                                    RideInfoFragment.this.setRideLaterAvailable(false);
                                }

                                // A server promo code reports an applied coupon. A client coupon
                                // without one reports the server's promo error when there is one.
                                // No coupon at all reports none.
                                String promoCode = response.getPromoCode();
                                if (promoCode != null && !promoCode.isEmpty()) {
                                    RideInfoFragment.this.couponCode = promoCode;
                                    RideInfoFragment.this.promoStatusListener.onPromoStatus(true, true, null);
                                } else if (RideInfoFragment.this.couponCode != null && !RideInfoFragment.this.couponCode.isEmpty()) {
                                    if (response.getErrorPromo() != null && !response.getErrorPromo().isEmpty()) {
                                        RideInfoFragment.this.promoStatusListener.onPromoStatus(false, true, response.getErrorPromo());
                                    }
                                } else {
                                    RideInfoFragment.this.promoStatusListener.onPromoStatus(false, false, null);
                                }

                                // After notifying, the coupon always becomes the server's code, so
                                // a coupon the server did not return is dropped, even when it was
                                // just chosen.
                                RideInfoFragment.this.couponCode = promoCode;
                                RideInfoFragment.this.refreshVehicleList();
                                // A reserved booking that cannot ride later is told so after the
                                // list is refreshed.
                                if (isReserver && rideLaterUnavailable) {
                                    RideInfoFragment.this.showErrorDialog(RideInfoFragment.this.getString(R.string.message_rider_later_fail));
                                }
                            } else {
                                // A false status disables booking until a later state change
                                // enables the button again, and shows the server message through
                                // getLabel.
                                RideInfoFragment.this.bookNowButton.setEnabled(false);
                                RideInfoFragment.this.generalFunctions.showMessage("", RideInfoFragment.this.generalFunctions.getLabel("", response.getMessage()));
                            }
                        } else {
                            RideInfoFragment.this.generalFunctions.showError();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        RideInfoFragment.this.showProgress(false, null);
                        RideInfoFragment.this.generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
            }
        }
    }

    public void showNoServiceText() {
        this.noServiceText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11001 && data != null) {
            data.getStringExtra("SELECTED_PROMO_CODE");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_option:
                this.showNoteDialog();
                break;
            case R.id.button_promotion: {
                Intent intent = new Intent(this.requireActivity(), PromoListActivity.class);
                intent.putExtra("vCouponCode", this.couponCode);
                intent.putExtra("distance", this.routeDistance);
                this.promoLauncher.launch(intent);
                break;
            }
            case R.id.ride_content:
                this.activity.vehicleTypesDialog.setAdapter(this.vehicleAdapter);
                this.vehicleDialogShown = true;
                this.activity.showVehicleTypes();
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.ride_information_fragment, container, false);
        this.selectedIndex = 0;
        this.activity = (MainActivity) this.getActivity();
        this.generalFunctions = this.activity.generalFunctions;
        this.userData = this.activity.userProfileJson;
        this.skipDistanceLookup = GeneralFunctions.getJsonValue("SKIP_GET_DISTANCE_CLIENT_ENABLE", this.userData).equalsIgnoreCase("Yes");
        this.vehicleAdapter = new VehicleTypeAdapter(this.getHostContext(), this.vehicleList, this.generalFunctions);
        this.invoiceList = new ArrayList<>();
        this.invoiceAdapter = new InvoiceListAdapter(this.requireContext(), this.invoiceList, this.generalFunctions);
        if (this.skipDistanceLookup) {
            this.estimateFare("0", "0");
        } else {
            this.fetchRoute();
        }

        this.initViews();
        this.currencySymbol = GeneralFunctions.getJsonValue("CurrencySymbol", this.userData);
        this.appType = GeneralFunctions.getJsonValue("APP_TYPE", this.userData);
        this.isCouponChanged = false;
        this.updateTexts();
        // Vehicle types that reached the map before this view existed are listed and one is chosen
        // now, so the route's estimate prices it.
        if (!this.activity.vehicleList.isEmpty()) {
            this.rebuildVehicleList();
            this.refreshVehicleList();
        }
        // A "reserver" argument opens the panel in later mode from the start.
        if (this.getArguments() != null && this.getArguments().getBoolean("reserver", false)) {
            this.bookNowButton.setText(R.string.title_go_later);
            this.isRideLater = true;
            this.selectLaterChip();
        }

        this.registerActivityLauncher();
        return this.rootView;
    }

    @Override
    public void onDetach() {
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        if (this.busyTimer != null) {
            this.busyTimer.cancel();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDetach();
    }

    /**
     * Delivered on the main thread once the cab refresh started by onBookNowClicked ends; it
     * re-enables the button and continues with startBooking.
     */
    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public void onRefreshCabsFinishedEvent(RefreshCabsFinishedEvent event) {
        if (this.isAdded()) {
            this.bookNowButton.setEnabled(true);
            this.startBooking();
        }

    }

    public void showCardDialog() {
        // Payment alert with retry, change and cancel buttons; it cannot be dismissed without
        // choosing one.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.getHostContext());
        builder.setTitle("");
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getHostContext().getSystemService("layout_inflater");
        View dialogView = inflater.inflate(R.layout.view_input_dialog, null);
        builder.setView(dialogView);
        TextView messageText = dialogView.findViewById(R.id.tv_message);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(LocaleStrings.getInstance().paymentAlertTitle);
        builder.setPositiveButton(LocaleStrings.getInstance().retry, (dialogInterface, which) -> onPaymentRetry(dialogInterface, which));
        builder.setNeutralButton(LocaleStrings.getInstance().change, (dialogInterface, which) -> onPaymentSetup(dialogInterface, which));
        builder.setNegativeButton(LocaleStrings.getInstance().cancel, (dialogInterface, which) -> cancelDialog(dialogInterface, which));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returns the MainActivity captured in onCreateView, so it is null before the view is created.
     */
    public Context getHostContext() {
        return this.activity;
    }

    public void hideFindingDrivers() {
        // Reverses showFindingDrivers: the content and controls return, the button gets its idle
        // label for the current mode and primary colours, the screen-on flag and ripple stop, and
        // map gestures are allowed again.
        this.findingView.setVisibility(View.GONE);
        this.parentContentArea.setVisibility(View.VISIBLE);
        this.setBookingLocked(false);
        this.bookNowButton.setEnabled(false);
        this.bookNowButton.setText(this.isRideLater ? R.string.title_go_later : R.string.title_book_now);
        this.bookNowButton.setTextColor(this.getResources().getColor(R.color.white));
        this.bookNowButton.setBackgroundColor(this.getResources().getColor(R.color.primary_color));
        this.bookNowButton.setEnabled(true);
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.activity.rippleBackground.stopRippleAnimation();
        this.activity.rippleBackground.setVisibility(View.GONE);
        this.activity.getGoogleMap().getUiSettings().setAllGesturesEnabled(true);
    }

    public String getCouponCode() {
        return this.couponCode;
    }

    public String getServiceType() {
        return this.serviceType;
    }

    /**
     * Any earlier busy timer is cancelled before a detached check, so none keeps running. The
     * dialog offers keep waiting or cancel. A 15-second timer rewrites the negative button (-2 is
     * BUTTON_NEGATIVE) with whole seconds left, with no rounding up: 14999 ms shows 14. The dialog
     * closes when the timer ends.
     */
    public void showBusyDialog() {
        if (this.busyTimer != null) {
            this.busyTimer.cancel();
            this.busyTimer = null;
        }

        if (!this.isAdded()) {
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireActivity());
        this.dialog = builder.setTitle(R.string.title_sorry).setMessage(R.string.message_drivers_busy).setCancelable(true).setPositiveButton(this.getString(R.string.text_keep_waiting), (dialogInterface, which) -> dismissKeepWaiting(dialogInterface, which)).setNegativeButton(this.getString(R.string.text_cancel), (dialogInterface, which) -> dismissAndReturnHome(dialogInterface, which)).show();
        this.busyTimer = new CountDownTimer(15000L, 1000L) {
            @Override
            public void onFinish() {
                RideInfoFragment.this.dialog.dismiss();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (RideInfoFragment.this.isAdded() && RideInfoFragment.this.dialog.isShowing()) {
                    RideInfoFragment.this.dialog.getButton(-2).setText(String.format(RideInfoFragment.this.getString(R.string.title_cancel_countdown), millisUntilFinished / 1000L));
                }

            }
        };
        this.busyTimer.start();
    }

    /**
     * Rebuilds the list from the activity's JSON strings, keeping those whose eType equals
     * serviceType ignoring case. The first kept entry gets isHover "true". For types [Deliver,
     * Ride, Ride] with service "Ride", two maps are kept and the first Ride is hovered. New maps
     * carry no fare keys until the next estimate merges them.
     */
    public void rebuildVehicleList() {
        if (this.activity == null) {
            return;
        }

        this.vehicleList.clear();

        for (int index = 0; index < this.activity.vehicleList.size(); ++index) {
            Map<String, String> vehicle = new HashMap<>();
            String vehicleData = this.activity.vehicleList.get(index);
            Timber.d("Vehicle data: %s", new Object[]{vehicleData});
            String vehicleTypeId = GeneralFunctions.getJsonValue("iVehicleTypeId", vehicleData);
            String vehicleType = GeneralFunctions.getJsonValue("vVehicleType", vehicleData);
            String personSize = GeneralFunctions.getJsonValue("iPersonSize", vehicleData);
            String logo = GeneralFunctions.getJsonValue("vLogo", vehicleData);
            String type = GeneralFunctions.getJsonValue("eType", vehicleData);
            String carType = GeneralFunctions.getJsonValue("vCarType", vehicleData);
            if (type.equalsIgnoreCase(this.serviceType)) {
                vehicle.put("iVehicleTypeId", vehicleTypeId);
                vehicle.put("vVehicleType", vehicleType);
                vehicle.put("iPersonSize", personSize);
                vehicle.put("vLogo", logo);
                vehicle.put("vCarType", carType);
                if (this.vehicleList.size() == 0) {
                    vehicle.put("isHover", "true");
                } else {
                    vehicle.put("isHover", "false");
                }

                this.vehicleList.add(vehicle);
            }
        }

        this.vehicleAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the localized labels. serviceType becomes "Ride" only when RideDeliveryType is "Ride",
     * or empty with app type "Ride", and the list is rebuilt then; other values leave serviceType
     * and the list unchanged.
     */
    public void updateTexts() {
        this.noServiceText.setText(LocaleStrings.getInstance().noServiceAvailable);
        this.cashText.setText(LocaleStrings.getInstance().cash);
        TextView promotionText = this.rootView.findViewById(R.id.tv_promotion);
        promotionText.setText(LocaleStrings.getInstance().promo);
        Timber.d("Ride delivery type: %s", new Object[]{this.rideDeliveryType});
        if (this.rideDeliveryType.equals("")) {
            if (this.appType.equalsIgnoreCase("Ride")) {
                this.serviceType = "Ride";
                this.rebuildVehicleList();
            }
        } else if (this.rideDeliveryType.equals("Ride")) {
            this.serviceType = "Ride";
            this.rebuildVehicleList();
        }

    }

    /**
     * estimateFare makes three kinds of call: (true, true, null) for a coupon the server applied,
     * (false, true, message) for a rejected coupon, and (false, false, null) when there is no
     * coupon.
     */
    public interface PromoStatusListener {
        void onPromoStatus(boolean isApplied, boolean hasCoupon, String errorMessage);
    }
}
