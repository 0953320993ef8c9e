/*
 * Manages the user's payment card. onCreate takes the profile JSON from the intent, falling back
 * to the stored User_Profile. bindCardInfo then shows either the masked card number with a change
 * button, or the empty card form. submitCard checks the entered fields with Stripe's Card model
 * and asks Stripe for a token, using the profile's STRIPE_PUBLISH_KEY. On success the token goes
 * to saveCard, which sends it with a masked number to the back end. A true status replaces, stores
 * and returns the profile. A false status shows the server's message, and an empty reply or a
 * failed request shows the general error.
 */
package com.gv.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.passenger.AppConstants;

import com.general.files.GeneralFunctions;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.goviet.passenger.R;
import com.model.response.PagingResponse;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The card the rides and top-ups are paid with: shows the card on file (the profile's
 * vStripeCusId marks one) and adds or changes it. The card is checked on the phone, turned into a
 * token by the payment service, and the token goes to GenerateCustomer; the back end answers with
 * the updated profile, which is stored and handed back with RESULT_OK (callers use request 131).
 */
public class CardPaymentActivity extends BaseActivity {

    /**
     * The profile JSON that the card state is read from; it is replaced by the back end's answer
     * after a successful save.
     */
    private String userProfileJson = "";
    private TextView cardInfoText;
    private MaterialButton changeCardButton;
    private View cardForm;
    private EditText cardNumberBox;
    private EditText expMonthBox;
    private EditText expYearBox;
    private EditText cvvBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_payment);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(generalFunctions.getLabel("Thẻ thanh toán", "LBL_CARD_PAYMENT_DETAILS"));
        }

        userProfileJson = getIntent().getStringExtra("UserProfileJson");
        // An intent without the profile falls back to the copy stored under User_Profile.
        if (TextUtils.isEmpty(userProfileJson)) {
            userProfileJson = generalFunctions.retrieveValue("User_Profile");
        }

        cardInfoText = findViewById(R.id.cardInfoTxt);
        changeCardButton = findViewById(R.id.btnChangeCard);
        cardForm = findViewById(R.id.cardForm);
        cardNumberBox = findViewById(R.id.cardNumberBox);
        expMonthBox = findViewById(R.id.expMonthBox);
        expYearBox = findViewById(R.id.expYearBox);
        cvvBox = findViewById(R.id.cvvBox);
        MaterialButton saveCardButton = findViewById(R.id.btnSaveCard);

        cardNumberBox.setHint(generalFunctions.getLabel("Số thẻ", "LBL_CARD_NUMBER_HINT_TXT"));
        expMonthBox.setHint(generalFunctions.getLabel("Tháng (MM)", "LBL_EXP_MONTH_HINT_TXT"));
        expYearBox.setHint(generalFunctions.getLabel("Năm (YY)", "LBL_EXP_YEAR_HINT_TXT"));
        cvvBox.setHint(generalFunctions.getLabel("CVV", "LBL_CVV_HINT_TXT"));
        ((TextView) findViewById(R.id.secureNoteTxt)).setText(
                generalFunctions.getLabel("Thông tin thẻ được bảo mật.", "LBL_CARD_INFO_SECURE_NOTE"));
        saveCardButton.setText(generalFunctions.getLabel("Thêm thẻ", "LBL_ADD_CARD"));
        changeCardButton.setText(generalFunctions.getLabel("Đổi thẻ", "LBL_CHANGE_CARD"));

        // Changing only reveals the form; the card on file stays until a new token is saved.
        changeCardButton.setOnClickListener(v -> {
            changeCardButton.setVisibility(View.GONE);
            cardForm.setVisibility(View.VISIBLE);
        });
        saveCardButton.setOnClickListener(v -> submitCard());

        bindCardInfo();
    }

    private boolean hasCard() {
        // Only the customer id decides whether a card is on file; vCreditCard is just displayed.
        return !GeneralFunctions.getJsonValue("vStripeCusId", userProfileJson).equals("");
    }

    private void bindCardInfo() {
        if (hasCard()) {
            cardInfoText.setText(generalFunctions.getLabel("Số thẻ", "LBL_CARD_NUMBER_HEADER_TXT") + ": "
                    + GeneralFunctions.getJsonValue("vCreditCard", userProfileJson));
            changeCardButton.setVisibility(View.VISIBLE);
            cardForm.setVisibility(View.GONE);
        } else {
            cardInfoText.setText(generalFunctions.getLabel("Bạn chưa có thẻ thanh toán.", "LBL_NO_CARD_AVAIL_HEADER_NOTE"));
            changeCardButton.setVisibility(View.GONE);
            cardForm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every field is checked so that all wrong ones show their errors at once.
     */
    private void submitCard() {
        String requiredError = generalFunctions.getLabel("Vui lòng nhập thông tin.", "LBL_FEILD_REQUIRD_ERROR_TXT");
        String invalidError = generalFunctions.getLabel("Thông tin không hợp lệ.", "LBL_ADD_CORRECT_DETAIL_TXT");
        // Month and year are parsed with 0 as the default, so an empty or non-numeric box gives 0,
        // which fails the expiry check.
        Card card = new Card(cardNumberBox.getText().toString(),
                generalFunctions.parseIntValue(0, expMonthBox.getText().toString().trim()),
                generalFunctions.parseIntValue(0, expYearBox.getText().toString().trim()),
                cvvBox.getText().toString());

        // The &= below always evaluates its right side, unlike &&, so every checkField call still
        // runs after an earlier failure.
        boolean valid = checkField(cardNumberBox, card.validateNumber(), requiredError, invalidError);
        // Month and year share one expiry result, so a bad date marks both boxes.
        boolean expiryValid = card.validateExpiryDate();
        valid &= checkField(expMonthBox, expiryValid, requiredError, invalidError);
        valid &= checkField(expYearBox, expiryValid, requiredError, invalidError);
        valid &= checkField(cvvBox, card.validateCVC(), requiredError, invalidError);
        if (!valid) {
            return;
        }

        // The dialog stays up through tokenizing and saving; it is hidden in Stripe's onError, or
        // in saveCard's onNext or onError.
        showLoading(true, null);
        new Stripe(this, GeneralFunctions.getJsonValue("STRIPE_PUBLISH_KEY", userProfileJson))
                .createToken(card, new TokenCallback() {
                    @Override
                    public void onError(Exception error) {
                        showLoading(false, null);
                        generalFunctions.showMessage("", error.getMessage());
                    }

                    @Override
                    public void onSuccess(Token token) {
                        // Only the last four digits go with the token; for example, last4 4242
                        // gives XXXX XXXX XXXX 4242.
                        saveCard(token.getId(), "XXXX XXXX XXXX " + card.getLast4());
                    }
                });
    }

    private boolean checkField(EditText field, boolean valid, String requiredError, String invalidError) {
        // An empty box always shows the required error, whatever the card model says; a filled one
        // gets the invalid error or has its error cleared.
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(requiredError);
            return false;
        }
        field.setError(valid ? null : invalidError);
        return valid;
    }

    private void saveCard(String tokenId, String maskedCardNumber) {
        disposables.add(apiService.generateCustomer(generalFunctions.getMemberId(), tokenId, AppConstants.APP_TYPE, maskedCardNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseBody) {
                        // Runs on the computation scheduler: a null or empty body is marked
                        // failed, otherwise its status and message are copied.
                        PagingResponse response = new PagingResponse();
                        if (responseBody != null && !responseBody.equals("")) {
                            response.setIsDataAvailable(GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, responseBody));
                            response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseBody));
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
                        showLoading(false, null);
                        // Failure is tested first, because a failed response has no status or
                        // message set.
                        if (response.getIsFailed()) {
                            generalFunctions.showError();
                        } else if (response.getIsDataAvailable()) {
                            // The answer's message is the updated profile.
                            userProfileJson = response.getMessage();
                            generalFunctions.setValue("User_Profile", userProfileJson);
                            Intent data = new Intent();
                            data.putExtra("UserProfileJson", userProfileJson);
                            // Callers get the new profile under UserProfileJson; leaving by the up
                            // button sets no result, so callers get RESULT_CANCELED.
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            // The refusal message is used as a label key with an empty fallback.
                            generalFunctions.showMessage("", generalFunctions.getLabel("", response.getMessage()));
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
