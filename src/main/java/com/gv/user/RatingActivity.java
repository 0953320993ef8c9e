/*
 * Shows the post-trip rating screen: it loads the latest fare summary for the signed-in member,
 * fills in trip, driver, cancellation and delivery details, then lets the passenger pick a star
 * rating, toggle preset tag chips and type a comment before submitting. loadFare parses the server
 * reply on a computation thread and stores the trip id into the tripId field, which submitRating
 * and sendTip later send back. A successful submit posts a RatingSubmittedEvent and then either
 * ends the flow through a finished-trip dialog or starts the tip chain: prompt, amount input,
 * sendTip, and on a refused tip an alert that reopens the amount input. The shared dialog field
 * always holds whichever tip dialog is currently open, so its click handlers can dismiss it. The
 * star value, the current chip set and the selected tag texts are activity state that the rating
 * listener and submitRating both read.
 */
package com.gv.user;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.bumptech.glide.Glide;
import com.goviet.passenger.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.event.RatingSubmittedEvent;
import com.general.files.GeneralFunctions;
import com.model.DeliveryInfoDetail;
import com.model.response.DisplayFareResponse;
import com.model.response.PagingResponse;
import com.model.response.SubmitRatingResponse;
import com.ui.CreateRoundedView;
import com.ui.ErrorView;
import com.ui.GenerateAlertBox;
import com.ui.LabeledTextInputLayout;
import com.ui.editBox.MaterialEditText;
import com.ui.simpleratingbar.StarRatingBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.adapters.DeliveryReceiverAdapter;
import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;
import app.util.passenger.PreferenceStore;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingActivity extends BaseActivity implements StarRatingBar.OnRatingChangeListener {
    TextView seeDetailText, totalFareTxt, tripDateTxt, ratingHeaderTxt, chipTitleTxt;
    ProgressBar progressBar;
    ErrorView errorView;
    GeneralFunctions generalFunctions;
    String tripId;
    StarRatingBar ratingBar;
    LabeledTextInputLayout commentBox;
    TextView generalCommentTxt;
    CardView generalCommentArea;
    LinearLayout uberXRatingLayout, mainRatingArea, container;
    /**
     * Current star value from onRatingChange; zero until the user picks a star, and submitRating
     * sends it as a string.
     */
    int rating = 0;

    /**
     * Holds the tip prompt or tip amount dialog that was shown last; showTipPrompt and
     * showTipInputDialog overwrite it, and the skip, give and confirm handlers dismiss whatever it
     * points at.
     */
    AlertDialog dialog;

    AppCompatButton submitButton;
    RecyclerView receiversList;

    /**
     * Chip views built once in initViews and reattached to chipGroup whenever the rating crosses
     * the positive limit, so their selected colours survive switching between sets.
     */
    private final ArrayList<Chip> positiveChips = new ArrayList<>();
    private final ArrayList<Chip> negativeChips = new ArrayList<>();
    /**
     * Texts of the toggled chips from both sets; the tag text itself is the key, so removing it
     * relies on equal strings rather than on chip identity.
     */
    private final ArrayList<String> selectedTags = new ArrayList<>();
    /**
     * Ratings at or above this value count as positive: 4 and 5 show and submit positive tags, 1
     * to 3 negative ones.
     */
    private final int positiveRatingLimit = 4;
    /**
     * Display texts for the positive chips; each string is also what gets written into the
     * submitted comment.
     */
    private final ArrayList<String> positiveTags = new ArrayList<>(Arrays.asList("Thái độ thân thiện", "Nhiệt tình", "Đúng giờ", "Cẩn thận", "Thái độ tốt"));
    /**
     * Display texts for the negative chips, used the same way as the positive list.
     */
    private final ArrayList<String> negativeTags = new ArrayList<>(Arrays.asList("Thái độ không tốt", "Không hỗ trợ tốt", "Không mặc đồng phục", "Chậm trễ"));
    ChipGroup chipGroup;


    /**
     * Binds every view before initViews and loadFare run, since both write into these fields; the
     * rating listener is set here, so star changes reach onRatingChange from the first touch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        generalFunctions = new GeneralFunctions(getActivityContext());
        seeDetailText = findViewById(R.id.see_detail_text);
        progressBar = findViewById(R.id.loading);
        errorView = findViewById(R.id.errorView);
        submitButton = findViewById(R.id.btn_type2);
        commentBox = findViewById(R.id.commentBox);
        generalCommentTxt = findViewById(R.id.generalCommentTxt);
        generalCommentArea = findViewById(R.id.generalCommentArea);
        container = findViewById(R.id.container);
        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setRatingChangeListener(this);
        uberXRatingLayout = findViewById(R.id.uberXRatingLayoutArea);
        mainRatingArea = findViewById(R.id.mainRatingArea);
        totalFareTxt = findViewById(R.id.totalFareTxt);
        tripDateTxt = findViewById(R.id.dateVTxt);
        ratingHeaderTxt = findViewById(R.id.ratingHeaderTxt);
        submitButton.setOnClickListener(new RatingButtonListener());
        receiversList = findViewById(R.id.rvReceivers);

        chipTitleTxt = findViewById(R.id.rating_chip_title);
        chipGroup = findViewById(R.id.rating_chip_group);

        setSupportActionBar(findViewById(R.id.toolbar));
        // initViews must run before any rating change, because onRatingChange only moves the chips
        // it builds into chipGroup.
        initViews();
        // Starts the fare request right away; the content container stays hidden until its reply
        // fills the screen.
        loadFare();

        commentBox.setGravity(Gravity.TOP);

    }

    /**
     * Sets the labelled texts and builds both chip sets without adding them to the group;
     * onRatingChange decides which set is visible.
     */
    public void initViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(generalFunctions.getLabel("", "LBL_RATING"));
        }

        // Submit stays disabled until onRatingChange sees a non-zero star value.
        submitButton.setEnabled(false);
        commentBox.setHint(generalFunctions.getLabel("", "LBL_WRITE_COMMENT_HINT_TXT"));
        tripDateTxt.setText(generalFunctions.getLabel("", "LBL_MYTRIP_Trip_Date"));
        ratingHeaderTxt.setText(generalFunctions.getLabel("", "LBL_HOW_WAS_RIDE"));
        ((TextView) findViewById(R.id.historyNoHTxt)).setText(generalFunctions.getLabel("", "LBL_BOOKING"));

        for (String tag : positiveTags) {

            // Inflated with attachToRoot false so the chip has no parent yet and can later be
            // added to chipGroup by onRatingChange.
            Chip chip = (Chip) LayoutInflater.from(this)
                    .inflate(R.layout.chip_review_text, chipGroup, false);
            chip.setText(tag);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles selection by text: an already selected tag is removed and its chip
                    // gets neutral colours, otherwise it is added and highlighted.
                    String tagText = chip.getText().toString();
                    if (selectedTags.contains(tagText)) {
                        selectedTags.remove(tagText);
                        chip.setChipStrokeColorResource(R.color.neutral_07);
                        chip.setChipBackgroundColorResource(R.color.white);
                        chip.setTextColor(getResources().getColor(R.color.neutral_07));
                    } else {
                        selectedTags.add(tagText);
                        chip.setChipStrokeColorResource(R.color.secondary_06);
                        chip.setChipBackgroundColorResource(R.color.secondary_02);
                        chip.setTextColor(getResources().getColor(R.color.secondary_06));
                    }
                }
            });

            // The chip is kept in the list so it can be reattached to the group after each rating
            // swap.
            positiveChips.add(chip);
        }

        for (String tag : negativeTags) {

            Chip chip = (Chip) LayoutInflater.from(this)
                    .inflate(R.layout.chip_review_text, chipGroup, false);

            chip.setText(tag);


            // Same toggle as for positive chips; both sets feed one selectedTags list, and
            // submitRating later filters it by the rating.
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tagText = chip.getText().toString();
                    if (selectedTags.contains(tagText)) {
                        selectedTags.remove(tagText);
                        chip.setChipStrokeColorResource(R.color.neutral_07);
                        chip.setChipBackgroundColorResource(R.color.white);
                        chip.setTextColor(getResources().getColor(R.color.neutral_07));
                    } else {
                        selectedTags.add(tagText);
                        chip.setChipStrokeColorResource(R.color.secondary_06);
                        chip.setChipBackgroundColorResource(R.color.secondary_02);
                        chip.setTextColor(getResources().getColor(R.color.secondary_06));
                    }
                }
            });

            negativeChips.add(chip);
        }

        // Spacing is set on the group once; it applies to whichever chip set is attached.
        chipGroup.setChipSpacing(getResources().getDimensionPixelSize(R.dimen.spacing_12dp));
    }

    /**
     * Posts the entered tip for the current tripId and member; success ends the flow, a refused
     * tip shows the server message, and an empty reply or a network error shows the generic error.
     */
    private void sendTip(String enteredAmount) {
        // The request runs on the io scheduler, parsing on computation, and the observer on the
        // main thread, so view and dialog work stays in onNext.
        disposables.add(apiService.collectTip(tripId, generalFunctions.getMemberId(), String.valueOf(enteredAmount))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String s) {
                        PagingResponse pagingResponse = new PagingResponse();

                        // A null or empty body marks the response as failed, which onNext turns
                        // into the generic error rather than the server alert.
                        if (s == null || s.equals("")) {
                            pagingResponse.setIsFailed(true);
                        } else {
                            // The status flag alone decides success; no other field is read from a
                            // successful reply.
                            boolean status = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, s);
                            pagingResponse.setIsDataAvailable(status);

                            if (!status) {
                                // The raw body is kept only on refusal, because showErrorAlert
                                // reads the message and minValue keys straight from it.
                                pagingResponse.setOriginalResponse(s);
                            }
                        }

                        return pagingResponse;
                    }


                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // Loading is shown when the subscription starts and hidden first thing in
                        // both onNext and onError.
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(PagingResponse response) {
                        showLoading(false, null);
                        if (!response.getIsFailed()) {
                            if (response.getIsDataAvailable()) {
                                // An accepted tip ends the rating flow directly, without the
                                // finished-trip dialog.
                                generalFunctions.finishFlow();

                            } else {
                                // A refusal opens an alert whose OK button reopens the amount
                                // input, so the user can try again or skip.
                                showErrorAlert(response.getOriginalResponse());
                            }
                        } else {
                            generalFunctions.showError();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors clear loading before the generic error so the spinner
                        // never stays on.
                        showLoading(false, null);
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));


    }

    public Context getActivityContext() {
        return RatingActivity.this;
    }

    /**
     * Builds a non-cancelable alert whose text is the label looked up by the reply's message key
     * followed by its minValue field; dismissing it reopens the tip amount input through
     * onAlertOkClicked.
     */
    public void showErrorAlert(final String message) {
        GenerateAlertBox alertBox = new GenerateAlertBox(getActivityContext());
        alertBox.setCancelable(false);
        // The message value is used as a label key, then the raw minValue text is concatenated
        // with no separator, so a key resolving to a sentence and a minValue of 10 would show that
        // sentence directly followed by 10.
        alertBox.setContent("", generalFunctions.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, message)) + GeneralFunctions.getJsonValue("minValue", message));

        alertBox.setButtonClickListener(which -> onAlertOkClicked(alertBox, which));
        alertBox.setPositiveButton(generalFunctions.getLabel("", "LBL_BTN_OK_TXT"));
        alertBox.show();
    }

    /**
     * Shows the yes or no tip prompt using the same layout as the amount dialog, with the input
     * hidden and the message text shown; the caller supplies already resolved labels.
     */
    public void showTipPrompt(String titleString, String skipString, String giveTipString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        LayoutInflater inflater = (LayoutInflater) getActivityContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.desgin_add_tip_layout, null);
        builder.setView(dialogView);

        MaterialEditText edtInput = dialogView.findViewById(R.id.edt_input);

        // Hidden because this step only asks whether to tip; the amount is asked for in
        // showTipInputDialog.
        edtInput.setVisibility(View.GONE);


        TextView giveTipTxt = dialogView.findViewById(R.id.giveTipTxtArea);
        TextView msgTxt = dialogView.findViewById(R.id.msgTxt);
        msgTxt.setVisibility(View.VISIBLE);
        TextView skipTxt = dialogView.findViewById(R.id.skipTxtArea);
        TextView titileTxt = dialogView.findViewById(R.id.titileTxt);


        titileTxt.setText(generalFunctions.getLabel("", "LBL_TIP_TITLE_TXT"));
        msgTxt.setText(titleString);
        giveTipTxt.setText(giveTipString);
        skipTxt.setText(skipString);

        // Skipping ends the flow; giving opens the amount dialog, and both handlers dismiss
        // through the dialog field assigned below.
        skipTxt.setOnClickListener(v -> onTipSkipClicked(v));

        giveTipTxt.setOnClickListener(v -> onTipGiveClicked(v));

        // Must be assigned before the dialog is shown, since the click handlers above dismiss the
        // field rather than this local dialog.
        dialog = builder.create();
        // Non-cancelable, so the dialog leaves only through its two text buttons, each of which
        // moves the flow on.
        dialog.setCancelable(false);

        if (generalFunctions.shouldAdjustDialog()) {
            generalFunctions.adjustDialog(dialog);
        }

        dialog.show();
    }

    /**
     * Only hides the spinner; the content container and error view are handled by their callers.
     */
    public void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the loading state with the error view and wires its retry to loadFare, which hides
     * the error view again before refetching.
     */
    public void showErrorView() {
        hideProgress();
        generalFunctions.setErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }
        errorView.setOnRetryListener(this::loadFare);
    }

    /**
     * Requests the member's latest fare record, parses it off the main thread into a
     * DisplayFareResponse and binds it; the trip id shown and later rated comes from this reply.
     */
    public void loadFare() {
        // Resets the screen to the loading state so a retry from the error view does not show
        // stale content or the old error.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
        }

        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The request carries only the member id and app type, not a trip id; the trip is whatever
        // record the server returns for this member.
        disposables.add(apiService.displayFare(generalFunctions.getMemberId(), AppConstants.APP_TYPE)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, DisplayFareResponse>() {
                    @Override
                    public DisplayFareResponse apply(String s) {
                        DisplayFareResponse displayFareResponse = new DisplayFareResponse();

                        // A null or empty body marks the response as failed, and onNext then shows
                        // the error view.
                        if (s == null || s.equals("")) {
                            displayFareResponse.setIsFailed(true);

                        } else {
                            boolean status = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, s);
                            displayFareResponse.setIsDataAvailable(status);
                            if (status) {
                                // The message key holds a nested JSON text, and every trip field
                                // below is read from that inner text rather than from the outer
                                // reply.
                                String data = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, s);
                                String tripRequestDate = GeneralFunctions.getJsonValue("tTripRequestDateOrig", data);
                                displayFareResponse.setTTripRequestDateOrig(tripRequestDate);
                                String totalFare = GeneralFunctions.getJsonValue("TotalFare", data);
                                displayFareResponse.setTotalFare(totalFare);
                                String vatfare = GeneralFunctions.getJsonValue("fDiscount", data);
                                displayFareResponse.setFDiscount(vatfare);
                                String currencySymbol = GeneralFunctions.getJsonValue("CurrencySymbol", data);
                                displayFareResponse.setCurrencySymbol(currencySymbol);
                                String eCancelled = GeneralFunctions.getJsonValue("eCancelled", data);
                                displayFareResponse.setECancelled(eCancelled);
                                String vCancelReason = GeneralFunctions.getJsonValue("vCancelReason", data);
                                displayFareResponse.setVCancelReason(vCancelReason);
                                // Stored in the response here and copied into the activity field
                                // only in onNext, on the main thread.
                                String tripId = GeneralFunctions.getJsonValue("iTripId", data);
                                displayFareResponse.setITripId(tripId);
                                String eType = GeneralFunctions.getJsonValue("eType", data);
                                displayFareResponse.setEType(eType);
                                String startAddress = GeneralFunctions.getJsonValue("tSaddress", data);
                                displayFareResponse.setTSaddress(startAddress);
                                String endAddress = GeneralFunctions.getJsonValue("tDaddress", data);
                                displayFareResponse.setTDaddress(endAddress);
                                String carType = GeneralFunctions.getJsonValue("carTypeName", data);
                                displayFareResponse.setCarTypeName(carType);
                                String vRideNo = GeneralFunctions.getJsonValue("vRideNo", data);
                                displayFareResponse.setVRideNo(vRideNo);

                                // Driver fields sit one more level down, inside their own nested
                                // JSON text.
                                String driverDetails = GeneralFunctions.getJsonValue("DriverDetails", data);
                                String vName = GeneralFunctions.getJsonValue("vName", driverDetails);
                                displayFareResponse.setDriverName(vName);
                                String iDriverIdTxt = GeneralFunctions.getJsonValue("iDriverId", driverDetails);
                                String vImage = GeneralFunctions.getJsonValue("vImage", driverDetails);
                                // The image address is built by concatenating the driver id and
                                // image file name onto a fixed media base path.
                                String imageUrl = "https://media.example/webimages/upload/Driver/" + iDriverIdTxt + "/" + vImage;
                                displayFareResponse.setDriverImageUrl(imageUrl);

                                JSONArray FareDetailsNewArr = generalFunctions.getJsonArray("HistoryFareDetailsNewArr", data);
                                displayFareResponse.setFareDetailsArrNewObj(FareDetailsNewArr);
                                // Destination mode is read only for this service type, matching
                                // the branch in onNext that may show the destination address.
                                if ("UberX".equalsIgnoreCase(eType)) {
                                    String destinationMode = GeneralFunctions.getJsonValue("APP_DESTINATION_MODE", data);
                                    displayFareResponse.setAppDestinationMode(destinationMode);
                                }


                                // Delivery stops are optional; a missing or empty array leaves
                                // both sender and receivers unset on the response.
                                JSONArray array = generalFunctions.getJsonArray("delivery_info", data);
                                if (array != null && array.length() > 0) {

                                    List<DeliveryInfoDetail> receivers = new ArrayList<>();
                                    DeliveryInfoDetail sender = null;
                                    for (int i = 0; i < array.length(); i++) {
                                        try {
                                            JSONObject obj = array.getJSONObject(i);
                                            DeliveryInfoDetail deliveryInfoDetail = null;
                                            if (obj != null) {
                                                // getInt throws when index is absent or not numeric;
                                                // the catch below then skips just that entry and the
                                                // loop goes on.
                                                int index = obj.getInt("index");
                                                // Index 0 is the sender, every other index is a
                                                // receiver; if several entries carry index 0, the
                                                // last one read becomes the sender.
                                                if (index == 0) {
                                                    sender = new DeliveryInfoDetail();
                                                    sender.setStatus(obj.has("status") ? obj.getInt("status") : 0);
                                                    sender.setIndex(index);
                                                    sender.setAddress(obj.has("address") ? obj.getString("address") : "");
                                                    sender.setName(obj.has("name") ? obj.getString("name") : "");
                                                    sender.setPhone(obj.has("phone") ? obj.getString("phone") : "");
                                                    sender.setLatitude(obj.has("latitude") ? obj.getString("latitude") : "");
                                                    sender.setLongitude(obj.has("longitude") ? obj.getString("longitude") : "");
                                                    sender.setCod(obj.has("cod") ? obj.getInt("cod") : 0);
                                                    sender.setWeight(obj.has("weight") ? obj.getString("weight") : "");
                                                    sender.setType(obj.has("type") ? obj.getString("type") : "");
                                                } else {
                                                    deliveryInfoDetail = new DeliveryInfoDetail();
                                                    deliveryInfoDetail.setStatus(obj.has("status") ? obj.getInt("status") : 0);
                                                    deliveryInfoDetail.setIndex(index);
                                                    deliveryInfoDetail.setAddress(obj.has("address") ? obj.getString("address") : "");
                                                    deliveryInfoDetail.setName(obj.has("name") ? obj.getString("name") : "");
                                                    deliveryInfoDetail.setPhone(obj.has("phone") ? obj.getString("phone") : "");
                                                    deliveryInfoDetail.setLatitude(obj.has("latitude") ? obj.getString("latitude") : "");
                                                    deliveryInfoDetail.setLongitude(obj.has("longitude") ? obj.getString("longitude") : "");
                                                    deliveryInfoDetail.setCod(obj.has("cod") ? obj.getInt("cod") : 0);
                                                    deliveryInfoDetail.setWeight(obj.has("weight") ? obj.getString("weight") : "");
                                                    deliveryInfoDetail.setType(obj.has("type") ? obj.getString("type") : "");
                                                }

                                                // Only receiver entries are collected; for the
                                                // sender entry this stays null.
                                                if (deliveryInfoDetail != null) {
                                                    receivers.add(deliveryInfoDetail);
                                                }
                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (sender != null) {
                                        displayFareResponse.setDeliveryInfoSender(sender);
                                    }
                                    if (receivers.size() > 0) {
                                        // Receivers are ordered by ascending index whatever order
                                        // the array used, so indices 3, 1, 2 are bound as 1, 2, 3.
                                        Collections.sort(receivers, new Comparator<DeliveryInfoDetail>() {
                                            @Override
                                            public int compare(DeliveryInfoDetail o1, DeliveryInfoDetail o2) {
                                                return Integer.valueOf(o1.getIndex()).compareTo(Integer.valueOf(o2.getIndex()));
                                            }
                                        });
                                        displayFareResponse.setDeliveryInfoReceivers(receivers);
                                    }
                                }


                            }
                        }


                        // Always returns a response object, so onNext decides between content and
                        // the error view from its flags.
                        return displayFareResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<DisplayFareResponse>() {
                    // Binds a successful reply into the screen; a failed or status-false reply
                    // shows the error view instead.
                    @Override
                    public void onNext(DisplayFareResponse response) {
                        hideProgress();
                        if (!response.getIsFailed()) {
                            if (response.getIsDataAvailable()) {
                                String tripRequestDate = response.getTTripRequestDateOrig();
                                String totalFare = response.getTotalFare();
                                response.getFDiscount();
                                String currencySymbol = response.getCurrencySymbol();
                                String eCancelled = response.getECancelled();
                                String vCancelReason = response.getVCancelReason();
                                String tripId = response.getITripId();
                                String eType = response.getEType();

                                // The trip id is taken from this reply, so submitRating and
                                // sendTip only have a trip to send after a successful load.
                                RatingActivity.this.tripId = tripId;

                                ((TextView) findViewById(R.id.dateTxt)).setText(generalFunctions.formatDate(tripRequestDate, PassengerUtils.dateTimePattern, PassengerUtils.displayDateTimePattern));


                                /*Bind List*/
                                if ("Deliver".equals(eType) && response.getDeliveryInfoReceivers() != null && response.getDeliveryInfoReceivers().size() > 0) {

                                    // The receiver list is bound only for delivery trips that have
                                    // at least one receiver; otherwise the list is hidden.
                                    receiversList.setLayoutManager(new LinearLayoutManager(RatingActivity.this));
                                    DeliveryReceiverAdapter deliveryReceiverAdapter = new DeliveryReceiverAdapter(RatingActivity.this, response.getDeliveryInfoReceivers());
                                    receiversList.setHasFixedSize(true);
                                    receiversList.setAdapter(deliveryReceiverAdapter);
                                } else {
                                    receiversList.setVisibility(View.GONE);
                                }


                                ((TextView) findViewById(R.id.fareTxt)).setText(generalFunctions.convertNumber(totalFare) + " " + currencySymbol);

                                // The destination area starts in whatever visibility the layout
                                // gives it and is only opened in the branch below.
                                LinearLayout destAddrArea = findViewById(R.id.towTruckdestAddrArea);


                                // Both branches show the main rating area and hide the other
                                // layout; only this service type also rounds the pickup area and
                                // fills in addresses.
                                if ("UberX".equalsIgnoreCase(eType)) {
                                    uberXRatingLayout.setVisibility(View.GONE);
                                    mainRatingArea.setVisibility(View.VISIBLE);

                                    int color = Color.parseColor("#54A626");
                                    new CreateRoundedView(color, PassengerUtils.dpToPx(getActivityContext(), 9.0F), 0, 0, findViewById(R.id.ufxPickArea));

                                    ((TextView) findViewById(R.id.sourceAddressTxt)).setText(response.getTSaddress());

                                    // The destination is shown for either of the two modes
                                    // compared here, and only while its area is still hidden, so a
                                    // repeated load does not rewrite it.
                                    if (("Strict").equalsIgnoreCase(response.getAppDestinationMode()) || ("NonStrict").equalsIgnoreCase(response.getAppDestinationMode())) {
                                        if (destAddrArea.getVisibility() == View.GONE) {
                                            destAddrArea.setVisibility(View.VISIBLE);
                                            ((TextView) findViewById(R.id.destAddressTxt)).setText(response.getTDaddress());
                                        }
                                    }

                                } else {
                                    mainRatingArea.setVisibility(View.VISIBLE);
                                    uberXRatingLayout.setVisibility(View.GONE);
                                }

                                // The exact, case-sensitive value Yes marks a cancelled trip; its
                                // reason is then shown after the cancel prefix label, otherwise
                                // the whole comment area is hidden.
                                if (("Yes").equals(eCancelled)) {
                                    // The first argument is the fallback text used when the label
                                    // key is not found.
                                    generalCommentTxt.setText(String.format("%s %s", generalFunctions.getLabel("Trip is cancelled by driver. Reason:", "LBL_PREFIX_TRIP_CANCEL_DRIVER"), vCancelReason));
                                    generalCommentTxt.setVisibility(View.VISIBLE);
                                    generalCommentArea.setVisibility(View.VISIBLE);
                                } else {
                                    generalCommentTxt.setVisibility(View.GONE);
                                    generalCommentArea.setVisibility(View.GONE);
                                }


                                ((TextView) findViewById(R.id.historyNoVTxt)).setText(String.format("#%s", response.getVRideNo()));

                                String driverName = response.getDriverName();
                                ((TextView) findViewById(R.id.driver_name)).setText(driverName);

                                // Glide loads into the driver image view, falling back to the
                                // no-picture drawable both while loading and when loading fails.
                                String driverImageUrl = response.getDriverImageUrl();
                                if (driverImageUrl != null && !driverImageUrl.isEmpty()) {
                                    Glide.with(findViewById(R.id.driver_image))
                                            .load(driverImageUrl).centerCrop()
                                            .placeholder(R.drawable.ic_no_pic_user)
                                            .error(R.drawable.ic_no_pic_user)
                                            .into((ImageView) findViewById(R.id.driver_image));
                                }

                                // The lambda captures this response, so the fare details dialog
                                // shows the rows from this load.
                                seeDetailText.setOnClickListener(view -> onFareDetailsClicked(response, view));

                                // The content is revealed only after all fields are bound, so a
                                // partly filled screen is never visible.
                                container.setVisibility(View.VISIBLE);


                            } else {
                                // A status-false reply shows the same error view as a transport
                                // failure, with retry.
                                showErrorView();
                            }
                        } else {
                            showErrorView();
                        }

                    }

                    // Hands the saved fare rows to showFareDetails each time the see-details text
                    // is tapped.
                    private void onFareDetailsClicked(DisplayFareResponse response, View view) {
                        showFareDetails(response.getFareDetailsArrNewObj());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors hide the spinner and offer retry through the
                        // error view.
                        hideProgress();
                        showErrorView();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Renders the fare rows in a dialog: each array element is an object whose first key is the
     * row label and whose value is the amount text.
     */
    private void showFareDetails(JSONArray array) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_fare_detail, null, false);
        LinearLayout fareDetailContentLayout = contentView.findViewById(R.id.fareDetailContentLayout);

        // One row per element; the last element is styled as the total.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = generalFunctions.getJsonObject(array, i);
            try {
                JSONArray names = obj.names();
                // An object with no keys stops the loop, so rows after it are not shown either.
                if (names == null) {
                    break;
                }
                // Only the first key of each object is used; any other keys in it are ignored.
                String key = names.getString(0);
                String val = obj.get(key).toString();

                LayoutInflater inflater = (LayoutInflater) getActivityContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dynamicView = inflater.inflate(R.layout.design_fare_deatil_row, fareDetailContentLayout, false);

                TextView fareNameText = dynamicView.findViewById(R.id.fare_name_text);
                fareNameText.setText(key);
                TextView fareValueText = dynamicView.findViewById(R.id.fare_value_text);
                fareValueText.setText(val);

                // For the last element a divider is added before its row, placing the line between
                // the other rows and the total, which is drawn larger, bold and in the primary
                // colour.
                if ((array.length() - 1) == i) {
                    View DividerView = inflater.inflate(R.layout.list_divider, fareDetailContentLayout, false);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) DividerView.getLayoutParams();
                    params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.spacing_12dp), 0, 0);
                    DividerView.setLayoutParams(params);
                    fareDetailContentLayout.addView(DividerView);

                    final int color = getResources().getColor(R.color.primary_color);
                    fareNameText.setTextColor(color);
                    fareValueText.setTextColor(color);
                    fareNameText.setTextSize(18f);
                    fareValueText.setTextSize(18f);
                    fareNameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    fareValueText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }


                // Each row is added after its styling, so the final row lands below its divider.
                fareDetailContentLayout.addView(dynamicView);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The fare dialog is cancelable and kept in a local, so it does not replace the tip dialog
        // field.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setView(contentView);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * After a refused tip the alert closes and the amount input opens again, so the user can enter
     * another value or skip.
     */
    private void onAlertOkClicked(GenerateAlertBox alertBox, int which) {
        alertBox.dismiss();
        showTipInputDialog();
    }

    /**
     * Validates that an amount was typed, then closes the input dialog and posts the value with
     * sendTip; an empty field leaves the dialog open with the field error shown.
     */
    private void onTipInputConfirmClicked(MaterialEditText edtInput, View view) {
        boolean isFormValid = true;

        // showFieldError runs only when the field is empty, and its return value then decides
        // whether the form counts as valid.
        isFormValid = isFormValid && (PassengerUtils.isMaterialTextFilled(edtInput) || PassengerUtils.showFieldError(edtInput, generalFunctions.getLabel("", "LBL_FEILD_REQUIRD_ERROR_TXT")));

        if (!isFormValid) {
            return;
        }

        // The keyboard is hidden before the dialog closes so it does not stay up over the
        // activity.
        PassengerUtils.hideSoftInput(this);

        dialog.dismiss();

        // The text is sent as entered, without parsing or range checks on this side; the server
        // reply decides whether it is accepted.
        String enteredAmount = PassengerUtils.getMaterialText(edtInput);
        sendTip(enteredAmount);
    }

    /**
     * Closing the amount dialog without tipping ends the rating flow.
     */
    private void onTipInputSkipClicked(View view) {
        PassengerUtils.hideSoftInput(this);

        dialog.dismiss();

        generalFunctions.finishFlow();
    }

    /**
     * Shows the tip amount dialog with a numeric field and OK and skip buttons, storing it in the
     * dialog field that both handlers dismiss.
     */
    public void showTipInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        LayoutInflater inflater = (LayoutInflater) getActivityContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.desgin_add_tip_layout, null);
        builder.setView(dialogView);


        MaterialEditText edtInput = dialogView.findViewById(R.id.edt_input);
        // The field accepts decimal and signed numbers, so values such as 12.5 can be typed.
        edtInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        TextView giveTipTxt = dialogView.findViewById(R.id.giveTipTxtArea);
        TextView skipTxt = dialogView.findViewById(R.id.skipTxtArea);
        TextView titileTxt = dialogView.findViewById(R.id.titileTxt);

        titileTxt.setText(generalFunctions.getLabel("", "LBL_TIP_AMOUNT_ENTER_TITLE"));
        giveTipTxt.setText("" + generalFunctions.getLabel("", "LBL_BTN_OK_TXT"));
        skipTxt.setText("" + generalFunctions.getLabel("", "LBL_SKIP_TXT"));

        skipTxt.setOnClickListener(v -> onTipInputSkipClicked(v));
        giveTipTxt.setOnClickListener(v -> onTipInputConfirmClicked(edtInput, v));

        // Overwrites the dialog field, which may still point at the dismissed prompt or an earlier
        // amount dialog.
        dialog = builder.create();
        dialog.setCancelable(false);

        if (generalFunctions.shouldAdjustDialog()) {
            generalFunctions.adjustDialog(dialog);
        }

        dialog.show();
    }

    /**
     * Any dismissal of the finished-trip dialog ends the flow.
     */
    private void onBookingDismissed(DialogInterface dialog) {
        generalFunctions.finishFlow();
    }

    /**
     * Shows a non-cancelable finished-trip dialog whose close button dismisses it; the dismiss
     * listener then ends the flow.
     */
    public void showTripFinishedDialog(final String message) {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this);
        materialAlertDialogBuilder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getActivityContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_booking_view, null);
        materialAlertDialogBuilder.setView(dialogView);

        TextView titleTxt = dialogView.findViewById(R.id.titleTxt);
        TextView mesasgeTxt = dialogView.findViewById(R.id.mesasgeTxt);
        ImageButton closeBtn = dialogView.findViewById(R.id.closeBtn);


        titleTxt.setText(R.string.title_finished_trip);
        mesasgeTxt.setText(message);

        // show both creates and displays the dialog, so the close button and dismiss listener are
        // attached to the instance already on screen.
        AlertDialog dialog = materialAlertDialogBuilder.show();

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Set after showing; the dialog can only be dismissed by the close button, so the listener
        // is in place before it fires.
        dialog.setOnDismissListener(this::onBookingDismissed);

    }


    /**
     * Declining the tip from the prompt ends the flow.
     */
    private void onTipSkipClicked(View view) {
        dialog.dismiss();
        generalFunctions.finishFlow();
    }

    /**
     * Accepting the prompt swaps it for the amount dialog, which takes over the dialog field.
     */
    private void onTipGiveClicked(View view) {
        dialog.dismiss();
        showTipInputDialog();
    }

    /**
     * Logs the rating, builds the comment from the selected tags that match the rating's side plus
     * the typed text, and posts it for tripId; success leads to the tip chain or the finished-trip
     * dialog, refusal to a server message.
     */
    public void submitRating() {

        // The analytics event records only the star value, as a string.
        Bundle bundle = new Bundle();
        bundle.putString("rate", rating + "");
        App.getInstance().getAnalytics().logEvent("passenger_rating", bundle);

        // Tags from the other side stay in selectedTags but are filtered out; with rating 5 and
        // one positive and one negative tag selected, the comment is the positive tag, a comma and
        // space, then the typed text.
        StringBuilder comment = new StringBuilder();
        for (String tag : selectedTags) {
            if (rating >= positiveRatingLimit) {
                if (positiveTags.contains(tag)) {
                    comment.append(tag).append(", ");
                }
            } else {
                if (negativeTags.contains(tag)) {
                    comment.append(tag).append(", ");
                }
            }
        }
        // The free text comes after all tags, so a comment with no tags is just the typed text.
        comment.append(PassengerUtils.getEditTextText(commentBox.getEditText()));

        disposables.add(apiService.submitRating(generalFunctions.getMemberId(), tripId, String.valueOf(rating), comment.toString(), AppConstants.APP_TYPE)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, SubmitRatingResponse>() {

                    @Override
                    public SubmitRatingResponse apply(String s) {
                        SubmitRatingResponse submitRatingResponse = new SubmitRatingResponse();
                        // A null or empty body marks the response as failed, and onNext shows the
                        // generic error.
                        if (s == null || s.equals("")) {
                            submitRatingResponse.setIsFailed(true);
                        } else {
                            boolean status = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, s);
                            submitRatingResponse.setIsDataAvailable(status);

                            // The tip flag is read only on success and the message only on
                            // failure, matching what onNext uses in each branch.
                            if (status) {
                                String eTip = GeneralFunctions.getJsonValue("ENABLE_TIP_MODULE", s);
                                submitRatingResponse.setEnableTipModule(eTip);
                            } else {
                                String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, s);
                                submitRatingResponse.setMessage(message);
                            }
                        }

                        return submitRatingResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SubmitRatingResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(SubmitRatingResponse response) {
                        showLoading(false, null);
                        if (!response.getIsFailed()) {
                            if (response.getIsDataAvailable()) {
                                // The event is posted before any dialog so listeners learn that
                                // this trip was rated even if the user then leaves through the tip
                                // chain.
                                EventBus.getDefault().post(new RatingSubmittedEvent(tripId));
                                // The tip chain starts only when the server returns Yes in any
                                // letter case; any other value goes straight to the finished-trip
                                // dialog.
                                if (("Yes").equalsIgnoreCase(response.getEnableTipModule())) {
                                    showTipPrompt(generalFunctions.getLabel("", "LBL_TIP_TXT"), generalFunctions.getLabel("No,Thanks", "LBL_NO_THANKS"), generalFunctions.getLabel("Give Tip", "LBL_GIVE_TIP_TXT"));
                                } else {
                                    showTripFinishedDialog(generalFunctions.getLabel("", "LBL_TRIP_FINISHED_RIDER_TXT"));
                                }

                                // The flag is written only while the shown flag is still at its
                                // default of 0, so the request is never set again once marked as
                                // shown.
                                PreferenceStore preferenceStore = PreferenceStore.instance;
                                String alreadyShownRatingDialog = preferenceStore.getString(RatingActivity.this, "alreadyShownRatingDialog", "0");
                                if ("0".equals(alreadyShownRatingDialog)) {
                                    if (rating > 4) { // only after a 5-star rating
                                        preferenceStore.putString(RatingActivity.this, "shouldShowRatingDialog", "1");
                                    }

                                }

                            } else {
                                // The server message is used as a label key for the shown text
                                // before failure handling runs.
                                generalFunctions.showMessage("", generalFunctions.getLabel("", response.getMessage()));

                                generalFunctions.handleFailure();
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
     * Enables submit and shows the chip area for any non-zero rating, stores the value, and
     * attaches the chip set that matches it.
     */
    @Override
    public void onRatingChange(int rating) {
        // A zero rating disables submit and hides the chips again, so the button cannot send an
        // unrated review.
        if (rating != 0) {
            submitButton.setEnabled(true);
            findViewById(R.id.rating_chip_layout).setVisibility(View.VISIBLE);
        } else {
            submitButton.setEnabled(false);
            findViewById(R.id.rating_chip_layout).setVisibility(View.GONE);
        }

        this.rating = rating;

        // With the limit at 4, ratings 4 and 5 show positive chips and 1 to 3 negative ones; zero
        // also takes the negative branch, though its area is hidden.
        if (rating >= positiveRatingLimit) {
            chipTitleTxt.setText("Gửi lời khen cho tài xế");
            // Clearing the group first is needed because a view can have only one parent, and
            // adding an already attached chip would throw.
            chipGroup.removeAllViews();
            for (Chip chip : positiveChips) {
                chipGroup.addView(chip);
            }
        } else {
            chipTitleTxt.setText("Gửi lời cải thiện cho tài xế");
            chipGroup.removeAllViews();

            for (Chip chip : negativeChips) {
                chipGroup.addView(chip);
            }
        }
    }

    /**
     * Handles the submit button; its rating check repeats the disabled-button rule in case the
     * button is tapped with no rating.
     */
    public class RatingButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The listener is set only on the submit button, and the id check keeps it inert if
            // attached to another view.
            if (v.getId() == R.id.btn_type2) {
                // A rating below 1 shows an error message and sends nothing; any other value goes
                // to submitRating.
                if (rating < 1) {
                    generalFunctions.showMessage(generalFunctions.getDialogTitle(RatingActivity.this), generalFunctions.getLabel("", "LBL_ERROR_RATING_DIALOG_TXT"));
                } else {
                    submitRating();
                }
            }
        }
    }
}
