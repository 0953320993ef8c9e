/*
 * Shows a screen where the user types a one-time code sent to a phone number. It checks the code
 * either through the app's SMS verification API or through Firebase phone sign-in, and on success
 * returns the phone number and verification type to the caller with RESULT_OK. onCreate reads the
 * number, channel and any Firebase id and token from the intent, sets up the code view and starts
 * a resend countdown. Next calls verifyOtp, and the resend button opens a channel dialog that
 * calls resendOtp. Both paths share verificationType, otpOption, verificationId and
 * resendingToken, and end in returnVerifiedResult or an error dialog.
 */
package com.gv.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.App;
import com.general.files.GeneralFunctions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken;
import com.goviet.passenger.R;
import com.model.response.SMSVerificationResponse;
import com.mukesh.OtpView;
import com.mukesh.OnOtpCompletionListener;
import com.ui.GenerateAlertBox;

import java.util.concurrent.TimeUnit;

import app.util.passenger.PreferenceStore;

import io.reactivex.functions.Function;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.observers.DisposableObserver;

import io.reactivex.schedulers.Schedulers;

public class ConfirmCodeActivity extends BaseActivity {
    /**
     * verificationType is compared with these as strings ("0" or "2"); any other value makes both
     * verifyOtp and resendOtp do nothing and leaves the code view at its default size.
     */
    private static final int VERIFY_OTP_TYPE_SMS = 0;
    private static final int VERIFY_OTP_TYPE_FIREBASE = 2;

    private String phoneNumber;
    /**
     * Delivery channel sent to the API as its last argument, with null sent as "0"; the resend
     * dialog's Send button replaces it.
     */
    private String otpOption;
    /**
     * Stays "0" (SMS) unless the intent carries a non-empty type.
     */
    private String verificationType = "0";
    /**
     * Firebase only: the id builds the credential in verifyOtp and the token lets resendOtp force
     * a new code; both start from the intent and are replaced on each onCodeSent.
     */
    private String verificationId;
    private ForceResendingToken resendingToken;
    /**
     * Holds the index picked in the resend dialog as a string ("0" for SMS, "1" for the second
     * choice). It is reset to the shown selection each time the dialog opens.
     */
    private String selectedResendOption = String.valueOf(VERIFY_OTP_TYPE_SMS);
    /**
     * Created once in onCreate; every later start reruns the same 31-second countdown.
     */
    private CountDownTimer resendTimer;

