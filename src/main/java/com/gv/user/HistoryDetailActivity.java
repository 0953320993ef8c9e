/*
 * Shows the details of one trip or delivery, built from intent extras: a JSON string under
 * "TripData", an optional "IsHistory" flag, and, for a trip in progress, a string map under
 * "TripDataFromDriverDetails" holding driver fields. onCreate binds the views and then calls
 * populateTripDetails, which fills addresses, status chips, payment mode, fare rows, service
 * photos and delivery stops, and sets isDelivery. populateLabels runs next and reads isDelivery to
 * pick the titles. Cancelling goes from the cancel button or menu item through a confirm dialog
 * and a reason dialog to cancelTrip, and the dialogs that follow a success or request-failed
 * answer restart the app. Tapping the message view asks the server to email the receipt, and the
 * photo areas open the stored before and after image URLs.
 */
package com.gv.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalnevan.TransportContractFragment;
import com.general.files.ActivityNavigator;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.model.DeliveryInfoDetail;
import com.model.response.PagingResponse;
import com.ui.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.adapters.DeliveryReceiverAdapter;
import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;
import dialogs.ReasonDialog;
import io.reactivex.functions.Function;
import app.locale.LocaleStrings;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the shared click listener for the message view, both service photo areas and the tolls
 * info button; onClick tells them apart by view id.
 */
public class HistoryDetailActivity extends BaseActivity implements View.OnClickListener {

    MaterialToolbar toolbar;
    Chip inTripStatusChip;
    MaterialButton cancelTripButton;
    LinearLayout historyIdLayout;
    TextView invoiceEmailText;
    LinearLayout afterServiceLayout;
    LinearLayout beforeServiceLayout;

    /**
     * Filled by populateTripDetails only for trips with a photo area and a non-empty image value;
     * otherwise they stay empty.
     */
    String beforeImageUrl = "";
    String afterImageUrl = "";

    /**
     * Copied from the trip JSON's is_rating value during populateTripDetails.
     */
    String isRating = "";
    /**
     * True only when the IsHistory extra is present and true. It chooses between the vertical
     * history layout with statusChip and the horizontal in-trip layout with the driver card.
     */
    boolean isHistory = false;

    public GeneralFunctions generalFunctions;

    LinearLayout senderInfoLayout;
    RecyclerView receiversRecycler;
    /**
     * Built from the delivery_info entry whose index is 0. It stays null for rides or when no such
     * entry parses, and the sender views after the loop are filled only when it is set.
     */
    DeliveryInfoDetail senderDetail = null;
    /**
     * Holds receivers only, meaning entries whose index is not 0, sorted by index before they are
     * handed to DeliveryReceiverAdapter.
     */
    List<DeliveryInfoDetail> deliveryDetails = new ArrayList<>();

    MaterialButton contractButton;

    private TextView tripStatusText;

    /**
     * Set inside populateTripDetails, from the RideType extra in history mode or from the driver
     * map's eType otherwise. It must be set before populateLabels runs.
     */
    boolean isDelivery = false;
    /**
     * True when the trip JSON's iPackageTypeId is exactly "0". It is only computed for trips in
     * progress and only shown for deliveries.
     */
    boolean senderPays = false;

    /**
     * Finds the views that other methods keep in fields before anything is filled, because
     * populateTripDetails and populateLabels use those fields directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);

        generalFunctions = new GeneralFunctions(getActContext());

        toolbar = findViewById(R.id.toolbar);
        inTripStatusChip = findViewById(R.id.statusInTripChip);
        cancelTripButton = findViewById(R.id.cancelTripButton);
        historyIdLayout = findViewById(R.id.historyIdView);
        tripStatusText = findViewById(R.id.tripStatusTxt);
        // Stays hidden until a cancellation branch in populateTripDetails shows it with the cancel
        // reason.
        tripStatusText.setVisibility(View.GONE);

        // Installing the toolbar as the action bar makes the up arrow send android.R.id.home to
        // onOptionsItemSelected, and it lets populateLabels set the title.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        invoiceEmailText = findViewById(R.id.invoiceEmail);

        afterServiceLayout = findViewById(R.id.afterServiceArea);
        beforeServiceLayout = findViewById(R.id.beforeServiceArea);

        receiversRecycler = findViewById(R.id.rvReceivers);
        senderInfoLayout = findViewById(R.id.senderInfoLayout);

        contractButton = findViewById(R.id.transportContract);

        // Order matters: populateTripDetails sets isDelivery, which populateLabels then uses to
        // choose the title and the header text.
        populateTripDetails();
        populateLabels();

        // Listeners are attached after the views are filled. tolls_info_button gets its listener
        // inside showFareDetails, and only when a fare array exists.
        afterServiceLayout.setOnClickListener(this);
        beforeServiceLayout.setOnClickListener(this);
        findViewById(R.id.tv_message).setOnClickListener(this);

    }

    /**
     * Adds one row to fareDetailContentLayout for each fare entry. Each array element is a JSON
     * object whose first key is the label and whose value is the amount, and rows whose value has
     * no digit are skipped. For example [{"Base":"10,000"},{"Note":"-"},{"Total":"25,000"}] yields
     * two rows, and Total is drawn bold at 18sp in the primary color because it is the last
     * element.
     */
    private void showFareDetails(JSONArray jobjArray, boolean isActiveTrip) {
        LinearLayout fareInnerLayout = findViewById(R.id.fareDetailContentLayout);

        int size = jobjArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jObject = generalFunctions.getJsonObject(jobjArray, i);

            try {
                JSONArray names = jObject.names();
                // names() is null for an empty object, and break ends the whole loop, so no rows
                // after an empty element are added either.
                if (names == null) {
                    break;
                }
                // Only the first key of each object is read; any further keys in the same object
                // are ignored.
                String fareName = names.getString(0);
                String fareValue = jObject.get(names.getString(0)).toString();

                LayoutInflater mInflater = (LayoutInflater)
                        getActContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with attachToRoot false returns the row itself, so its text views can
                // be filled before addView below.
                View fareDetailRowView = mInflater.inflate(R.layout.design_fare_deatil_row, fareInnerLayout, false);

                // Filters out entries whose value is text only, such as "-". A JSON null value
                // becomes the string "null" and is skipped the same way.
                if (containsDigit(fareValue)) {
                    TextView headerName = fareDetailRowView.findViewById(R.id.fare_name_text);
                    headerName.setText(fareName);
                    TextView value = fareDetailRowView.findViewById(R.id.fare_value_text);
                    value.setText(fareValue);

                    // Compares i against the array length rather than the number of rows added, so
                    // the emphasis goes only to the last JSON element. If that element has no
                    // digit, no row is highlighted.
                    if ((jobjArray.length() - 1) == i) {
                        int mTextColor = getResources().getColor(R.color.primary_color);
                        headerName.setTextColor(mTextColor);
                        value.setTextColor(mTextColor);

                        headerName.setTextSize(18);
                        value.setTextSize(18);

                        headerName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        value.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    fareInnerLayout.addView(fareDetailRowView);
                }

            } catch (JSONException e) {
                // A malformed element is logged and skipped, and the loop goes on with the next
                // one.
                e.printStackTrace();
            }
        }

        // tolls dialog
        findViewById(R.id.tolls_info_button).setOnClickListener(this);
    }

