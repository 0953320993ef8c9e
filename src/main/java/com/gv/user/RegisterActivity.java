/*
 * Screen where a phone-verified user enters a name, an optional email and an invite code to finish
 * registering. onCreate inflates the layout, then initViews finds the views, then setupViews fills
 * labels and wires the button. That order matters because each step uses what the one before it
 * set up. A valid click hides the button and fetches a Firebase instance id. registerUser then
 * sends the request, maps the reply through PayloadParser and hands it to SignInCallback, which
 * reads generalFunc and completeButton directly.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;

import com.general.files.GeneralFunctions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.goviet.passenger.R;
import com.ui.LabeledTextInputLayout;

import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;
import app.util.passenger.PreferenceStore;

import tracking.SignupTracker;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RegisterActivity extends BaseActivity {

    /**
     * Public because SignInCallback uses it for labels, alerts, session clearing and stored
     * values.
     */
    public GeneralFunctions generalFunc;

    LabeledTextInputLayout nameInput;
    LabeledTextInputLayout emailInput;
    LabeledTextInputLayout inviteCodeInput;
    MaterialToolbar toolbar;
    /**
     * Hidden and disabled while a request is in flight; SignInCallback shows and enables it again
     * after a failure.
     */
    MaterialButton completeButton;
    /**
     * Taken from the "vId" extra and sent with the registration request.
     */
    private String verificationId;
    private boolean fromPush;
    /**
     * Empty until setupViews fills them from label keys.
     */
    String requiredFieldError = "";
    String invalidEmailError = "";

    private void initViews() {
        nameInput = findViewById(R.id.name_text_input);
        nameInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears a shown validation error as soon as the user edits the field.
                nameInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        emailInput = findViewById(R.id.email_text_input);
        emailInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                emailInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        inviteCodeInput = findViewById(R.id.invite_code_input);
        completeButton = findViewById(R.id.complete_button);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so its up arrow arrives in onOptionsItemSelected.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromPush = getIntent().getBooleanExtra("from_push", false);

        // Must come before initViews, because findViewById only finds views once the layout is
        // inflated.
        setContentView(R.layout.activity_resgister);

        generalFunc = new GeneralFunctions(this);
        initViews();
        setupViews();
    }

    private void setupViews() {
        Bundle bn = getIntent().getExtras();
        // Requires the launching intent to carry extras, because bn is dereferenced without a
        // check.
        verificationId = bn.getString("vId");

        emailInput.setLabel(generalFunc.getLabel("", "LBL_EMAIL_OPTIONAL_LBL_TXT"), false);
        completeButton.setText(generalFunc.getLabel("", "LBL_DONE_TXT"));
        nameInput.setLabel(generalFunc.getLabel("", "LBL_FIRST_NAME_HEADER_TXT"), true);
        inviteCodeInput.setLabel(generalFunc.getLabel("", "LBL_SIGNUP_REFERAL_CODE"), false);
        requiredFieldError = generalFunc.getLabel("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        invalidEmailError = generalFunc.getLabel("", "LBL_FEILD_EMAIL_ERROR_TXT");
        completeButton.setOnClickListener(view -> {

            // The phone is read from the extras at click time; if it is empty the click does
            // nothing and no error is shown.
            String phone = bn.getString("vPhone", "");
            if(phone.isEmpty()) {
                return;
            }
            // The phone number is always sent with a leading zero
            if (phone.charAt(0) != '0') {
                // For example "912345678" becomes "0912345678", while "0912345678" is left
                // unchanged.
                phone = "0" + phone;
            }

            String name = nameInput.getEditText().getText().toString().trim();
            // Writes the trimmed name back so the field shows exactly what is checked, with the
            // cursor at its end.
            nameInput.getEditText().setText(name);
            nameInput.getEditText().setSelection(name.length());
            // Because the field now holds the trimmed text, a name made only of spaces is checked
            // as empty text.
            if (!PassengerUtils.isEditTextFilled(nameInput.getEditText())) {
                nameInput.setError(requiredFieldError);
                return;
            }

            if (!generalFunc.isValidName(name)) {
                nameInput.setError(getString(R.string.name_rules));
                return;
            }

            // Email is optional: it is validated only when filled, and an empty one passes.
            if (PassengerUtils.isEditTextFilled(emailInput.getEditText())) {
                if (!generalFunc.isValidEmail(PassengerUtils.getEditTextText(emailInput.getEditText()))) {
                    emailInput.setError(getString(R.string.email_rules));
                    return;
                }
            }
            // The form has one name field, so the last name is always sent empty.
            String LastName = "";
            submitRegistration(phone, PassengerUtils.getEditTextText(nameInput.getEditText()),LastName,PassengerUtils.getEditTextText(emailInput.getEditText()));
        });
        // Prefills a stored referral code; SignInCallback clears it once it has been used in a
        // successful sign-in.
        String unusedReferralCode = PreferenceStore.instance.getString(this, "unusedReferralCode", "");
        if (!TextUtils.isEmpty(unusedReferralCode)) {
            inviteCodeInput.getEditText().setText(unusedReferralCode);
        }
    }

    public void submitRegistration(String phone, String name, String lastName, String email) {
        // Hiding and disabling the button stops a second submit while the token fetch and the
        // request run.
        completeButton.setVisibility(View.GONE);
        completeButton.setEnabled(false);
        // The listener runs whether the token task succeeds or fails; registerUser decides what to
        // send.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> registerUser(phone, name, lastName, email, task));
    }

    private void registerUser(String phone, String name, String lastName, String email, Task<InstanceIdResult> task) {
        // Read when the token arrives, not at the click, and passed to SignInCallback to compare
        // with the stored code.
        String referralCode = inviteCodeInput.getEditText() != null ? inviteCodeInput.getEditText().getText().toString() : "";
        // Stays null if the task failed, had no result or threw, and the request is then sent with
        // a null token.
        String token = null;
        try {
            if (task.isSuccessful() && task.getResult() != null) {
                token = task.getResult().getToken();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        // Set before the request, so they are set even if registration fails.
        SignupTracker.isNewUser = true;
        SignupTracker.signupTime = System.currentTimeMillis();
        Observable<String> request = apiService.loginWithPhoneNumber(
                phone, name, lastName, email, referralCode, verificationId, "Android", "Passenger",
                generalFunc.retrieveValue(AppConstants.DEVICE_ID_KEY),
                generalFunc.retrieveValue(AppConstants.DEVICE_TYPE_KEY),
                token);
        // Network work runs on io, parsing on computation, and the callback on the main thread
        // because it touches views; the subscription is added to disposables.
        disposables.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new PayloadParser(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new SignInCallback(this, referralCode)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
