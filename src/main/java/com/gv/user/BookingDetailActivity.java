/*
 * Shows one booking's details from the JSON string passed in the "TripData" intent extra, and lets
 * the passenger cancel it or request a receipt. onCreate binds the views, then populateTripDetails
 * fills them and sets bookingId, and only then setupReceiptViews adds receipt labels, so every
 * later network call can rely on bookingId. Cancelling runs from the cancel button or menu item
 * through a confirmation dialog and a reason dialog into cancelBooking. Both network calls follow
 * the same pattern: request on the io scheduler, JSON parsing on computation, UI updates on the
 * main thread, with each subscription added to disposables.
 */
package com.gv.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnevan.TransportContractFragment;
import com.general.files.GeneralFunctions;
import com.general.files.ActivityNavigator;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.goviet.passenger.R;
import com.model.response.PagingResponse;

import app.locale.LocaleStrings;
import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;

import dialogs.ReasonDialog;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

public class BookingDetailActivity extends BaseActivity implements View.OnClickListener {

    public GeneralFunctions generalFunc;
    MaterialToolbar toolbar;
    MaterialButton cancelTripButton;
    LinearLayout beforeServiceLayout;
    LinearLayout afterServiceLayout;
    MaterialButton transportContractButton;
    /**
     * Booking id read from TripData in populateTripDetails; cancelBooking sends it, so it is unset
     * until that method has run.
     */
    String bookingId;
    /**
     * Photo URLs start empty and are filled only for UberX or fixed-fare trips; onClick opens
     * whichever value is present, even an empty one.
     */
    String beforeImageUrl = "", afterImageUrl = "";

    /**
     * Handles the "go ahead" button of the confirmation dialog: closes it, then asks for a reason
     * when z is true, or restarts the app when z is false.
     */
    private void onCancelChoice(boolean z, DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        if (z) {
            showReasonDialog();
        } else {
            generalFunc.restartApp();
        }
    }

    private static void closeDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Adapter from the reason dialog's callback to cancelBooking, passing the chosen reason
     * unchanged.
     */
    private void cancelWithReason(String reason) {
        cancelBooking(reason);

    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Because the dialog is not cancelable, only its two buttons can close it; the positive button
     * merely closes it and keeps the booking.
     */
    public void showCancelConfirmation(String msg, String negMsg, String posMsg, boolean isUserCancel) {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this);
        materialAlertDialogBuilder.setTitle(R.string.title_notification);
        materialAlertDialogBuilder.setCancelable(false);
        materialAlertDialogBuilder.setMessage(msg);
        // the negative button goes ahead with the cancellation
        materialAlertDialogBuilder.setNegativeButton(negMsg,
                (dialog, which) -> onCancelChoice(isUserCancel, dialog, which));

        materialAlertDialogBuilder.setPositiveButton(posMsg,
                (dialog, which) -> closeDialog(dialog, which));
        materialAlertDialogBuilder.create().show();
    }

