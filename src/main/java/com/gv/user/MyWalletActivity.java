/*
 * Lets a passenger see their wallet balances and top up the wallet, either through the MoMo
 * partner SDK or through a payment page from the backend. onCreate binds the views, fills the
 * labels from user profile JSON passed in the intent, then starts two RxJava calls: one loads the
 * main and promo balances, the other loads MoMo merchant settings into fields. Each call parses
 * the response on the computation scheduler and updates the UI on the main thread, and each is
 * added to the inherited disposables. The MoMo flow reads those settings when the user taps MoMo,
 * and its token comes back through onActivityResult, which forwards it to the backend.
 */
package com.gv.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;

import com.general.files.ActivityNavigator;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.model.response.CheckTransactionsResponse;
import com.model.response.GetNLResponse;
import com.model.response.PagingResponse;
import com.ui.ErrorView;
import com.ui.GenerateAlertBox;
import com.ui.MaterialRippleLayout;
import com.ui.editBox.MaterialEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import api.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import vn.momo.momo_partner.AppMoMoLib;

/**
 * Screen for the wallet balance and top-ups; apiService, disposables and showLoading come from
 * BaseActivity.
 */
public class MyWalletActivity extends BaseActivity {

    TextView titleText;
    ImageView backImageView;
    ProgressBar loadingProgress;
    TextView viewTransactionsText;
    private  TextView addMoneyButton1;
    private  TextView addMoneyButton2;
    private  TextView addMoneyButton3;
    private TextView withdrawText;
    private TextView addMoneyText;
    private Button momoButton;
    private TextView addMoneyTagText;
    private TextView policyText;
    private TextView termsText;
    /**
     * Hidden while the first balance load or the error view is showing, and shown again once the
     * load ends.
     */
    private ScrollView contentScroll;
    private Button historyButton;
    /**
     * Single amount input shared by the ATM and MoMo flows; the preset buttons also write into it.
     */
    private MaterialEditText amountBox;
    ErrorView errorView;
    RelativeLayout momoArea;
    RelativeLayout atmArea;
    /**
     * Both error texts start empty and are filled by bindLabels, so validation must not run before
     * onCreate has called it.
     */
    String requiredFieldError = "";
    String invalidDetailError = "";

    public GeneralFunctions utils;

    /**
     * Raw profile JSON from the launching intent; the payment mode and the three preset amounts
     * are read from it.
     */
    String userProfileJson = "";

    /**
     * Set back to false when each balance load finishes.
     */
    boolean transactionLoading = false;
    /**
     * Page argument sent with every balance request.
     */
    String currentPage = "1";

    /**
     * Set by loadMomoInfo: 1 selects the SDK DEVELOPMENT environment and 2 selects PRODUCTION; any
     * other value sets neither.
     */
    int environment = 1;
    /**
     * Amount sent to MoMo and later to the backend with the token; it keeps this default until
     * startMomoPayment copies a non-blank box value into it.
     */
    private String amount = "10000";
    private String fee = "0";
    private String merchantName = "MOMO";
    private String merchantCode = "MOMO";
    private String merchantNameLabel = "SampleRide";
    private String description = "Nạp tiền vào ví";
    /**
     * Replaced in onCreate by a backend URL, then by the server's MOMO_WEB_SDK_DEV value if that
     * value is non-empty.
     */
    private String submitUrl = "";
    /**
     * Lowest top-up startMomoPayment accepts; the server's minAmount value overwrites it.
     */
    private int minAmount = 10000;
    /**
     * Only the string "1" turns the MoMo flow on, so MoMo stays off until loadMomoInfo succeeds
     * and returns that value.
     */
    private String momoEnabled = "0";