    /**
     * Returns true as soon as Character.isDigit accepts a character, which includes non-ASCII
     * digits. An empty string gives false, and a null argument throws NullPointerException.
     */
    public static boolean containsDigit(String s) {
        boolean containsDigit = false;

        for (char c : s.toCharArray()) {
            if (Character.isDigit(c)) {
                containsDigit = true;
                break;
            }
        }

        return containsDigit;
    }

    /**
     * Shows a non-cancelable dialog, so a back press or an outside tap does not close it. The
     * negative button, labelled with cancel, runs the action, while the positive button, labelled
     * with continueTrip, only closes the dialog. With isCancelTrip true the action opens the
     * reason dialog; with false it restarts the app.
     */
    public void showConfirmDialog(String message, String cancel, String continueTrip, boolean isCancelTrip) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.title_notification);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNegativeButton(cancel, (dialog, which) -> onCancelTripConfirmed(isCancelTrip, dialog, which));
        builder.setPositiveButton(continueTrip, (dialog, which) -> cancelDialog(dialog, which));
        builder.create().show();
    }

    private void onCancelTripConfirmed(boolean isCancelTrip, DialogInterface dialog, int which) {
        // The confirm dialog is closed first, so it is gone before the reason dialog opens or the
        // app restarts.
        dialog.cancel();
        if (isCancelTrip) {
            showCancelReasonDialog();
        } else {
            generalFunctions.restartApp();
        }
    }

    /**
     * Closes the dialog and does nothing else, which leaves the trip as it is.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Receives the reason picked in ReasonDialog and passes it unchanged to cancelTrip.
     */
    private void cancelTripWithReason(String reason) {
        // Proceed with canceling trip operation using reason
        cancelTrip(reason);
    }

    /**
     * Closes the tolls info dialog from its OK button.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {

        dialogInterface.dismiss();
    }

    /**
     * Posts the cancellation with the member id, the driver and trip ids from the
     * TripDataFromDriverDetails map, and the reason. The request runs on the io scheduler, the
     * response string is parsed on the computation scheduler, and the observer runs on the main
     * thread, where it can show dialogs. The subscription is added to disposables together with
     * the activity's other subscriptions.
     */
    public void cancelTrip(String reason) {
        // This extra must be present with iDriverId and iTripId. A missing extra makes the get
        // calls below throw before any request is made.
        Map<String, String> tripData = (HashMap<String, String>) getIntent().getSerializableExtra("TripDataFromDriverDetails");

        disposables.add(apiService.cancelTrip(AppConstants.APP_TYPE,
                generalFunctions.getMemberId(),
                tripData.get("iDriverId"), //driver ID
                tripData.get("iTripId"),
                reason)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String Response) {

                        PagingResponse pagingResponse = new PagingResponse();
                        // A null or empty body marks the response as failed. Otherwise only the
                        // boolean under STATUS_KEY is kept, stored as data availability.
                        if (Response != null && !Response.equals("")) {
                            pagingResponse.setIsDataAvailable(GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, Response));

                        } else {
                            pagingResponse.setIsFailed(true);
                        }
                        return pagingResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>(){

                    // Runs on subscription, before the request goes out, so the loading indicator
                    // covers the whole call.
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(PagingResponse pagingResponse) {
                        // Loading is hidden here and again in onError, before any dialog is shown.
                        showLoading(false, null);


                        // There are three outcomes: a true status shows the canceled notice, a
                        // false status shows the request-failed dialog, and an empty body shows
                        // the generic error.
                        if (!pagingResponse.getIsFailed()) {
                            if (pagingResponse.getIsDataAvailable()) {

                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(HistoryDetailActivity.this);
                                builder.setTitle(R.string.title_notification);
                                builder.setMessage(R.string.message_canceled_trip);
                                builder.setCancelable(false);
                                // OK is the only way out of this non-cancelable dialog, and it
                                // restarts the app through onAcknowledged.
                                builder.setPositiveButton(LocaleStrings.getInstance().okButton, (dialog, which) -> onAcknowledged(dialog, which));
                                builder.show();

                            } else {
                                // Reuses showConfirmDialog with the OK label on the negative
                                // button and isCancelTrip false, so tapping OK restarts the app.
                                // The positive button gets an empty label.
                                showConfirmDialog(LocaleStrings.getInstance().requestFailed, LocaleStrings.getInstance().okButton, "", false);
                            }

                        } else {
                            generalFunctions.showError();
                        }
                    }

                    private void onAcknowledged(DialogInterface dialog, int which) {
                        generalFunctions.restartApp();
                    }

                    // Network or parsing failures end here with the generic error, and no retry is
                    // made.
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

    /**
     * Shows ReasonDialog and then registers the callback. The chosen reason goes through
     * cancelTripWithReason to cancelTrip.
     */
    public void showCancelReasonDialog() {
        ReasonDialog reasonDialog = new ReasonDialog(this);
        reasonDialog.show();
        reasonDialog.setOnReasonSelectedListener(this::cancelTripWithReason);
    }

    /**
     * Loads url into view with Glide and switches the matching placeholder. The imageTag "before"
     * or "after", compared without case, picks which loading view and image view to toggle, and
     * any other tag loads the image without touching them. On failure the loading view stays
     * visible and the image view is hidden; on success it is the other way round.
     */
    public void loadServiceImage(String url, ImageView view, final String imageTag) {

        Glide.with(this)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        if (imageTag.equalsIgnoreCase("before")) {
                            findViewById(R.id.before_loading).setVisibility(View.VISIBLE);
                            findViewById(R.id.iv_before_img).setVisibility(View.GONE);
                        } else if (imageTag.equalsIgnoreCase("after")) {
                            findViewById(R.id.after_loading).setVisibility(View.VISIBLE);
                            findViewById(R.id.iv_after_img).setVisibility(View.GONE);
                        }

                        // Returning false from either callback lets Glide go on with its normal
                        // handling of the target after this listener.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (imageTag.equalsIgnoreCase("before")) {
                            findViewById(R.id.before_loading).setVisibility(View.GONE);
                            findViewById(R.id.iv_before_img).setVisibility(View.VISIBLE);
                        } else if (imageTag.equalsIgnoreCase("after")) {
                            findViewById(R.id.after_loading).setVisibility(View.GONE);
                            findViewById(R.id.iv_after_img).setVisibility(View.VISIBLE);
                        }

                        return false;
                    }
                })
                .into(view);
    }

    /**
     * Asks the server to send the receipt for the trip whose iTripId is read from the TripData
     * JSON. Both a true and a false status show the server's message through getLabel; only an
     * empty body or an error shows the generic error.
     */
    public void loadReceipt() {

        disposables.add(apiService.getReceipt(AppConstants.APP_TYPE, GeneralFunctions.getJsonValue("iTripId",
                getIntent().getStringExtra("TripData")))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String Response) {
                        PagingResponse pagingResponse = new PagingResponse();
                        // Keeps the status flag and the message text, because the message is
                        // displayed in both outcomes.
                        if (Response != null && !Response.equals("")) {
                            pagingResponse.setIsDataAvailable(GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, Response));
                            pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, Response));
                        } else {
                            pagingResponse.setIsFailed(true);
                        }

                        return pagingResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>(){

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(PagingResponse pagingResponse) {
                        showLoading(false, null);

                        if (!pagingResponse.getIsFailed()) {

                            if (pagingResponse.getIsDataAvailable()) {
                                generalFunctions.showMessage("", generalFunctions.getLabel("", pagingResponse.getMessage()));

                            } else {
                                generalFunctions.showMessage("", generalFunctions.getLabel("", pagingResponse.getMessage()));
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

    /**
     * Fills every trip section from the TripData JSON string. The history flag picks the layout,
     * and the in-progress branch also reads the driver fields from the TripDataFromDriverDetails
     * map. Later blocks set the status chips, payment text, delivery stops, service photos, fare
     * rows and the contract button. Blocks that change the same view run in order, so the later
     * one wins; for example, the eCancelled block overrides the status text set by the Canceled
     * branch.
     */
    public void populateTripDetails() {
        String tripDetailsJson = getIntent().getStringExtra("TripData");

        if (getIntent().hasExtra("IsHistory")) {
            isHistory = getIntent().getBooleanExtra("IsHistory", false);
        }

        TextView txtHistoryRideNo = findViewById(R.id.historyNoVTxt);
        // The ride number goes into both the vertical and the horizontal view, and the isHistory
        // branch below decides which one is visible.
        txtHistoryRideNo.setText("#" + generalFunctions.convertNumber(GeneralFunctions.getJsonValue("vRideNo", tripDetailsJson)));

        TextView txtHistoryRideNoHorizontal = findViewById(R.id.historyNoVTxtHorizontal);
        txtHistoryRideNoHorizontal.setText("#" + generalFunctions.convertNumber(GeneralFunctions.getJsonValue("vRideNo", tripDetailsJson)));

        // Converts the request timestamp from PassengerUtils.dateTimePattern to the display
        // pattern.
        String date = generalFunctions.formatDate(GeneralFunctions.getJsonValue("tTripRequestDateOrig", tripDetailsJson),
                PassengerUtils.dateTimePattern, PassengerUtils.displayDateTimePattern);
        TextView txtHistoryEType = findViewById(R.id.etypeTxt);
        txtHistoryEType.setText(date);

        TextView txtSourceAddress = findViewById(R.id.sourceAddressTxt);
        txtSourceAddress.setText(GeneralFunctions.getJsonValue("tSaddress", tripDetailsJson));

        TextView txtSourceDest = findViewById(R.id.destAddressTxt);
        txtSourceDest.setText(GeneralFunctions.getJsonValue("tDaddress", tripDetailsJson));

        // An empty tDaddress hides the destination line rather than leaving a blank row.
        if (GeneralFunctions.getJsonValue("tDaddress", tripDetailsJson).equals("")) {
            findViewById(R.id.destAddressTxt).setVisibility(View.GONE);
        }

        // History mode uses the vertical id layout and shows statusChip, while the in-trip chip
        // and the driver card are hidden. The else branch mirrors this for a trip in progress.
        if (isHistory) {
            inTripStatusChip.setVisibility(View.GONE);
            Chip statusChip = findViewById(R.id.statusChip);
            statusChip.setVisibility(View.VISIBLE);
            historyIdLayout.setOrientation(LinearLayout.VERTICAL);
            findViewById(R.id.historyNoVTxt).setVisibility(View.VISIBLE);
            findViewById(R.id.historyNoVTxtHorizontal).setVisibility(View.GONE);
            findViewById(R.id.driverInTripView).setVisibility(View.GONE);

            // In history mode the delivery flag comes from the RideType extra, and the driver map
            // is not read at all.
            isDelivery = "Deliver".equals(getIntent().getStringExtra("RideType"));
        } else {
            inTripStatusChip.setVisibility(View.VISIBLE);
            Chip statusChip = findViewById(R.id.statusChip);
            statusChip.setVisibility(View.GONE);
            historyIdLayout.setOrientation(LinearLayout.HORIZONTAL);
            findViewById(R.id.historyNoVTxt).setVisibility(View.GONE);
            findViewById(R.id.historyNoVTxtHorizontal).setVisibility(View.VISIBLE);
            findViewById(R.id.driverInTripView).setVisibility(View.VISIBLE);

            // Trips in progress require the TripDataFromDriverDetails extra, because the driver
            // name, rating, car, plate and photo all come from this map.
            Map<String, String> tripData = (HashMap<String, String>) getIntent().getSerializableExtra("TripDataFromDriverDetails");
            isDelivery = "Deliver".equals(tripData.get("eType"));

            // Only the exact value "0" sets senderPays. Any other value, including an absent one,
            // shows the receiver-pays text for a delivery.
            senderPays = "0".equals(GeneralFunctions.getJsonValue("iPackageTypeId", tripDetailsJson));

            if (isDelivery) {
                TextView payerType = findViewById(R.id.personPayFee);
                payerType.setVisibility(View.VISIBLE);

                if (senderPays) {
                    payerType.setText("(" + getString(R.string.title_sender_will_pay) + ")");
                } else {
                    payerType.setText("(" + getString(R.string.title_receiver_will_pay) + ")");
                }
            }

            TextView driverName = findViewById(R.id.driver_name);
            driverName.setText(tripData.get("DriverName"));

            TextView ratingValue = findViewById(R.id.txt_rating);
            // Formats with two decimals in the default locale, then swaps commas for dots so every
            // locale shows a dot. For example, 4.5 becomes "4,50" under a decimal-comma locale and
            // ends as "4.50". A missing or non-numeric DriverRating shows as 0.
            String ratingText = String.format(Locale.getDefault(), "%.02f",
                    generalFunctions.parseDouble(0, tripData.get("DriverRating"))).replace(",", ".");
            ratingValue.setText(ratingText);

            TextView driverCar = findViewById(R.id.driver_car_info);
            // Joins car name and model with a dash; for example, "Vios" and "G" show as "Vios -
            // G".
            String carInfo = String.format("%s - %s", tripData.get("DriverCarName"),
                    tripData.get("DriverCarModelName"));
            driverCar.setText(carInfo);

            TextView numberPlate = findViewById(R.id.number_plate_txt);
            numberPlate.setText(tripData.get("DriverCarPlateNum"));

            String driverPicUrl = tripData.get("DriverImage");
            // A null, empty or "NONE" image name shows the default avatar without a network load.
            if (driverPicUrl == null || driverPicUrl.isEmpty() || driverPicUrl.equals("NONE")) {
                SelectableRoundedImageView driverImgView = findViewById(R.id.driverImgView);
                driverImgView.setImageResource(R.drawable.ic_no_pic_user);
            } else {
                // The URL is built from the driver id and the image file name. The same default
                // avatar is used as the placeholder while loading and as the fallback on error.
                String picUrl = "https://cdn.example/webimages/upload/Driver/" + tripData.get("iDriverId") + "/" + tripData.get("DriverImage");
                RequestBuilder<Drawable> builder = Glide
                        .with(this)
                        .load(picUrl)
                        .placeholder(R.drawable.ic_no_pic_user)
                        .error(R.drawable.ic_no_pic_user);
                builder.into((SelectableRoundedImageView) findViewById(R.id.driverImgView));
            }

            // The thank-you header is hidden for every trip still in progress.
            findViewById(R.id.headerTxt).setVisibility(View.GONE);
        }

        // Acts only when isTripStarted is passed. A trip not yet started gets the cancel button in
        // place of the in-trip chip, and a started one gets the reverse. Without the extra,
        // neither view is changed here.
        if (getIntent().hasExtra("isTripStarted")) {
            if (!getIntent().getBooleanExtra("isTripStarted", false)) {
                cancelTripButton.setVisibility(View.VISIBLE);
                inTripStatusChip.setVisibility(View.GONE);

                cancelTripButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map is read again at click time to choose between the delivery and
                        // the ride wording of the confirm message.
                        Map<String, String> tripData = (HashMap<String, String>) getIntent().getSerializableExtra("TripDataFromDriverDetails");
                        boolean isDelivery = "Deliver".equals(tripData.get("eType"));

                        String message = isDelivery ?
                                getString(R.string.message_cancel_delivery) :
                                LocaleStrings.getInstance().tripCancel;
                        showConfirmDialog(message,
                                LocaleStrings.getInstance().cancelTripNow, LocaleStrings.getInstance().continueTrip,
                                true);
                    }
                });
            } else {
                cancelTripButton.setVisibility(View.GONE);
                inTripStatusChip.setVisibility(View.VISIBLE);
            }
        }

        // The stops layout follows the JSON's eType, which is read separately from the source used
        // for isDelivery.
        String type = GeneralFunctions.getJsonValue("eType", tripDetailsJson);
        if ("Deliver".equals(type)) {
            findViewById(R.id.ridePlacesContainer).setVisibility(View.GONE);
            findViewById(R.id.deliveryPlacesContainer).setVisibility(View.VISIBLE);

            // Each delivery_info entry needs an integer index. Entry 0 is the sender and fills the
            // sender views, and every other entry becomes a receiver row. A missing or non-integer
            // index throws JSONException, which skips only that entry.
            JSONArray deliveryJsonArray = generalFunctions.getJsonArray("delivery_info", tripDetailsJson);
            if (deliveryJsonArray != null && deliveryJsonArray.length() > 0) {
                receiversRecycler.setLayoutManager(new LinearLayoutManager(this));

                for (int i = 0; i < deliveryJsonArray.length(); i++) {
                    try {
                        JSONObject object = deliveryJsonArray.getJSONObject(i);
                        if (object != null) {
                            int getIndex = object.getInt("index");
                            DeliveryInfoDetail infoDetail = null;

                            // index 0 is the sender, the others are receivers
                            if (getIndex == 0) {
                                // Each optional field defaults to "" or 0 when absent. A status or
                                // cod that is present but not numeric throws, and the catch below
                                // skips the rest of this entry. If several entries have index 0,
                                // the last one parsed becomes the sender.
                                senderDetail = new DeliveryInfoDetail();
                                int status = object.has("status") ? object.getInt("status") : 0;
                                senderDetail.setStatus(status);
                                senderDetail.setIndex(getIndex);
                                String address = object.has("address") ? object.getString("address") : "";
                                senderDetail.setAddress(address);
                                String name = object.has("name") ? object.getString("name") : "";
                                senderDetail.setName(name);
                                String phone = object.has("phone") ? object.getString("phone") : "";
                                senderDetail.setPhone(phone);

                                String lat = object.has("latitude") ? object.getString("latitude") : "";
                                senderDetail.setLatitude(lat);
                                String lon = object.has("longitude") ? object.getString("longitude") : "";
                                senderDetail.setLongitude(lon);

                                int cod = object.has("cod") ? object.getInt("cod") : 0;
                                senderDetail.setCod(cod);
                                String weight = object.has("weight") ? object.getString("weight") : "";
                                senderDetail.setWeight(weight);
                                String type1 = object.has("type") ? object.getString("type") : "";
                                senderDetail.setType(type1);
                                String deliveryDetail = object.has("detail") ? object.getString("detail") : "";
                                senderDetail.setDetail(deliveryDetail);

                                // The sender address and the name and phone line are filled as the
                                // entry is parsed; the sender block after the loop fills a
                                // different pair of views.
                                TextView senderAddress = findViewById(R.id.sourceAddressDeliveryTxt);
                                senderAddress.setText(senderDetail.getAddress());

                                TextView senderInfo = findViewById(R.id.receiver_info_txt);
                                senderInfo.setText(String.format("%s | %s", senderDetail.getName(), senderDetail.getPhone()));

                                //button call
                                findViewById(R.id.button_call).setOnClickListener(new View.OnClickListener() {
                                    // Both the call button and a tap on the sender address open
                                    // the dialer with the sender's phone prefilled. ACTION_DIAL
                                    // needs no call permission and does not place the call itself.
                                    @Override
                                    public void onClick(View view) {
                                        Intent i = new Intent(Intent.ACTION_DIAL);
                                        i.setData(Uri.parse("tel:" + senderDetail.getPhone()));
                                        startActivity(i);
                                    }
                                });

                                // dial number
                                senderAddress.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Intent.ACTION_DIAL);
                                        i.setData(Uri.parse("tel:" + senderDetail.getPhone()));
                                        startActivity(i);
                                    }
                                });

                            } else {
                                // Receiver entries carry the same fields, with the same defaults,
                                // as the sender.
                                infoDetail = new DeliveryInfoDetail();
                                int status = object.has("status") ? object.getInt("status") : 0;
                                infoDetail.setStatus(status);
                                infoDetail.setIndex(getIndex);
                                String address = object.has("address") ? object.getString("address") : "";
                                infoDetail.setAddress(address);
                                String name = object.has("name") ? object.getString("name") : "";
                                infoDetail.setName(name);
                                String phone = object.has("phone") ? object.getString("phone") : "";
                                infoDetail.setPhone(phone);

                                String lat = object.has("latitude") ? object.getString("latitude") : "";
                                infoDetail.setLatitude(lat);
                                String lon = object.has("longitude") ? object.getString("longitude") : "";
                                infoDetail.setLongitude(lon);

                                int cod = object.has("cod") ? object.getInt("cod") : 0;
                                infoDetail.setCod(cod);
                                String weight = object.has("weight") ? object.getString("weight") : "";
                                infoDetail.setWeight(weight);
                                String type1 = object.has("type") ? object.getString("type") : "";
                                infoDetail.setType(type1);
                                String deliveryDetail = object.has("detail") ? object.getString("detail") : "";
                                infoDetail.setDetail(deliveryDetail);
                            }

                            // add to list delivery detail
                            if (infoDetail != null) {
                                // infoDetail is still null for the sender entry, so only receivers
                                // are added.
                                deliveryDetails.add(infoDetail);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Sorting by index restores stop order whatever the JSON order is; indexes 3, 1, 2
                // become 1, 2, 3.
                if (deliveryDetails.size() > 0) {
                    Collections.sort(deliveryDetails, new Comparator<DeliveryInfoDetail>() {
                        @Override
                        public int compare(DeliveryInfoDetail o1, DeliveryInfoDetail o2) {
                            return Integer.valueOf(o1.getIndex()).compareTo(o2.getIndex());
                        }
                    });
                }

                // The adapter is created even when the list is empty, so a delivery that has only
                // a sender shows an empty list.
                DeliveryReceiverAdapter adapter = new DeliveryReceiverAdapter(this, deliveryDetails);
                receiversRecycler.setHasFixedSize(true);
                receiversRecycler.setAdapter(adapter);
                receiversRecycler.setVisibility(View.VISIBLE);

                // The phone line is written only when a phone exists, and the name with its
                // separator is added only when it is non-empty. For example, name A and phone P
                // give "A  |  P", and an empty name gives just "P".
                if (senderDetail != null) {
                    if (!TextUtils.isEmpty(senderDetail.getPhone())) {
                        TextView senderInfo = findViewById(R.id.senderInfo);
                        String text = (!TextUtils.isEmpty(senderDetail.getName()) ? senderDetail.getName() + "  |  " : "");
                        senderInfo.setText(text + senderDetail.getPhone());
                    }

                    TextView senderLocation = findViewById(R.id.senderLocation);
                    senderLocation.setText(senderDetail.getAddress());

                    // The sender info layout appears only when the sender entry has a non-empty
                    // detail.
                    if (!TextUtils.isEmpty(senderDetail.getDetail())) {
                        senderInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Rides keep the plain pickup and destination container.
            findViewById(R.id.deliveryPlacesContainer).setVisibility(View.GONE);
            findViewById(R.id.ridePlacesContainer).setVisibility(View.VISIBLE);
        }

        GeneralFunctions.getJsonValue("tPickUpIns", tripDetailsJson);

        // Deliveries hide the car type line, although its text is still set below.
        if (isDelivery) {
            findViewById(R.id.carTypeTxt).setVisibility(View.GONE);
        }

        String etype = GeneralFunctions.getJsonValue("carTypeName", tripDetailsJson);
        TextView txtCarType = findViewById(R.id.carTypeTxt);
        txtCarType.setText(etype);

        // iActive is matched with contains, not equality, in the status chain and in the later
        // Active checks.
        String isActive = GeneralFunctions.getJsonValue("iActive", tripDetailsJson);

        isRating = GeneralFunctions.getJsonValue("is_rating", tripDetailsJson);
        if (isRating.equalsIgnoreCase("No") && isActive.contains("Finished")) {
            if ("Yes".equals(getIntent().getStringExtra("IsRated"))) {
            }
        }

        // The first match wins: Canceled, then Finished, then Active or On Going Trip. Anything
        // else shows the raw iActive text on both chips with the active colour. For example, "On
        // Going Trip" reaches the third branch and shows going or delivering.
        if (isActive.contains("Canceled")) {
            Chip chip = findViewById(R.id.statusChip);
            chip.setChipBackgroundColorResource(R.color.error_color);
            chip.setChipStrokeColorResource(R.color.error_color);
            chip.setText(generalFunctions.getLabel("", "LBL_CANCELLED"));

            inTripStatusChip.setChipBackgroundColorResource(R.color.error_color);
            inTripStatusChip.setChipStrokeColorResource(R.color.error_color);
            inTripStatusChip.setText(generalFunctions.getLabel("", "LBL_CANCELLED"));

            findViewById(R.id.headerTxt).setVisibility(View.GONE);
            tripStatusText.setVisibility(View.VISIBLE);
            // Produces two lines: the canceled notice, then vCancelReason inserted into
            // reason_format_text.
            tripStatusText.setText(String.format("%s\n%s",
                    getString(R.string.you_canceled_trip),
                    String.format(getString(R.string.reason_format_text), GeneralFunctions.getJsonValue("vCancelReason", tripDetailsJson))));
        } else if (isActive.contains("Finished")) {
            // Finished trips show the email invoice hint, which the eCancelled check below can
            // hide again.
            Chip chip = findViewById(R.id.statusChip);
            chip.setChipStrokeColorResource(R.color.active_color);
            chip.setChipBackgroundColorResource(R.color.active_color);
            chip.setText(getString(R.string.finished));

            inTripStatusChip.setChipStrokeColorResource(R.color.active_color);
            inTripStatusChip.setChipBackgroundColorResource(R.color.active_color);
            inTripStatusChip.setText(generalFunctions.getLabel("", "LBL_FINISHED_TRIP_TXT"));

            invoiceEmailText.setVisibility(View.VISIBLE);
        } else if (isActive.contains("Active") || isActive.contains("On Going Trip")) {
            // The history chip gets a white fill with an active-colour outline and text, while the
            // in-trip chip uses the green pair.
            Chip chip = findViewById(R.id.statusChip);
            chip.setChipBackgroundColorResource(R.color.white);
            chip.setChipStrokeColorResource(R.color.active_color);
            chip.setTextColor(getResources().getColor(R.color.active_color));
            chip.setText(getString(isDelivery ? R.string.delivering : R.string.going));

            inTripStatusChip.setChipBackgroundColorResource(R.color.green_02);
            inTripStatusChip.setChipStrokeColorResource(R.color.active_color);
            inTripStatusChip.setTextColor(getResources().getColor(R.color.green_07));
            inTripStatusChip.setText(getString(isDelivery ? R.string.delivering : R.string.going));
        } else {
            // Unknown statuses fall through to the raw iActive string as the chip label.
            Chip chip = findViewById(R.id.statusChip);
            chip.setChipBackgroundColorResource(R.color.active_color);
            chip.setText(isActive);

            inTripStatusChip.setChipBackgroundColorResource(R.color.active_color);
            inTripStatusChip.setText(isActive);
        }

        // Only the exact value "Cash" shows the cash label. Every other mode, including an empty
        // one, shows the card label with "Card Payment" as the fallback text.
        if (GeneralFunctions.getJsonValue("vTripPaymentMode", tripDetailsJson).equals("Cash")) {
            TextView paymentTypeTxt = findViewById(R.id.paymentTypeTxt);
            paymentTypeTxt.setText(getString(R.string.cash));
        } else {
            TextView paymentTypeTxt = findViewById(R.id.paymentTypeTxt);
            paymentTypeTxt.setText(generalFunctions.getLabel("Card Payment", "LBL_CARD_PAYMENT"));
        }


        // Runs after the status chain, so a driver-side cancellation replaces any status text with
        // the driver prefix and reason, and hides the invoice hint and the header.
        if (GeneralFunctions.getJsonValue("eCancelled", tripDetailsJson).equals("Yes")) {
            invoiceEmailText.setVisibility(View.GONE);
            findViewById(R.id.headerTxt).setVisibility(View.GONE);
            tripStatusText.setVisibility(View.VISIBLE);
            tripStatusText.setText(generalFunctions.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER") + "\n" + GeneralFunctions.getJsonValue(
                    "vCancelReason", tripDetailsJson));
        }

        // Reports this screen under TRIP_DETAIL_KEY each time details are populated, which is once
        // per onCreate.
        generalFunctions.trackScreen(AppConstants.TRIP_DETAIL_KEY);

        // The photo area is shown when eType matches this service type or eFareType is Fixed, both
        // compared without case. Each photo box is shown only when its URL is non-empty, and that
        // URL is also kept in a field for onClick.
        if (GeneralFunctions.getJsonValue("eType", tripDetailsJson).equalsIgnoreCase("UberX") ||
                GeneralFunctions.getJsonValue("eFareType", tripDetailsJson).equalsIgnoreCase("Fixed")) {
            findViewById(R.id.photoArea).setVisibility(View.VISIBLE);

            TextView beforeImgHTxt = findViewById(R.id.beforeImgHTxt);
            beforeImgHTxt.setText(generalFunctions.getLabel("", "LBL_BEFORE_SERVICE"));
            TextView afterImgHTxt = findViewById(R.id.afterImgHTxt);
            afterImgHTxt.setText(generalFunctions.getLabel("", "LBL_AFTER_SERVICE"));

            if (!TextUtils.isEmpty(GeneralFunctions.getJsonValue("vBeforeImage", tripDetailsJson))) {
                findViewById(R.id.beforeServiceArea).setVisibility(View.VISIBLE);
                beforeImageUrl = GeneralFunctions.getJsonValue("vBeforeImage", tripDetailsJson);
                ImageView imgView = findViewById(R.id.iv_before_img);
                loadServiceImage(beforeImageUrl, imgView, "before");
            } else {
                findViewById(R.id.beforeServiceArea).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(GeneralFunctions.getJsonValue("vAfterImage", tripDetailsJson))) {
                findViewById(R.id.afterServiceArea).setVisibility(View.VISIBLE);
                afterImageUrl = GeneralFunctions.getJsonValue("vAfterImage", tripDetailsJson);
                ImageView imgView = findViewById(R.id.iv_after_img);
                loadServiceImage(afterImageUrl, imgView, "after");
            } else {
                findViewById(R.id.afterServiceArea).setVisibility(View.GONE);
            }

            // Writes the source address again with the same tSaddress value set earlier.
            TextView txtSourceAddress1 = findViewById(R.id.sourceAddressTxt);
            txtSourceAddress1.setText(GeneralFunctions.getJsonValue("tSaddress", tripDetailsJson));


        } else {
            findViewById(R.id.photoArea).setVisibility(View.GONE);
        }

        // Fare rows are built only when HistoryFareDetailsNewArr exists and parses as an array;
        // otherwise the tolls button gets no listener.
        JSONArray faredetailarray = null;
        if (generalFunctions.isJSONkeyAvail("HistoryFareDetailsNewArr", tripDetailsJson)) {
            faredetailarray = generalFunctions.getJsonArray("HistoryFareDetailsNewArr", tripDetailsJson);
        }

        if (faredetailarray != null) {
            showFareDetails(faredetailarray, isActive.contains("Active"));
        }

        // Any status that contains Active also hides the header, in addition to the in-progress
        // branch above.
        if (isActive.contains("Active")) {
            findViewById(R.id.headerTxt).setVisibility(View.GONE);
        }

        // The contract button is wired only for a Ride with icon type Car whose iActive equals On
        // Going Trip, ignoring case. Unlike the status chain this is an exact match, so a longer
        // status text does not qualify.
        String iconType = GeneralFunctions.getJsonValue("eIconType", tripDetailsJson);
        if ("Ride".equalsIgnoreCase(type) && "Car".equalsIgnoreCase(iconType)) {
            if ("On Going Trip".equalsIgnoreCase(isActive)) {
                contractButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap creates a new fragment with the full TripData JSON as its
                        // argument and shows it through a fragment transaction under its TAG.
                        TransportContractFragment f = new TransportContractFragment();
                        Bundle args = new Bundle();
                        args.putSerializable(TransportContractFragment.TRIP_DATA_ARG_KEY, tripDetailsJson);
                        f.setArguments(args);
                        f.show(getSupportFragmentManager().beginTransaction(), TransportContractFragment.TAG);
                    }
                });
                contractButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the localized labels. It runs after populateTripDetails because the title and the
     * header text depend on isDelivery.
     */
    public void populateLabels() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(generalFunctions.getLabel("", isDelivery ? "LBL_DELIVERY_DETAILS" : "LBL_RECEIPT_HEADER_TXT"));
        }

        // The invoice label must contain a colon, and the text before the first colon is bolded;
        // for example, "Email invoice: tap here" bolds "Email invoice". Without a colon indexOf
        // returns -1, and setSpan rejects that range.
        String html = generalFunctions.getLabel("", "LBL_EMAIL_INVOICE");
        final SpannableString ss = new SpannableString(html);
        int ssBoldStart = 0;
        int ssBoldEnd = html.indexOf(":");
        ss.setSpan(new StyleSpan(Typeface.BOLD), ssBoldStart, ssBoldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        invoiceEmailText.setText(ss);

        ((TextView) findViewById(R.id.headerTxt)).setText(isDelivery ? getString(R.string.thanks_for_choose_us) : generalFunctions.getLabel("", "LBL_THANKS_RIDING_TXT"));
        ((TextView) findViewById(R.id.historyNoHTxt)).setText(generalFunctions.getLabel("", "LBL_BOOKING"));
        ((TextView) findViewById(R.id.dateTxt)).setText(generalFunctions.getLabel("", "LBL_TRIP_REQUEST_DATE_TXT"));

        ((TextView) findViewById(R.id.chargesHTxt)).setText(generalFunctions.getLabel(getString(R.string.fare), "LBL_CHARGES_TXT"));
    }

    /**
     * Returns the activity itself as the context for GeneralFunctions, the inflater and
     * ActivityNavigator.
     */
    public Context getActContext() {
        return this;
    }

    @Override
    public void onClick(View view) {
        // One listener serves four views. The message view requests the receipt email, the photo
        // areas open their stored URLs, and the tolls button shows an info dialog.
        int id = view.getId();

        if (id == R.id.tv_message) {
            loadReceipt();
        } else if (id == R.id.beforeServiceArea) {
            ActivityNavigator actNav = new ActivityNavigator(getActContext());
            actNav.openUrl(beforeImageUrl);
        } else if (id == R.id.afterServiceArea) {
            ActivityNavigator actNav = new ActivityNavigator(getActContext());
            actNav.openUrl(afterImageUrl);
        } else if (id == R.id.tolls_info_button) {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
            alertDialog.setTitle(R.string.text_detail);
            alertDialog.setMessage(generalFunctions.getLabel("", "LBL_TOLLS_INFO"));
            alertDialog.setPositiveButton(R.string.text_ok, (dialogInterface, i) -> dismissDialog(dialogInterface, i));
            alertDialog.show();

        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home calls onBackPressed but does not return, so the item still reaches the cancel check
        // and then super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // The cancel menu item repeats the cancel-button flow. It reads eType from the driver map
        // and opens the same confirm dialog, so it also needs the TripDataFromDriverDetails extra.
        if (item.getItemId() == R.id.menu_cancel_trip) {
            Map<String, String> tripData = (HashMap<String, String>) getIntent().getSerializableExtra("TripDataFromDriverDetails");
            String type = tripData.get("eType");
            boolean isDelivery = "Deliver".equals(type);

            String message = isDelivery ?
                    getString(R.string.message_cancel_delivery) :
                    LocaleStrings.getInstance().tripCancel;
            showConfirmDialog(message,
                    LocaleStrings.getInstance().cancelTripNow, LocaleStrings.getInstance().continueTrip, true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