    /**
     * Sends the cancel request for bookingId with the member id and reason, and reports the
     * outcome on the main thread.
     */
    public void cancelBooking(String reason) {
        disposables.add(apiService.cancelBooking(AppConstants.APP_TYPE,
                generalFunc.getMemberId(), bookingId, reason).subscribeOn(Schedulers
                .io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
            @Override
            public PagingResponse apply(String response) {

                PagingResponse pagingResponse = new PagingResponse();

                // A null or empty body is marked failed rather than parsed; otherwise the status
                // flag and the localized message are taken from the JSON.
                if (response != null && !response.equals("")) {
                    boolean isDataAvail = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response);
                    pagingResponse.setIsDataAvailable(isDataAvail);
                    pagingResponse.setMessage(generalFunc.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response)));

                } else {
                    pagingResponse.setIsFailed(true);
                }
                return pagingResponse;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {

            @Override
            protected void onStart() {
                super.onStart();
                // The loading indicator is shown on subscription and hidden in both onNext and
                // onError, so it is cleared on either outcome.
                showLoading(true, null);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                showLoading(false, null);
                generalFunc.showMessage("",
                        getString(R.string.message_general_error));

            }

            @Override
            public void onNext(PagingResponse pagingResponse) {
                showLoading(false, null);

                // Three outcomes: an empty body shows a generic error; status true shows the
                // server message and finishes with RESULT_OK once the alert is dismissed; status
                // false finishes without setting a result.
                if (pagingResponse.getIsFailed()) {
                    generalFunc.showError();
                } else {

                    if (pagingResponse.getIsDataAvailable()) {

                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(BookingDetailActivity.this);
                        builder.setMessage(pagingResponse.getMessage());
                        builder.setPositiveButton(LocaleStrings.getInstance().okButton, (dialog, which) -> dismissAlert(dialog, which));
                        // Finishing is tied to dismissal, not to the OK button, so the result is
                        // delivered however the alert closes.
                        builder.setOnDismissListener(dialog -> finishWithResult(dialog));
                        builder.show();
                    } else {
                        finish();

                    }
                }

            }

            private void finishWithResult(DialogInterface dialog) {
                setResult(RESULT_OK);
                finish();
            }

            private static void dismissAlert(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }));

    }

    /**
     * Opens the reason picker; the cancel request is only sent once a reason has been selected.
     */
    public void showReasonDialog() {
        ReasonDialog reasonDialog = new ReasonDialog(this);
        reasonDialog.show();
        reasonDialog.setOnReasonSelectedListener(reason -> cancelWithReason(reason));

    }

    /**
     * Asks the server for the receipt of the trip whose iTripId is in TripData, then shows the
     * server's message.
     */
    public void loadReceipt() {
        disposables.add(apiService.getReceipt(AppConstants.APP_TYPE,
                GeneralFunctions.getJsonValue("iTripId",
                        getIntent().getStringExtra("TripData"))).subscribeOn(Schedulers
                .io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {

            @Override
            public PagingResponse apply(String response) {

                PagingResponse pagingResponse = new PagingResponse();

                if (response != null && !response.equals("")) {
                    boolean isDataAvail = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response);
                    pagingResponse.setIsDataAvailable(isDataAvail);
                    pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response));

                } else {
                    pagingResponse.setIsFailed(true);
                }
                return pagingResponse;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PagingResponse>() {

            @Override
            protected void onStart() {
                super.onStart();
                showLoading(true, null);
            }

            @Override
            public void onNext(PagingResponse pagingResponse) {
                showLoading(false, null);

                // For a parsed response the message is shown through getLabel whether the status
                // flag is true or false; only an empty body or a stream error shows the generic
                // error.
                if (!pagingResponse.getIsFailed()) {

                    if (pagingResponse.getIsDataAvailable()) {

                        generalFunc.showMessage("", generalFunc.getLabel("", pagingResponse.getMessage()));
                    } else {
                        generalFunc.showMessage("", generalFunc.getLabel("", pagingResponse.getMessage()));
                    }

                } else {

                    generalFunc.showError();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                showLoading(false, null);
                generalFunc.showError();
            }
        }));

    }

    /**
     * Fills the detail screen from the TripData JSON and decides which optional parts to show:
     * destination line, cancellation reason, service photos and transport-contract button.
     */
    public void populateTripDetails() {

        String TripData = getIntent().getStringExtra("TripData");
        // Must run before any cancel request, since cancelBooking reads this field.
        bookingId = GeneralFunctions.getJsonValue("iCabBookingId", TripData);
        TextView userCode = findViewById(R.id.historyNoVTxtHorizontal);
        // The booking number is shown with a "#" prefix after convertNumber, so "123" appears as
        // "#" followed by the converted digits.
        userCode.setText("#" + generalFunc.convertNumber(GeneralFunctions.getJsonValue("vBookingNo", TripData)));
        TextView dateTxt = findViewById(R.id.etypeTxt);
        // Converts the original booking date from PassengerUtils.dateTimePattern into the display
        // pattern.
        dateTxt.setText(generalFunc.formatDate(GeneralFunctions.getJsonValue("dBooking_dateOrig", TripData),
                PassengerUtils.dateTimePattern, PassengerUtils.displayDateTimePattern));
        TextView sourceTxt = findViewById(R.id.sourceAddressTxt);
        sourceTxt.setText(GeneralFunctions.getJsonValue("vSourceAddresss", TripData));
        TextView price = findViewById(R.id.price_text_view);
        price.setText(GeneralFunctions.getJsonValue("price", TripData));
        TextView destTxt = findViewById(R.id.destAddressTxt);
        destTxt.setText(GeneralFunctions.getJsonValue("tDestAddress", TripData));

        // When there is no destination, the empty destination line is hidden.
        if (GeneralFunctions.getJsonValue("tDestAddress", TripData).equals("")) {
            destTxt.setVisibility(View.GONE);
        }

        userCode.setVisibility(View.VISIBLE);

        LinearLayout driverInTripLayout = findViewById(R.id.driverInTripView);
        driverInTripLayout.setVisibility(View.GONE);
        TextView msgTxt = findViewById(R.id.headerTxt);
        msgTxt.setVisibility(View.GONE);

        String eType = GeneralFunctions.getJsonValue("eType", TripData);
        View ridePlacesContainer = findViewById(R.id.ridePlacesContainer);
        ridePlacesContainer.setVisibility(View.VISIBLE);


        String vPickUpIns = GeneralFunctions.getJsonValue("tPickUpIns", TripData);
        String carType = GeneralFunctions.getJsonValue("vehicleType", TripData);

        TextView carOrTypeName = findViewById(R.id.carTypeTxt);
        carOrTypeName.setText(carType);

        String eStatus = GeneralFunctions.getJsonValue("eStatus", TripData);


        // The cancel button is made visible and wired to the confirmation dialog here for every
        // booking, whatever its status.
        cancelTripButton.setVisibility(View.VISIBLE);

        cancelTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelConfirmation(LocaleStrings.getInstance().tripCancel, LocaleStrings.getInstance().cancelTripNow, LocaleStrings.getInstance().continueTrip, true);
            }
        });


        // Only the exact value "Cash" shows the cash label; any other pay type, including an empty
        // one, shows the card label.
        if (GeneralFunctions.getJsonValue("ePayType", TripData).equals("Cash")) {
            TextView paymentType = findViewById(R.id.paymentTypeTxt);
            paymentType.setText(getString(R.string.cash));
        } else {
            TextView paymentType = findViewById(R.id.paymentTypeTxt);
            paymentType.setText(generalFunc.getLabel("Card Payment", "LBL_CARD_PAYMENT"));
        }
        // For cancelled bookings the invoice email group is hidden and the status line shows the
        // cancel prefix followed by the reason.
        if (GeneralFunctions.getJsonValue("eCancelled", TripData).equals("Yes")) {
            findViewById(R.id.invoiceEmailGroup).setVisibility(View.GONE);
            TextView tripStatusTxt = findViewById(R.id.tripStatusTxt);
            tripStatusTxt.setText(generalFunc.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER")
                    + " " + GeneralFunctions.getJsonValue("vCancelReason", TripData));

        }
        generalFunc.trackScreen(AppConstants.BOOKING_DETAIL_SCREEN);
        // UberX or fixed-fare bookings get the before/after photo area, keep the photo URLs for
        // onClick, and show tSaddress in place of vSourceAddresss.
        if (GeneralFunctions.getJsonValue("eType", TripData).equalsIgnoreCase("UberX") || GeneralFunctions.getJsonValue("eFareType", TripData).equalsIgnoreCase("Fixed")) {
            findViewById(R.id.photoArea).setVisibility(View.VISIBLE);
            TextView beforeImgHTxt = findViewById(R.id.beforeImgHTxt);
            beforeImgHTxt.setText(generalFunc.getLabel("", "LBL_BEFORE_SERVICE"));
            TextView afterImgHTxt = findViewById(R.id.afterImgHTxt);
            afterImgHTxt.setText(generalFunc.getLabel("", "LBL_AFTER_SERVICE"));
            beforeImageUrl = GeneralFunctions.getJsonValue("vBeforeImage", TripData);
            afterImageUrl = GeneralFunctions.getJsonValue("vAfterImage", TripData);
            TextView sourceTxts = findViewById(R.id.sourceAddressTxt);
            sourceTxts.setText(GeneralFunctions.getJsonValue("tSaddress", TripData));


        } else {
            findViewById(R.id.photoArea).setVisibility(View.GONE);
        }
        if (eStatus.contains("Active")) {
            findViewById(R.id.headerTxt).setVisibility(View.GONE);
        }
        String eIconType = GeneralFunctions.getJsonValue("eIconType", TripData);
        // The transport-contract button appears only for an ongoing car ride; all three checks
        // ignore case.
        if ("Ride".equalsIgnoreCase(eType) && "Car".equalsIgnoreCase(eIconType) &&
                "On Going Trip".equalsIgnoreCase(eStatus)) {
            transportContractButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TransportContractFragment transportContractFragment = new TransportContractFragment();

                    Bundle bundle = new Bundle();
                    // The raw TripData JSON string is passed to the fragment as its argument.
                    bundle.putSerializable(TransportContractFragment.TRIP_DATA_ARG_KEY, TripData);

                    transportContractFragment.setArguments(bundle);

                    transportContractFragment.show(getSupportFragmentManager().beginTransaction(), TransportContractFragment.TAG);
                }
            });
            transportContractButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the toolbar title and the receipt labels, and wires the tolls info button to onClick.
     */
    public void setupReceiptViews() {

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(generalFunc.getLabel("", "LBL_RECEIPT_HEADER_TXT"));

        TextView invoiceEmail = findViewById(R.id.invoiceEmailLabel);
        String item = generalFunc.getLabel("", "LBL_EMAIL_INVOICE");
        // The invoice label must contain ":", otherwise split[1] throws; "A:B" shows "A" as the
        // label and "B" as the address, and any text after a second colon is dropped.
        final String[] split = item.split(":");
        invoiceEmail.setText(split[0]);
        TextView email = findViewById(R.id.invoiceEmail);

        email.setText(split[1]);
        // Sets text on the header that populateTripDetails already hid, so the text is kept while
        // the view stays gone.
        TextView thanksTxt = findViewById(R.id.headerTxt);
        thanksTxt.setText(generalFunc.getLabel("", "LBL_THANKS_RIDING_TXT"));
        TextView supportTxt = findViewById(R.id.support_phone_number);
        supportTxt.setText(generalFunc.getLabel("", "LBL_PHONENUMBER_STRING"));
        TextView dateTxt = findViewById(R.id.dateTxt);
        dateTxt.setText(generalFunc.getLabel("", "LBL_TRIP_REQUEST_DATE_TXT"));

        findViewById(R.id.tolls_info_button).setOnClickListener(this);

    }

    /**
     * Shared click handler: the photo areas open their stored URLs, the tolls button shows an info
     * dialog, and tv_message requests the receipt.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.afterServiceArea:
                ActivityNavigator activityNavigator = new ActivityNavigator(this);
                activityNavigator.openUrl(afterImageUrl);
                break;

            case R.id.beforeServiceArea:
                ActivityNavigator activityNavigator2 = new ActivityNavigator(this);
                activityNavigator2.openUrl(beforeImageUrl);
                break;
            case R.id.tolls_info_button:
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                builder.setTitle(R.string.text_detail);
                builder.setMessage(generalFunc.getLabel("", "LBL_TOLLS_INFO"));
                builder.setPositiveButton(R.string.text_ok, (dialog, which) -> dismissDialog(dialog, which));
                builder.show();
                break;

            // Each tap starts a new receipt request; earlier ones stay in disposables.
            case R.id.tv_message:
                loadReceipt();
                break;

        }
    }

    /**
     * View fields must be found before populateTripDetails, which uses cancelTripButton and
     * transportContractButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail);
        generalFunc = new GeneralFunctions(this);
        toolbar = findViewById(R.id.toolbar);
        cancelTripButton = findViewById(R.id.cancelTripButton);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        afterServiceLayout = findViewById(R.id.afterServiceArea);
        beforeServiceLayout = findViewById(R.id.beforeServiceArea);
        transportContractButton = findViewById(R.id.transportContract);
        // populateTripDetails runs first because it sets bookingId and the photo URLs that the
        // later click handlers use.
        populateTripDetails();
        setupReceiptViews();

        afterServiceLayout.setOnClickListener(this);
        beforeServiceLayout.setOnClickListener(this);
        findViewById(R.id.tv_message).setOnClickListener(this);


    }

    /**
     * The cancel menu item opens the same confirmation as the cancel button and consumes the
     * event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home triggers back navigation but does not return here, so it still falls through to
            // the superclass result.
            onBackPressed();
        }
        if (item.getItemId() == R.id.menu_cancel_trip) {
            showCancelConfirmation(LocaleStrings.getInstance().tripCancel, LocaleStrings.getInstance().cancelTripNow, LocaleStrings.getInstance().continueTrip, true);
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
