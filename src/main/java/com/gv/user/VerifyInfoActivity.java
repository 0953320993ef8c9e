/*
 * Steps through a queue of items to verify, PHONE and EMAIL. onCreate fills the queue from "msg"
 * or from the profile's verified flags, then calls showCurrent, which sets the screen up for the
 * queue's head or, when the queue is empty, closes with RESULT_OK. For the head item, sendCode
 * checks the typed address and requests a code, then checkCode sends the typed code. Both go
 * through request; a successful check calls markVerified, drops the head and calls showCurrent
 * again.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.util.passenger.AppConstants;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Verifies the signed-in user's phone number and/or email address, as the server asked for with
 * "msg" (DO_PHONE_VERIFY, DO_EMAIL_VERIFY or DO_EMAIL_PHONE_VERIFY, phone first). For each, a code
 * is sent (sendVerificationSMS with reqType DO_PHONE_VERIFY / DO_EMAIL_VERIFY and the user's id)
 * and the code typed back is checked (reqType PHONE_VERIFIED / EMAIL_VERIFIED). A verified item
 * is marked "Yes" in the stored profile; when all are done the screen closes with RESULT_OK, and
 * the screen that opened it reads the profile again.
 * <p>
 * Extras: "msg", "UserProfileJson".
 */
public class VerifyInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String PHONE = "PHONE";
    private static final String EMAIL = "EMAIL";

    /**
     * The items still to verify, phone before email. The head at index 0 is the one on screen, and
     * an empty list ends the screen.
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * The profile JSON the fields are read from. markVerified replaces it with the updated copy.
     */
    private String userProfileJson = "";

    private TextView titleTxt;
    private TextView verifyMsgTxt;
    private EditText verifyTargetEdit;
    private EditText verifyCodeEdit;
    private Button sendCodeBtn;
    private Button verifyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_info);
        ImageView backImgView = findViewById(R.id.backImgView);
        titleTxt = findViewById(R.id.titleTxt);
        verifyMsgTxt = findViewById(R.id.verifyMsgTxt);
        verifyTargetEdit = findViewById(R.id.verifyTargetEdit);
        verifyCodeEdit = findViewById(R.id.verifyCodeEdit);
        sendCodeBtn = findViewById(R.id.sendCodeBtn);
        verifyBtn = findViewById(R.id.verifyBtn);
        backImgView.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);

        userProfileJson = getIntent().getStringExtra("UserProfileJson");
        if (TextUtils.isEmpty(userProfileJson)) {
            userProfileJson = generalFunctions.retrieveValue("User_Profile");
        }
        String msg = getIntent().getStringExtra("msg");
        // For example, "DO_EMAIL_PHONE_VERIFY" queues PHONE then EMAIL. Any other text queues
        // nothing and falls through to the profile's flags.
        if ("DO_PHONE_VERIFY".equals(msg) || "DO_EMAIL_PHONE_VERIFY".equals(msg)) {
            pending.add(PHONE);
        }
        if ("DO_EMAIL_VERIFY".equals(msg) || "DO_EMAIL_PHONE_VERIFY".equals(msg)) {
            pending.add(EMAIL);
        }
        // Without a request, whatever the profile says is not verified yet is asked for.
        if (pending.isEmpty()) {
            // The flags are compared ignoring case, so the "Yes" that markVerified writes counts
            // as verified. If both items are verified, the queue stays empty and showCurrent
            // closes the screen at once.
            if (!"YES".equalsIgnoreCase(GeneralFunctions.getJsonValue("ePhoneVerified", userProfileJson))) {
                pending.add(PHONE);
            }
            if (!"YES".equalsIgnoreCase(GeneralFunctions.getJsonValue("eEmailVerified", userProfileJson))) {
                pending.add(EMAIL);
            }
        }
        showCurrent();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backImgView) {
            onBackPressed();
        } else if (id == R.id.sendCodeBtn) {
            sendCode();
        } else if (id == R.id.verifyBtn) {
            checkCode();
        }
    }

    private void showCurrent() {
        if (pending.isEmpty()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // The screen is set up for the head item only after the empty check.
        boolean phone = PHONE.equals(pending.get(0));
        titleTxt.setText(phone ? R.string.title_verify_phone : R.string.title_verify_email);
        verifyMsgTxt.setText(phone ? R.string.message_verify_phone : R.string.message_verify_email);
        // The target is prefilled from the profile and can be edited before a code is sent.
        verifyTargetEdit.setText(GeneralFunctions.getJsonValue(phone ? "vPhone" : "vEmail", userProfileJson));
        verifyTargetEdit.setHint(phone ? R.string.hint_verify_phone : R.string.hint_verify_email);
        // The code box and verify button stay disabled until a code has been sent for this item.
        verifyCodeEdit.setText("");
        verifyCodeEdit.setEnabled(false);
        verifyBtn.setEnabled(false);
        sendCodeBtn.setText(R.string.text_send_code);
    }

    private void sendCode() {
        boolean phone = PHONE.equals(pending.get(0));
        String target = verifyTargetEdit.getText().toString().trim();
        // A phone must be 8 to 15 digits with an optional leading +: "0123456789" passes, while
        // "012-345" and "1234567" fail. An email must pass isValidEmail.
        if (phone ? !target.matches("\\+?\\d{8,15}") : !generalFunctions.isValidEmail(target)) {
            verifyTargetEdit.setError(getString(phone ? R.string.message_invalid_phone_number : R.string.message_invalid_email));
            return;
        }
        // No code goes with the request for one; the final true tells request that this is the
        // sending step.
        request(target, phone ? "DO_PHONE_VERIFY" : "DO_EMAIL_VERIFY", null, true);
    }

    private void checkCode() {
        boolean phone = PHONE.equals(pending.get(0));
        String code = verifyCodeEdit.getText().toString().trim();
        // Only an empty code is rejected here; whether the code is right is left to the server.
        if (code.isEmpty()) {
            verifyCodeEdit.setError(getString(R.string.message_error_invalid_otp));
            return;
        }
        // The target is read again from the box, and markVerified stores this value as the
        // verified address.
        request(verifyTargetEdit.getText().toString().trim(), phone ? "PHONE_VERIFIED" : "EMAIL_VERIFIED", code, false);
    }

    /** Replies carry "status" ("1" = done) and "message", as for the sign-in codes. */
    private void request(String target, String reqType, String code, boolean sending) {
        disposables.add(apiService.sendVerificationSMS(target, reqType, code, generalFunctions.getMemberId(), AppConstants.APP_TYPE, "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(String reply) {
                        showLoading(false, null);
                        // Only a status of exactly "1" is a success.
                        boolean ok = "1".equals(GeneralFunctions.getJsonValue("status", reply));
                        String message = GeneralFunctions.getJsonValue("message", reply);
                        if (!ok) {
                            // A failure shows the server's message when there is one. Otherwise it
                            // shows a general error when sending, or an invalid-code error when
                            // checking.
                            generalFunctions.showMessage("", TextUtils.isEmpty(message)
                                    ? getString(sending ? R.string.message_general_error : R.string.message_error_invalid_otp)
                                    : generalFunctions.getLabel(message, message));
                        } else if (sending) {
                            // After a code is sent, the code box and verify button are enabled and
                            // the send button becomes resend. Sending again goes through the same
                            // path.
                            verifyCodeEdit.setEnabled(true);
                            verifyBtn.setEnabled(true);
                            sendCodeBtn.setText(R.string.title_resend_otp);
                            Toast.makeText(VerifyInfoActivity.this, getString(R.string.message_send_otp_succeeded, target), Toast.LENGTH_LONG).show();
                        } else {
                            // A passed check stores the head item's flag and address, removes the
                            // head, and moves to the next item or closes the screen.
                            markVerified(PHONE.equals(pending.get(0)) ? "ePhoneVerified" : "eEmailVerified",
                                    PHONE.equals(pending.get(0)) ? "vPhone" : "vEmail", target);
                            pending.remove(0);
                            showCurrent();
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

    /** The stored profile gets the verified flag, and the address that was verified. */
    private void markVerified(String flagKey, String valueKey, String value) {
        // The stored profile is preferred, so other fields saved since this screen opened are
        // kept. The in-memory copy is used only when nothing is stored, and a new object when both
        // are empty.
        String stored = generalFunctions.retrieveValue("User_Profile");
        String source = TextUtils.isEmpty(stored) ? userProfileJson : stored;
        try {
            JSONObject profile = TextUtils.isEmpty(source) ? new JSONObject() : new JSONObject(source);
            profile.put(flagKey, "Yes");
            profile.put(valueKey, value);
            // Both the in-memory copy and the stored "User_Profile" are updated, so the next item
            // reads the new profile.
            userProfileJson = profile.toString();
            generalFunctions.setValue("User_Profile", userProfileJson);
        } catch (JSONException e) {
            generalFunctions.showError();
        }
    }
}
