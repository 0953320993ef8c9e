package com.gv.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.App;
import com.zalnevan.SignUpFragment;
import com.general.files.GeneralFunctions;
import com.general.files.GoogleSignInHelper;
import com.general.files.OtpVerifier;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.goviet.passenger.R;
import com.model.response.SMSVerificationResponse;
import com.ui.GenerateAlertBox;
import com.zalnevan.SelectCountryBottomSheetFragment;

import app.places.PlaceRepository;
import app.util.passenger.PreferenceStore;
import app.util.passenger.BrowserUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * Entry screen for phone sign-in. The number is first sent to the app server, whose reply decides
 * between a server-sent code and Firebase phone auth; both paths end in ConfirmCodeActivity or
 * OtpVerifier.
 */
public class EntryActivity extends BaseActivity
        implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener,
        SelectCountryBottomSheetFragment.CountrySelectListener {

    public GeneralFunctions generalFunctions;

    @BindView(R.id.next_button)
    MaterialButton btnSignIn;

    @BindView(R.id.text_agreement)
    MaterialTextView textAgreement;

    @BindView(R.id.inputPhoneNumber)
    TextInputLayout inputPhoneNumberLayout;

    @BindView(R.id.nextProgress)
    ProgressBar nextProgress;

    TextInputEditText phoneEditText;

    @BindView(R.id.otp_radio_group)
    RadioGroup otpRadioGroup;

    private OtpVerifier otpVerifier;
    private String verificationId;
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Set once ConfirmCodeActivity is opened from a Firebase callback, so a timeout and a later
     * failure cannot open it twice. Reset on every new Firebase attempt.
     */
    private boolean confirmActivityLaunched = false;
    /** Code of the phone number's country, as chosen in the country picker. */
    private String countryCode = "VN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, and binding must happen before setupViews, which
        // reads the bound layout to get phoneEditText.
        setContentView(R.layout.entry_activity);

        ButterKnife.bind(this);
        generalFunctions = new GeneralFunctions(this);
        setupViews();
    }

    private void setupViews() {
        //set policy agreement
        final SpannableString string = new SpannableString(String.format(getString(R.string.title_policy_agreement), getString(R.string.provider_name)));
        final ClickableSpan policyAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View view) {
                BrowserUtils.openUrl(EntryActivity.this, getString(R.string.url_web_policy));
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The link covers index 45 to the end of the formatted text. setSpan throws
        // IndexOutOfBoundsException if the localized text is shorter than 45 characters.
        string.setSpan(policyAgreementSpan, 45, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textAgreement.setText(string);
        textAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        // The saved number has its leading zero already stripped by submitPhoneNumber, so it is
        // restored in the same form.
        final String lastSaved = PreferenceStore.instance.getString(this, "lastSavedPhoneNumber", "");
        // Not bound by ButterKnife. It is taken from the bound layout, so this must run after
        // ButterKnife.bind.
        phoneEditText = (TextInputEditText)inputPhoneNumberLayout.getEditText();

        phoneEditText.setText(lastSaved);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Any edit clears a previous validation error.
                inputPhoneNumberLayout.setError(null);
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only the Next action submits. Returning true consumes it, so focus does not move
                // on.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    submitPhoneNumber();
                    return true;
                }
                return false;
            }
        });

        btnSignIn.setOnClickListener(this);

        // The number's "+84" prefix opens the country picker; the chosen country shows under the field.
        inputPhoneNumberLayout.getPrefixTextView().setOnClickListener(v -> new SelectCountryBottomSheetFragment(
                this, countryCode).show(getSupportFragmentManager(), "country"));
    }

    @Override
    public void onCountryChosen(String code) {
        inputPhoneNumberLayout.setHelperText(countryCode = code);
    }

    private void submitPhoneNumber() {
        String phone = phoneEditText.getText().toString();
        // Only the first character is removed, and only when it is a zero. For example,
        // "0912345678" becomes "912345678", and "00912" becomes "0912".
        if (phone.startsWith("0")) {
            phone = phone.replaceFirst("0", "");
        }
        // The field is rewritten with the stripped number and the cursor moved to its end, so the
        // digits the user sees are the ones that are validated.
        phoneEditText.setText(phone);
        phoneEditText.setSelection(phone.length());

        if (TextUtils.isEmpty(phoneEditText.getText())) {
            inputPhoneNumberLayout.setError(getString(R.string.message_invalid_phone_required));
        } else if (phoneEditText.getText().length() < 9) {
            inputPhoneNumberLayout.setError(getString(R.string.message_invalid_phone_number));
        } else {
            PreferenceStore.instance.putString(this, "lastSavedPhoneNumber", phone);
            PlaceRepository.getInstance(this).loadPlaces(this);

            // The zero is added back for the server request and the analytics event. "912345678"
            // is sent as "0912345678".
            final String phoneNumber = "0" + phone;

            final Bundle params = new Bundle();
            params.putString("phone", phoneNumber);
            App.getInstance().getAnalytics().logEvent("passenger_login_phone_entered", params);

            sendSms(phoneNumber);
        }
    }

    private void openConfirmCode(final String phone) {
        if (TextUtils.isEmpty(verificationId) || resendToken == null) {
            showGeneralError();
        } else {
            final Intent intent = new Intent(this, ConfirmCodeActivity.class);
            // The confirm screen reads the local "0..." form, as the SMS path hands it.
            intent.putExtra("REQUEST_PHONE_NUMBER", phone.replaceFirst("^\\+84", "0"));
            intent.putExtra("REQUEST_OTP_OPTION",
                    otpRadioGroup.getCheckedRadioButtonId() == R.id.otp_zalo ? "1" : "0");
            // Type "2" brings the result back through verifyFak in onActivityResult.
            intent.putExtra("REQUEST_VERIFICATION_TYPE", "2");
            intent.putExtra("REQUEST_FIREBASE_VERIFICATION_ID", verificationId);
            intent.putExtra("REQUEST_FIREBASE_RESENDING_TOKEN", resendToken);
            // Request code 102 is handled in onActivityResult.
            startActivityForResult(intent, 102);

            confirmActivityLaunched = true;
        }
    }

    private void sendSms(final String phone) {
        disposables.add(apiService.sendVerificationSMS(
                phone,
                "SEND_SMS",
                null,
                null,
                null,
                otpRadioGroup.getCheckedRadioButtonId() == R.id.otp_zalo ? "1" : "0"
        )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, SMSVerificationResponse>() {
                    @Override
                    public SMSVerificationResponse apply(final String response) {
                        final SMSVerificationResponse smsVerificationResponse = new SMSVerificationResponse();
                        // A null or empty body becomes a failed response, so onSuccess shows the
                        // general error instead of reading missing fields.
                        if (response != null && !response.equals("")) {
                            final String status = GeneralFunctions.getJsonValue("status", response);
                            final String useFAK = GeneralFunctions.getJsonValue("useFAK", response);
                            final String message = GeneralFunctions.getJsonValue("message", response);
                            smsVerificationResponse.setStatus(status);
                            smsVerificationResponse.setUseFAK(useFAK);
                            smsVerificationResponse.setMessage(message);
                        } else {
                            smsVerificationResponse.setIsFailed(true);
                        }

                        return smsVerificationResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SMSVerificationResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(final SMSVerificationResponse response) {
                        showLoading(false, null);
                        if (!response.getIsFailed()) {
                            // Status "1" is success. Any other status shows the server message if
                            // there is one, else the general error.
                            if ("1".equals(response.getStatus())) { // SUCCESS
                                // useFAK "0" means the server sends the code itself, so the
                                // confirm screen opens without Firebase data. "2" hands off to
                                // Firebase. Any other value hides the loader and does nothing
                                // more.
                                if ("0".equals(response.getUseFAK())) { // SMS
                                    final Intent intent = new Intent(EntryActivity.this, ConfirmCodeActivity.class);
                                    intent.putExtra("REQUEST_PHONE_NUMBER", phone);
                                    intent.putExtra("REQUEST_OTP_OPTION", otpRadioGroup.getCheckedRadioButtonId() == R.id.otp_zalo ? "1" : "0");
                                    startActivityForResult(intent, 102);
                                } else if ("2".equals(response.getUseFAK())) { // Firebase
                                    // Built from the stripped field text, so "912345678" becomes
                                    // "+84912345678".
                                    sendFirebaseOtp("+84" + phoneEditText.getText().toString());
                                }
                            } else { // FAILURE
                                if (!TextUtils.isEmpty(response.getMessage())) {
                                    showError(response.getMessage());
                                } else {
                                    showGeneralError();
                                }
                            }
                        } else {
                            showGeneralError();
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        showLoading(false, null);
                        showGeneralError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void showGeneralError() {
        showError(getString(R.string.message_general_error));
    }

    private void showError(final String message) {
        final GenerateAlertBox alertBox = new GenerateAlertBox(this);
        alertBox.setContent(getString(R.string.title_error), message);
        alertBox.setPositiveButton(getString(R.string.text_try_again));
        alertBox.show();
    }

    private void sendFirebaseOtp(final String phone) {
        // The button stays disabled and the progress bar visible until a Firebase callback other
        // than onCodeSent re-enables them.
        btnSignIn.setEnabled(false);
        nextProgress.setVisibility(View.VISIBLE);
        confirmActivityLaunched = false;
        // Cleared so openConfirmCode cannot reuse an id or token from an earlier attempt.
        verificationId = null;
        resendToken = null;

        // Firebase expects the number with the country code exactly once
        final String phoneNumber = phone.startsWith("+84") ? phone : "+84" + phone;

        FirebaseAuth.getInstance().setLanguageCode("vi");
        final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks
                = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(final PhoneAuthCredential credential) {
                nextProgress.setVisibility(View.GONE);
                btnSignIn.setEnabled(true);

                // The server is given the number in its "+84" form.
                verifyFak(phone);
            }

            @Override
            public void onVerificationFailed(final FirebaseException e) {
                nextProgress.setVisibility(View.GONE);
                btnSignIn.setEnabled(true);

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    showError(getString(R.string.message_invalid_phone_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    showGeneralError();
                } else {
                    // Errors other than invalid number and too many requests still open the
                    // confirm screen. There, openConfirmCode shows the general error if onCodeSent
                    // never supplied an id and token.
                    if (!confirmActivityLaunched) {
                        openConfirmCode(phone);
                    }
                }
            }

            @Override
            public void onCodeSent(final String verificationId, final PhoneAuthProvider.ForceResendingToken resendToken) {
                super.onCodeSent(verificationId, resendToken);

                // These fields are what openConfirmCode later requires. Until this callback runs,
                // both are null.
                EntryActivity.this.verificationId = verificationId;
                EntryActivity.this.resendToken = resendToken;

                Toast.makeText(EntryActivity.this, String.format(getString(R.string.message_send_otp_succeeded), phone), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(final String verificationId) {
                super.onCodeAutoRetrievalTimeOut(verificationId);
                nextProgress.setVisibility(View.GONE);
                btnSignIn.setEnabled(true);

                // After the 30-second auto-retrieval window, the user has to type the code, so the
                // confirm screen opens unless it is already open.
                if (!confirmActivityLaunched) {
                    openConfirmCode(phone);
                }
            }
        };

        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                30L, TimeUnit.SECONDS, this, callbacks);
    }

    private void verifyFak(final String phone) {
        disposables.add(apiService.sendVerificationSMS(
                phone,
                "VERIFY_FAK",
                "",
                null,
                null,
                otpRadioGroup.getCheckedRadioButtonId() == R.id.otp_zalo ? "1" : "0"
        )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, SMSVerificationResponse>() {
                    @Override
                    public SMSVerificationResponse apply(final String response) {
                        final SMSVerificationResponse smsVerificationResponse = new SMSVerificationResponse();
                        if (response != null && !response.equals("")) {
                            final String status = GeneralFunctions.getJsonValue("status", response);
                            final String token = GeneralFunctions.getJsonValue("token", response);
                            final String message = GeneralFunctions.getJsonValue("message", response);
                            smsVerificationResponse.setStatus(status);
                            smsVerificationResponse.setToken(token);
                            smsVerificationResponse.setMessage(message);
                        } else {
                            smsVerificationResponse.setIsFailed(true);
                        }

                        return smsVerificationResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SMSVerificationResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(final SMSVerificationResponse response) {
                        showLoading(false, null);
                        if (!response.getIsFailed()) {
                            // The token is stored whenever the body is non-empty, before the
                            // status is checked, so a failure reply also overwrites it.
                            PreferenceStore.instance.putString(EntryActivity.this, "currentUserToken", response.getToken());

                            if ("1".equals(response.getStatus())) { // SUCCESS
                                // A new verifier is made for each attempt. It shares this
                                // activity's disposables, so its requests end with the screen.
                                otpVerifier = new OtpVerifier(EntryActivity.this, disposables, apiService);
                                otpVerifier.startVerification(phone);
                            } else { // FAILURE
                                if (!TextUtils.isEmpty(response.getMessage())) {
                                    showError(response.getMessage());
                                } else {
                                    showGeneralError();
                                }
                            }
                        } else {
                            showGeneralError();
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                        showLoading(false, null);
                        showGeneralError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public void showFragment(Fragment fragment) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                new GoogleSignInHelper(this).handleResult(disposables, apiService, result);
                break;
            case 124:
                SignUpFragment.handleActivityResult(requestCode, data);
                break;
            case 102:
                if (data != null) {
                    final String phone = data.getStringExtra("REQUEST_PHONE_NUMBER");
                    if (!TextUtils.isEmpty(phone)) {
                        final String verificationType = data.getStringExtra("REQUEST_VERIFICATION_TYPE");
                        // A missing or "0" type means the server-sent code path. "2" means the
                        // Firebase path set in openConfirmCode. Other types and an empty phone are
                        // ignored.
                        if (TextUtils.isEmpty(verificationType) || "0".equals(verificationType)) {
                            otpVerifier = new OtpVerifier(EntryActivity.this, disposables, apiService);
                            otpVerifier.startVerification(phone);
                        } else if ("2".equals(verificationType)) {
                            verifyFak(phone);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // Only the sign-in button is registered with this listener.
        if (id == R.id.next_button) {
            submitPhoneNumber();
        }
    }
}