    /**
     * Asks the backend for a payment URL for the typed amount. On success it clears the box, shows
     * the new balance and opens PaymentActivity with the URL. One message key gets a dialog
     * offering to add a card, and any other failure message is shown as a label.
     */
    private void requestPaymentUrl() {
        disposables.add(apiService.getURLNL(utils.getMemberId(),PassengerUtils.getMaterialText(amountBox), AppConstants.APP_TYPE)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, GetNLResponse>() {
                    @Override
                    public GetNLResponse apply(String responseBody) {
                        // Each flag stays at its default unless set below, so onNext can branch on
                        // isFailed first and then on isDataAvailable.
                        GetNLResponse response = new GetNLResponse();
                        // A null or empty body counts as a transport failure, not a server
                        // refusal, and leads to the generic error.
                        if (responseBody != null && !responseBody.equals("")) {
                            boolean success = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, responseBody);
                            response.setIsDataAvailable(success);
                            if (success) {
                                response.setMemberBalance(GeneralFunctions.getJsonValue("MemberBalance", responseBody));
                                response.setUrl(GeneralFunctions.getJsonValue("url", responseBody));

                            } else {
                                // On a refusal the message is kept as a label key; onNext passes
                                // it through getLabel or compares it to a known key.
                                String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseBody);
                                response.setMessage(message);
                            }
                        } else {
                            response.setIsFailed(true);
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<GetNLResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The spinner is shown when the subscription starts, and both onNext and
                        // onError hide it again.
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(GetNLResponse response) {
                        showLoading(false, null);
                        if (!response.getIsFailed()) {
                            if (response.getIsDataAvailable()) {
                                // The box is cleared only on success, so after a refusal the user
                                // can retry with the same amount.
                                amountBox.setText("");
                                ((TextView)findViewById(R.id.walletamountTxt)).setText(utils.convertNumber(response.getMemberBalance()));
                                Bundle bnb = new Bundle();
                                bnb.putString("url",response.getUrl());
                                new ActivityNavigator(getActivityContext()).startActivity(PaymentActivity.class,bnb);
                            } else if("LBL_NO_CARD_AVAIL_NOTE".equalsIgnoreCase(response.getMessage())){
                                final GenerateAlertBox alertBox = new GenerateAlertBox(getActivityContext());
                                alertBox.setContent("", utils.getLabel("", response.getMessage()));
                                alertBox.setPositiveButton(utils.getLabel("", "LBL_ADD_CARD"));
                                alertBox.setNegativeButton(utils.getLabel("", "LBL_CANCEL_TXT"));
                                alertBox.setButtonClickListener(new GenerateAlertBox.HandleAlertBtnClick() {
                                    @Override
                                    public void onAlertButtonClick(int btn_id) {
                                        // Button id 1 opens CardPaymentActivity for a result; any
                                        // other id only closes the dialog.
                                        if (btn_id == 1) {
                                            alertBox.dismiss();
                                            Bundle bnb = new Bundle();
                                            new ActivityNavigator(getActivityContext()).startActivityForResult(CardPaymentActivity.class, bnb, 131);

                                        } else {
                                            alertBox.dismiss();
                                        }
                                    }
                                });
                                alertBox.show();
                            } else {
                                utils.showMessage("", utils.getLabel("", response.getMessage()));
                            }
                        } else {
                            utils.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false, null);
                        // Stream errors get the same generic error as an empty body.
                        utils.showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Loads the MoMo merchant settings into fields that startMomoPayment reads later. The fields
     * are written on the computation thread, so a tap made before this finishes still uses the
     * defaults, and momoEnabled stays "0".
     */
    private void loadMomoInfo(){
        disposables.add(apiService.getInfoMomo()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String responseBody) {
                        if (responseBody != null && !responseBody.equals("")) {
                            // Fields are assigned one after another. If a parse below throws, the
                            // fields already assigned keep their new values and the rest keep
                            // their old ones.
                            merchantName = GeneralFunctions.getJsonValue("merchantName", responseBody);
                            merchantCode = GeneralFunctions.getJsonValue("merchantCode", responseBody);
                            merchantNameLabel = GeneralFunctions.getJsonValue("merchantNameLabel", responseBody);
                            description = GeneralFunctions.getJsonValue("description", responseBody);
                            if (!GeneralFunctions.getJsonValue("MOMO_WEB_SDK_DEV", responseBody).isEmpty()) submitUrl = GeneralFunctions.getJsonValue("MOMO_WEB_SDK_DEV", responseBody);
                            fee = GeneralFunctions.getJsonValue("fee", responseBody);
                            // If minAmount or environment is not an integer, parseInt throws, the
                            // map fails and onError shows the general error message.
                            minAmount = Integer.parseInt(GeneralFunctions.getJsonValue("minAmount", responseBody));
                            environment = Integer.parseInt(GeneralFunctions.getJsonValue("environment", responseBody));
                            momoEnabled = GeneralFunctions.getJsonValue("momo", responseBody);
                        }
                        // The result value is ignored; onNext only hides the spinner.
                        return Boolean.TRUE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(Boolean response) {
                        showLoading(false, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false, null);
                        utils.showMessage("", getString(R.string.message_general_error));
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
    /**
     * Starts the MoMo SDK token request with the loaded merchant settings. The SDK's result
     * arrives in onActivityResult under REQUEST_CODE_MOMO.
     */
    private void startMomoPayment(){
        // A blank box leaves this.amount unchanged, so the value from the last call or the default
        // "10000" is used.
        if(amountBox.getText().toString() != null && amountBox.getText().toString().trim().length() != 0){
            this.amount = amountBox.getText().toString().trim();
        }

        // The string amount is parsed as a double and compared with minAmount. For example,
        // "50000" against 10000 proceeds, while "5000" shows the minimum-amount message.
        if(utils.parseDouble(0.0, this.amount) >= this.minAmount){
            if(this.environment == 1){
                AppMoMoLib.getInstance().setEnverionment(AppMoMoLib.ENVIRONMENT.DEVELOPMENT);
            }else if(this.environment == 2){
                AppMoMoLib.getInstance().setEnverionment(AppMoMoLib.ENVIRONMENT.PRODUCTION);
            }
            AppMoMoLib.getInstance().setAction(AppMoMoLib.ACTION.PAYMENT);
            AppMoMoLib.getInstance().setActionType(AppMoMoLib.ACTION_TYPE.GET_TOKEN);
            Map<String, String> params = new HashMap<>();

            params.put("merchantname", this.merchantName);
            params.put("merchantcode", this.merchantCode);
            params.put("amount",this.amount);
            params.put("description", this.description);
            params.put("fee", this.fee);
            params.put("merchantnamelabel", this.merchantNameLabel);
            // The request id is the merchant code, a dash and a random UUID, so each tap sends a
            // new id, for example "MOMO-" followed by the UUID.
            params.put("requestId", this.merchantCode + "-" + UUID.randomUUID().toString());
            params.put("language", "vi");
            params.put("submitURLWeb", this.submitUrl);
            params.put("extra", "");
            AppMoMoLib.getInstance().requestMoMoCallBack(this, params);
        }else{
            utils.showMessage("", "Bạn phải nhập số tiền nạp ít nhất là "+ this.minAmount + " đ");
        }
    }

    /**
     * Called by the MoMo button and the MoMo area. It validates the amount before checking the
     * momoEnabled flag.
     */
    public void onMomoRechargeClick() {
        PassengerUtils.hideSoftInput(this);
        Double amount = 0.0;
        // The amount is parsed only when the box has text, so an empty box stays at 0.0 and fails
        // the check below.
        if (PassengerUtils.isMaterialTextFilled(amountBox)) {
            amount = utils.parseDouble(0.0, PassengerUtils.getMaterialText(amountBox));
        }

        // An empty box gets the required-field message and a filled but non-positive value gets
        // the invalid-detail message; either way the method returns only when showFieldError
        // returns false.
        if (!(PassengerUtils.isMaterialTextFilled(amountBox) && amount > 0)) {
            if (PassengerUtils.isMaterialTextFilled(amountBox) == false) {
                if (!PassengerUtils.showFieldError(amountBox, requiredFieldError)) {
                    return;
                }
            } else {
                if (!PassengerUtils.showFieldError(amountBox, invalidDetailError)) {
                    return;
                }
            }
        }
        // A disabled flag shows a fixed notice instead of starting the SDK, even when the amount
        // is valid.
        if(momoEnabled.equals("1")){
            startMomoPayment();
        }else{
            utils.showMessage("", "Tính năng nạp tiền qua ví momo sẽ ra mắt vào thời gian tới.");
        }
    }

    /**
     * ATM path: same validation as the MoMo path, then a request to the backend for a payment page
     * URL.
     */
    public void onAtmRechargeClick() {
        PassengerUtils.hideSoftInput(this);
        Double amount = 0.0;
        if (PassengerUtils.isMaterialTextFilled(amountBox)) {
            amount = utils.parseDouble(0.0, PassengerUtils.getMaterialText(amountBox));
        }

        if (!(PassengerUtils.isMaterialTextFilled(amountBox) && amount > 0)) {
            if (PassengerUtils.isMaterialTextFilled(amountBox) == false) {
                if (!PassengerUtils.showFieldError(amountBox, requiredFieldError)) {
                    return;
                }
            } else {
                if (!PassengerUtils.showFieldError(amountBox, invalidDetailError)) {
                    return;
                }
            }
        }
        requestPaymentUrl();
    }

    /**
     * Only hides the spinner; the caller decides whether to show the content or the error view.
     */
    public void hideLoading() {
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the content with a no-internet error view. Its retry button calls
     * loadWalletBalances(false), which hides the error view again before it reloads.
     */
    public void showErrorView() {
        hideLoading();

        utils.setErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");

        // Visibility is changed only when the error view is not already showing; the retry
        // listener is still set each time.
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
        }
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                loadWalletBalances(false);
            }
        });
    }

    /**
     * Handles the MoMo SDK result: status 0 with a token sends it to the backend, and every other
     * case shows a message. Results for other request codes, such as the card screen, only reach
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result for the MoMo request code goes to the final
        // else-if branch.
        if (requestCode == AppMoMoLib.getInstance().REQUEST_CODE_MOMO && resultCode == -1) {
            if (data != null) {
                if (data.getIntExtra("status", -1) == 0)
                {
                    // An empty or missing token is reported with the SDK's own message.
                    if( data.getStringExtra("data")!= null &&  !data.getStringExtra("data").equals("")){
                        // Send the MoMo token to the backend
                        disposables.add(apiService.sendRequestToMomo(data.getStringExtra("phonenumber"), data.getStringExtra("data"), utils.getMemberId(), AppConstants.APP_TYPE, amount)
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.computation())
                                .map(new Function<String, PagingResponse>() {
                                    @Override
                                    public PagingResponse apply(String responseBody) {
                                        PagingResponse response = new PagingResponse();
                                        // Only the message is read from the body; an empty body
                                        // sets isFailed, and then nothing is shown.
                                        if (responseBody != null && !responseBody.equals("")) {
                                            String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseBody);
                                            response.setMessage(message);
                                        } else {
                                            response.setIsFailed(true);
                                        }
                                        return response;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableObserver<PagingResponse>() {
                                    @Override
                                    public void onNext(PagingResponse response) {
                                        // The server's message is shown as it is, without going
                                        // through getLabel.
                                        if(!response.getIsFailed()){
                                            utils.showMessage("", response.getMessage());
                                        }
                                    }

                                    // Stream errors on this call show nothing to the user.
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                }));



                    }else{
                        utils.showMessage("", "message: Get token " + data.getStringExtra("message"));
                    }
                }
                else if (data.getIntExtra("status", -1) == 1)
                {
                    // A fixed default is used when the SDK gives no message with a failure status.
                    String message = "Thất bại";
                    if (data.getStringExtra("message") != null) {
                        message = data.getStringExtra("message");
                    }
                    utils.showMessage("", "message: " + message);
                } else if (data.getIntExtra("status", -1) == 2) {
                    utils.showMessage("", "message: Không nhận được thông tin");
                } else {
                    utils.showMessage("", "message: Không nhận được thông tin");
                }
            } else {
                utils.showMessage("", "message: Không nhận được thông tin");
            }
        } else if (requestCode == AppMoMoLib.getInstance().REQUEST_CODE_MOMO) {
            utils.showMessage("", "message: Không nhận được thông tin");
        }
    }

    /**
     * Wires the screen, then starts the balance and MoMo settings loads one after the other. Both
     * calls depend on utils, submitUrl and userProfileJson being set first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity);

        titleText = findViewById(R.id.titleTxt);
        backImageView = findViewById(R.id.backImgView);
        loadingProgress = findViewById(R.id.loading_wallet_history);
        viewTransactionsText = findViewById(R.id.viewTransactionsTxt);
        addMoneyButton1 = findViewById(R.id.addMoneybtn1);
        addMoneyButton2 = findViewById(R.id.addMoneybtn2);
        addMoneyButton3 = findViewById(R.id.addMoneybtn3);
        withdrawText = findViewById(R.id.withDrawMoneyTxt);
        addMoneyText = findViewById(R.id.addMoneyTxt);
        addMoneyTagText = findViewById(R.id.addMoneyTagTxt);
        errorView = findViewById(R.id.errorView);
        amountBox = findViewById(R.id.rechargeBox);
        termsText = findViewById(R.id.termsTxt);
        policyText = findViewById(R.id.policyTxt);
        contentScroll = findViewById(R.id.scrollView);

        // The MoMo and history buttons are the inner children of ripple layouts, so they are
        // looked up through getChildView.
        momoButton = (Button)(( MaterialRippleLayout) findViewById(R.id.btn_type2)).getChildView();
        historyButton = (Button)(( MaterialRippleLayout) findViewById(R.id.btn_type1)).getChildView();
        atmArea = findViewById(R.id.btn_atm);
        momoArea = findViewById(R.id.MomoArea);

        utils = new GeneralFunctions(getActivityContext());
        // Sets the default web submit URL before loadMomoInfo runs, which replaces it only if the
        // server sends a non-empty one.
        submitUrl = ApiClient.backEndUrl(this, getString(R.string.momo_submit_path));

        // Must be read before bindLabels, which parses the preset amounts from this JSON.
        userProfileJson = getIntent().getStringExtra("UserProfileJson");

        // Every clickable view gets its own WalletClickListener, and each one sends the click
        // through the same id checks.
        backImageView.setOnClickListener(new WalletClickListener());
        viewTransactionsText.setOnClickListener(new WalletClickListener());
        addMoneyButton1.setOnClickListener(new WalletClickListener());
        addMoneyButton2.setOnClickListener(new WalletClickListener());
        addMoneyButton3.setOnClickListener(new WalletClickListener());

        // Generated ids give these inner buttons ids that the listener can compare at runtime,
        // since R.id case labels do not exist for them.
        momoButton.setId(PassengerUtils.newViewId());
        momoButton.setOnClickListener(new WalletClickListener());

        atmArea.setId(PassengerUtils.newViewId());
        atmArea.setOnClickListener(new WalletClickListener());

        historyButton.setId(PassengerUtils.newViewId());
        historyButton.setOnClickListener(new WalletClickListener());

        termsText.setOnClickListener(new WalletClickListener());
        momoArea.setOnClickListener(new WalletClickListener());
        // Lets links in the withdraw text be clicked, although the text is hidden below.
        withdrawText.setMovementMethod(LinkMovementMethod.getInstance());

        bindLabels();


        withdrawText.setVisibility(View.GONE);

        // The top-up area is made visible unless the profile's payment mode is "Cash", in any
        // letter case.
        if (!GeneralFunctions.getJsonValue("APP_PAYMENT_MODE", userProfileJson).equalsIgnoreCase("Cash")) {
            findViewById(R.id.addMoneyToWalletArea).setVisibility(View.VISIBLE);
        }
        loadWalletBalances(false);
        loadMomoInfo();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads the main and promo balances. With isloadmore false it shows the full-screen spinner
     * and, on failure, the error view; with true it updates quietly.
     */
    public void loadWalletBalances(final boolean isloadmore) {
        // Clears an error view left from an earlier failure so that a retry starts from the
        // content layout.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);

        }
        // The spinner replaces the content only on a first load and only if it is not already
        // visible.
        if (loadingProgress.getVisibility() != View.VISIBLE && !isloadmore) {
            loadingProgress.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
        }
        disposables.add(apiService
                .getTransactionHistory(utils.getMemberId(), AppConstants.APP_TYPE, null, currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, CheckTransactionsResponse>() {
                    @Override
                    public CheckTransactionsResponse apply(String responseBody) {
                        CheckTransactionsResponse response = new CheckTransactionsResponse();
                        // An empty body sets isFailed; otherwise both balances are taken as
                        // strings and formatted later by convertNumber.
                        if (responseBody != null && !responseBody.equals("")) {
                            String availableWalletBalance = GeneralFunctions.getJsonValue("user_available_main_wallet", responseBody);
                            String availablePromoBalance = GeneralFunctions.getJsonValue("user_available_fPromotion_wallet", responseBody);
                            response.setLblBalance(availableWalletBalance);
                            response.setPromoWallet(availablePromoBalance);
                        } else {
                            response.setIsFailed(true);
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CheckTransactionsResponse>() {

                    @Override
                    public void onNext(CheckTransactionsResponse response) {
                        hideLoading();

                        // Content is shown again on both success and failure, before the error
                        // view may cover it.
                        contentScroll.setVisibility(View.VISIBLE);
                        if (!response.getIsFailed()) {
                            TextView amount = findViewById(R.id.walletamountTxt);
                            TextView promoAmount = findViewById(R.id.walletpromoamountTxt);
                            amount.setText(utils.convertNumber(response.getLblBalance()));
                            promoAmount.setText(utils.convertNumber(response.getPromoWallet()));
                        } else {
                            // Load-more failures keep the current content and show no error view.
                            if (isloadmore == false) {
                                showErrorView();
                            }
                        }
                        transactionLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        contentScroll.setVisibility(View.VISIBLE);
                        if (isloadmore == false) {
                            showErrorView();
                        }
                        transactionLoading = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Sends clicks on every wired view. The generated-id views are matched by the if chain,
     * because their ids are only known at runtime; the layout-id views are matched by the switch,
     * which runs after the chain for every click.
     */
    public class WalletClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // momoArea keeps its layout id, but it is compared the same way as the buttons that
            // have generated ids.
            if (view.getId() == momoButton.getId()) {
                onMomoRechargeClick();
            }else if (view.getId() == momoArea.getId()) {
                onMomoRechargeClick();
            }else if (view.getId() == atmArea.getId()) {
                onAtmRechargeClick();
            }else if (view.getId() == historyButton.getId()) {
                Intent intent = new Intent(MyWalletActivity.this, MyWalletHistoryActivity.class);
                startActivity(intent);
            }
            switch (view.getId()) {
                case R.id.backImgView:
                    // Calls the superclass back handling directly, skipping any override in this
                    // class.
                    MyWalletActivity.super.onBackPressed();
                    break;
                case R.id.viewTransactionsTxt:
                    Intent intent = new Intent(MyWalletActivity.this, MyWalletHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.termsTxt:
                    Bundle bn = new Bundle();
                    // Opens the static page with id "4" for the terms link.
                    bn.putString("staticpage", "4");
                    new ActivityNavigator(getActivityContext()).startActivity(StaticPageActivity.class, bn);
                    break;
                case R.id.addMoneybtn1:

                    // The preset buttons put the full amount from the profile into the box, while
                    // their labels show it in thousands.
                    amountBox.setText(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_1",  userProfileJson));
                    break;
                case R.id.addMoneybtn2:
                    amountBox.setText(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_2",  userProfileJson));
                    break;
                case R.id.addMoneybtn3:
                    amountBox.setText(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_3",  userProfileJson));
                    break;
            }
        }
    }

    /**
     * Sets fixed and label-lookup texts, loads the two validation messages and writes the preset
     * button captions. It runs before any validation that needs those messages.
     */
    public void bindLabels() {
        titleText.setText("Tài khoản thanh toán");
        viewTransactionsText.setText(utils.getLabel("", "LBL_VIEW_TRANS_HISTORY"));
        historyButton.setText(utils.getLabel("", "LBL_VIEW_TRANS_HISTORY"));
        amountBox.setHintAndLabel(utils.getLabel("", "LBL_RECHARGE_AMOUNT_TXT"), utils.getLabel("", "LBL_RECHARGE_AMOUNT_TXT"));
        // The box accepts digits, a decimal point and a sign, so negative values can be typed; the
        // click handlers reject values that are not positive.
        amountBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        amountBox.getLabelFocusAnimator().start();
        withdrawText.setText(utils.getLabel("", "LBL_WITHDRAW_MONEY_TXT"));
        addMoneyText.setText(utils.getLabel("", "LBL_ADD_MONEY_TXT"));
        momoButton.setText("MoMo");
        addMoneyTagText.setText(utils.getLabel("", "LBL_ADD_MONEY_TXT1"));
        policyText.setText(utils.getLabel("", "LBL_PRIVACY_POLICY"));
        termsText.setText(utils.getLabel("", "LBL_PRIVACY_POLICY1"));
        requiredFieldError = utils.getLabel("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        invalidDetailError = utils.getLabel("", "LBL_ADD_CORRECT_DETAIL_TXT");

        // Integer division drops the remainder for the caption, so 50000 shows as "50k" and 15500
        // shows as "15k", while the box still receives the full value.
        int amount1 = Integer.parseInt(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_1", userProfileJson))/1000;
        int amount2 = Integer.parseInt(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_2", userProfileJson))/1000;
        int amount3 = Integer.parseInt(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_3", userProfileJson))/1000;

        addMoneyButton1.setText(amount1 + "k");
        addMoneyButton2.setText(amount2 + "k");
        addMoneyButton3.setText(amount3 + "k");

    }

    /**
     * Gives the activity as a context from inside anonymous observers and listeners, where this
     * would point to the inner object.
     */
    public Context getActivityContext() {
        return MyWalletActivity.this;
    }

}