    @BindView(R.id.toolbar)
    MaterialToolbar toolbar;
    @BindView(R.id.enter_otp_text)
    TextView textPhoneNumber;
    @BindView(R.id.resend_otp_button)
    MaterialButton buttonResendOtp;
    @BindView(R.id.next_button)
    MaterialButton nextButton;
    @BindView(R.id.otpView)
    OtpView otpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_code);
        ButterKnife.bind(this);

        // phoneNumber must be present, since replaceFirst below is called on it without a null
        // check.
        phoneNumber = getIntent().getStringExtra("REQUEST_PHONE_NUMBER");
        otpOption = getIntent().getStringExtra("REQUEST_OTP_OPTION");

        // replaceFirst swaps the first '0' for "+84", so "0901234567" becomes "+84901234567"
        // before it is formatted as a VN number.
        SpannableString otpText = new SpannableString(String.format(
                getString(R.string.input_otp_send_to_phone), PhoneNumberUtils.formatNumber(phoneNumber.replaceFirst("0", "+84"), "VN")
        ));
        // Bold runs from character 24 to the end, so the formatted template must keep exactly 24
        // characters before the number for only the number to be bold.
        otpText.setSpan(new StyleSpan(Typeface.BOLD), 24, otpText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textPhoneNumber.setText(otpText);
        // The isEmpty checks keep the defaults when these extras are missing or empty.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("REQUEST_VERIFICATION_TYPE"))) {
            verificationType = getIntent().getStringExtra("REQUEST_VERIFICATION_TYPE");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("REQUEST_FIREBASE_VERIFICATION_ID"))) {
            verificationId = getIntent().getStringExtra("REQUEST_FIREBASE_VERIFICATION_ID");
        }
        // The cast requires this extra to be a ForceResendingToken.
        if (getIntent().getSerializableExtra("REQUEST_FIREBASE_RESENDING_TOKEN") != null) {
            resendingToken = (ForceResendingToken) getIntent().getSerializableExtra("REQUEST_FIREBASE_RESENDING_TOKEN");
        }

        // Focuses the code view and asks for the keyboard through the insets controller; on API 23
        // and above it is also forced open through InputMethodManager.
        otpView.requestFocus();
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), otpView);
        if (insetsController != null) {
            insetsController.show(WindowInsetsCompat.Type.ime());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        // SMS codes use 4 boxes; Firebase keeps the view's default count but sets 40dp boxes with
        // 8dp gaps. The item count set here is what onTextChanged compares against.
        if (String.valueOf(VERIFY_OTP_TYPE_SMS).equals(verificationType)) {
            otpView.setItemCount(4);
        } else if (String.valueOf(VERIFY_OTP_TYPE_FIREBASE).equals(verificationType)) {
            otpView.setItemWidth(getResources().getDimensionPixelSize(R.dimen.spacing_40dp));
            otpView.setItemSpacing(getResources().getDimensionPixelSize(R.dimen.spacing_8dp));
        }
        // Enables Next once every box is filled.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                nextButton.setEnabled(true);
            }
        });
        otpView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters this single edit inserted, not the total
                // length, so pasting 4 characters into a 4-box view enables Next while typing or
                // deleting one character disables it.
                nextButton.setEnabled(count == otpView.getItemCount());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOtp(otpView.getText().toString());
            }
        });
        // Next waits for a code, and resend waits for the first countdown to finish.
        nextButton.setEnabled(false);
        buttonResendOtp.setEnabled(false);
        buttonResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preselects the current channel: "0" when otpOption is SMS, otherwise "1".
                selectedResendOption = String.valueOf(VERIFY_OTP_TYPE_SMS).equals(otpOption) ? "0" : "1";
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ConfirmCodeActivity.this);
                builder.setTitle(R.string.title_resend_otp);
                // Only Send copies the choice into otpOption before resendOtp runs; Cancel leaves
                // otpOption as it was.
                builder.setPositiveButton(R.string.text_send, (dialog, id) -> {
                    dialog.dismiss();
                    otpOption = selectedResendOption;
                    resendOtp();
                });
                builder.setNegativeButton(R.string.text_cancel, (dialog, id) -> {
                    dialog.dismiss();
                });
                // The picked item's index becomes the option string, so the first item stores "0"
                // and the second "1".
                builder.setSingleChoiceItems(new String[]{getString(R.string.receive_otp_sms), getString(R.string.receive_otp_zalo)},
                        String.valueOf(VERIFY_OTP_TYPE_SMS).equals(otpOption) ? 0 : 1, (dialog, which) -> selectedResendOption = String.valueOf(which));
                builder.show();
            }
        });

        // Counts 31 seconds in 1-second ticks; a tick with 30999 ms left shows 30 through integer
        // division, and onFinish re-enables resend.
        resendTimer = new CountDownTimer(31000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks can still arrive while the activity is closing, so view updates are
                // skipped then.
                if (!isFinishing() && !isDestroyed()) {
                    buttonResendOtp.setText(String.format(getString(R.string.title_resend_otp_countdown), String.valueOf(millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                if (!isFinishing() && !isDestroyed()) {
                    buttonResendOtp.setEnabled(true);
                    buttonResendOtp.setText(R.string.title_resend_otp);
                }
            }
        };
        resendTimer.start();

        // The up arrow shown here is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without setResult, so the caller gets the default canceled result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides and disables resend before the request. A successful SMS resend, or any Firebase send
     * result, shows it again and restarts the countdown.
     */
    private void resendOtp() {
        buttonResendOtp.setEnabled(false);
        buttonResendOtp.setVisibility(View.INVISIBLE);

        if (String.valueOf(VERIFY_OTP_TYPE_SMS).equals(verificationType)) {
            // Asks the API to send a new code ("SEND_SMS") on the chosen channel. The request runs
            // on the io scheduler, parsing runs on computation and results arrive on the main
            // thread; the subscription is kept in disposables.
            disposables.add(this.apiService.sendVerificationSMS(phoneNumber, "SEND_SMS", null, null, "Passenger", otpOption != null ? otpOption : "0")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map(new Function<String, SMSVerificationResponse>() {
                        @Override
                        public SMSVerificationResponse apply(String responseBody) {
                            SMSVerificationResponse responseModel = new SMSVerificationResponse();
                            // A null or empty body marks the result failed; otherwise status and
                            // message are read from the JSON.
                            if (responseBody == null || responseBody.equals("")) {
                                responseModel.setIsFailed(true);
                            } else {
                                String status = GeneralFunctions.getJsonValue("status", responseBody);
                                String message = GeneralFunctions.getJsonValue("message", responseBody);
                                responseModel.setStatus(status);
                                responseModel.setMessage(message);
                            }
                            return responseModel;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<SMSVerificationResponse>() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                            showLoading(true, null);
                        }

                        @Override
                        public void onNext(SMSVerificationResponse result) {
                            showLoading(false, null);
                            // Only status "1" counts as sent: it clears the typed code, shows
                            // resend again and restarts the countdown. Any other status shows the
                            // server message or, when that is empty, a general error.
                            if (!result.getIsFailed()) {
                                if ("1".equals(result.getStatus())) {
                                    otpView.setText("");
                                    buttonResendOtp.setVisibility(View.VISIBLE);
                                    resendTimer.start();
                                    Toast.makeText(ConfirmCodeActivity.this, String.format(getString(R.string.message_send_otp_succeeded), phoneNumber), Toast.LENGTH_LONG).show();
                                } else if (!TextUtils.isEmpty(result.getMessage())) {
                                    showErrorDialog(false, result.getMessage());
                                } else {
                                    showFailure(false);
                                }
                            } else {
                                showFailure(false);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or parsing errors end loading and show the general error,
                            // because isVerify is false.
                            showLoading(false, null);
                            showFailure(false);
                        }
                    })
            );
        } else if (String.valueOf(VERIFY_OTP_TYPE_FIREBASE).equals(verificationType)) {
            // Convert the local number to international format
            String formattedPhoneNumber = "+84" + phoneNumber.substring(1, phoneNumber.length());
            // The number above drops the first character whatever it is, so "0901234567" becomes
            // "+84901234567"; the language code makes Firebase send its SMS in Vietnamese.
            FirebaseAuth.getInstance().setLanguageCode("vi");
            // Requests a code with a 60-second timeout, bound to this activity, and passes the
            // stored token so Firebase sends a new code even if one was sent recently; the token
            // may be null when the intent had none.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(formattedPhoneNumber, 60, TimeUnit.SECONDS,
                    this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        @Override
                        public void onCodeSent(String verifyId, ForceResendingToken newToken) {
                            super.onCodeSent(verifyId, newToken);
                            // Stores the new id and token so the next verifyOtp and resendOtp use
                            // them.
                            verificationId = verifyId;
                            resendingToken = newToken;
                            buttonResendOtp.setVisibility(View.VISIBLE);
                            resendTimer.start();
                            Toast.makeText(ConfirmCodeActivity.this, String.format(getString(R.string.message_send_otp_succeeded), phoneNumber), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                            // Firebase verified the number automatically, so the screen finishes
                            // without the user entering the code.
                            returnVerifiedResult();
                        }

                        @Override
                        public void onVerificationFailed(FirebaseException e) {
                            buttonResendOtp.setVisibility(View.VISIBLE);
                            resendTimer.start();
                            // Invalid-number errors show their own message; every other failure
                            // shows the general error.
                            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                                showErrorDialog(false, getString(R.string.message_invalid_phone_number));
                            } else if (e instanceof FirebaseTooManyRequestsException) {
                                showFailure(false);
                            } else {
                                showFailure(false);
                            }
                        }
                    }, resendingToken);
        }
    }

    private void verifyOtp(String otpText) {
        if (String.valueOf(VERIFY_OTP_TYPE_SMS).equals(verificationType)) {
            // Sends the typed code with action "VERIFY"; unlike the send request, its response is
            // also parsed for a token.
            disposables.add(this.apiService.sendVerificationSMS(phoneNumber, "VERIFY", otpText, null, "Passenger", otpOption != null ? otpOption : "0")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map(new Function<String, SMSVerificationResponse>() {
                        @Override
                        public SMSVerificationResponse apply(String responseBody) {
                            SMSVerificationResponse responseModel = new SMSVerificationResponse();
                            if (responseBody == null || responseBody.equals("")) {
                                responseModel.setIsFailed(true);
                            } else {
                                String status = GeneralFunctions.getJsonValue("status", responseBody);
                                String token = GeneralFunctions.getJsonValue("token", responseBody);
                                String message = GeneralFunctions.getJsonValue("message", responseBody);
                                responseModel.setStatus(status);
                                responseModel.setToken(token);
                                responseModel.setMessage(message);
                            }
                            return responseModel;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<SMSVerificationResponse>() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                            showLoading(true, null);
                        }

                        @Override
                        public void onNext(SMSVerificationResponse result) {
                            showLoading(false, null);
                            if (!result.getIsFailed()) {
                                if ("1".equals(result.getStatus())) {
                                    // The token is stored only when the code is accepted.
                                    PreferenceStore.instance.putString(ConfirmCodeActivity.this, "currentUserToken", result.getToken());
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", phoneNumber);
                                    App.getInstance().getAnalytics().logEvent("passenger_login_phone_verified", bundle);
                                    returnVerifiedResult();
                                } else if (!TextUtils.isEmpty(result.getMessage())) {
                                    // Because isVerify is true, showErrorDialog replaces this
                                    // server message with the invalid-code text.
                                    showErrorDialog(true, result.getMessage());
                                } else {
                                    showFailure(true);
                                }
                            } else {
                                showFailure(true);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showLoading(false, null);
                            showFailure(true);
                        }
                    })
            );
        } else if (String.valueOf(VERIFY_OTP_TYPE_FIREBASE).equals(verificationType)) {
            // Uses the latest verification id, from the intent or from the last resend.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpText);
            // The listener is tied to this activity, and any failed sign-in, including a wrong
            // code, shows the invalid-code dialog.
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this,
                    new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                returnVerifiedResult();
                            } else {
                                showFailure(true);
                            }
                        }
                    });
        }
    }

    /**
     * Passes no message, so the dialog text falls back to the default for the given mode.
     */
    private void showFailure(boolean isVerify) {
        showErrorDialog(isVerify, null);
    }

    /**
     * For a verify error the message argument is ignored and the dialog shows the invalid-code
     * text with a try-again button. For a send error it shows the message, or a general error when
     * that is empty, with an OK button.
     */
    private void showErrorDialog(boolean isVerify, String message) {
        GenerateAlertBox alertBox = new GenerateAlertBox(this);
        String title = getString(R.string.title_error);
        if (isVerify) {
            message = getString(R.string.message_error_invalid_otp);
        } else {
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.message_general_error);
            }
        }
        alertBox.setContent(title, message);
        alertBox.setPositiveButton(isVerify ? getString(R.string.text_try_again) : getString(R.string.text_ok));
        alertBox.show();
    }

    /**
     * Returns the phone number and verification type to whoever started this activity for a
     * result, then closes the screen.
     */
    private void returnVerifiedResult() {
        Intent intent = new Intent();
        intent.putExtra("REQUEST_PHONE_NUMBER", phoneNumber);
        intent.putExtra("REQUEST_VERIFICATION_TYPE", verificationType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
