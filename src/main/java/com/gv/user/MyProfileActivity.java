/*
 * Loads the passenger's profile JSON into four fields and lets the user save a new name and email.
 * onCreate fills the fields and, unless a driver is assigned, wires the save button to
 * saveProfile. saveProfile runs validate, then sends the boxes' names and email together with the
 * phone, phone code, country and currency taken unchanged from the loaded JSON. Only a successful
 * reply whose message is a JSON object replaces the stored profile; any other reply shows an error
 * and leaves the screen open.
 */
package com.gv.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.event.ProfileUpdatedEvent;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.ui.SelectableRoundedImageView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.passenger.AppConstants;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The passenger's profile: photo, name, email and phone from "UserProfileJson". Name and email
 * can be changed and saved with updateUserProfileDetail; the phone is the sign-in identity and
 * stays as it is. While a driver is assigned ("isDriverAssigned" = "true") nothing can be changed.
 * A saved profile replaces the stored "User_Profile", is announced with ProfileUpdatedEvent and
 * closes the screen with RESULT_OK.
 */
public class MyProfileActivity extends BaseActivity {
    String userProfileJson;
    EditText firstNameBox;
    EditText lastNameBox;
    EditText emailBox;
    EditText phoneBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        // The extra wins; when it is missing or empty, the stored "User_Profile" is used instead.
        // This same JSON supplies the unchanged fields on save.
        userProfileJson = getIntent().getStringExtra("UserProfileJson");
        if (TextUtils.isEmpty(userProfileJson)) {
            userProfileJson = generalFunctions.retrieveValue("User_Profile");
        }
        // Only the text "true", in any letter case, counts; a missing extra leaves editing
        // enabled.
        boolean isDriverAssigned = "true".equalsIgnoreCase(getIntent().getStringExtra("isDriverAssigned"));

        findViewById(R.id.backImgView).setOnClickListener(view -> onBackPressed());
        SelectableRoundedImageView userImgView = findViewById(R.id.userImgView);
        firstNameBox = findViewById(R.id.firstNameBox);
        lastNameBox = findViewById(R.id.lastNameBox);
        emailBox = findViewById(R.id.emailBox);
        phoneBox = findViewById(R.id.phoneBox);
        View saveButton = findViewById(R.id.btn_save);

        generalFunctions.loadProfileImage(userImgView, userProfileJson, "vImgName");
        firstNameBox.setText(GeneralFunctions.getJsonValue("vName", userProfileJson));
        lastNameBox.setText(GeneralFunctions.getJsonValue("vLastName", userProfileJson));
        emailBox.setText(GeneralFunctions.getJsonValue("vEmail", userProfileJson));
        phoneBox.setText(GeneralFunctions.getJsonValue("vPhone", userProfileJson));
        // The phone box is always read-only. saveProfile sends vPhone from the JSON, never from
        // this box.
        phoneBox.setEnabled(false);

        // With a driver assigned, the save button is hidden and gets no listener, so saveProfile
        // cannot run from this screen.
        if (isDriverAssigned) {
            firstNameBox.setEnabled(false);
            lastNameBox.setEnabled(false);
            emailBox.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setOnClickListener(view -> saveProfile());
        }
    }

    /**
     * Both checks run even when the first fails, so the name and email errors can show together.
     * The first name must pass isValidName; the last name is not checked.
     */
    private boolean validate() {
        boolean valid = true;
        if (!generalFunctions.isValidName(firstNameBox.getText().toString())) {
            firstNameBox.setError(generalFunctions.getLabel(getString(R.string.message_profile_invalid_name), "LBL_FEILD_REQUIRD_ERROR_TXT"));
            valid = false;
        }
        String email = emailBox.getText().toString().trim();
        // Email is optional: an empty box passes, and only a non-empty one must be a valid
        // address.
        if (!TextUtils.isEmpty(email) && !generalFunctions.isValidEmail(email)) {
            emailBox.setError(generalFunctions.getLabel(getString(R.string.message_profile_invalid_email), "LBL_FEILD_EMAIL_ERROR_TXT"));
            valid = false;
        }
        return valid;
    }

    private void saveProfile() {
        if (!validate()) {
            return;
        }
        // Names and email come trimmed from the boxes. The other profile fields are the values
        // loaded in onCreate, and the language is the stored app language.
        disposables.add(apiService.updateUserProfileDetail(generalFunctions.getMemberId(),
                        firstNameBox.getText().toString().trim(),
                        lastNameBox.getText().toString().trim(),
                        GeneralFunctions.getJsonValue("vPhone", userProfileJson),
                        GeneralFunctions.getJsonValue("vPhoneCode", userProfileJson),
                        GeneralFunctions.getJsonValue("vCountry", userProfileJson),
                        emailBox.getText().toString().trim(),
                        GeneralFunctions.getJsonValue("vCurrencyPassenger", userProfileJson),
                        generalFunctions.retrieveValue(AppConstants.LANGUAGE_CODE),
                        AppConstants.APP_TYPE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    protected void onStart() {
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(String response) {
                        showLoading(false, null);
                        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
                        // Success needs a non-empty reply, a true status and a message that parses
                        // as a JSON object. A true status with plain text in message still ends in
                        // the error branch, which shows that text.
                        if (!TextUtils.isEmpty(response) && GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response)
                                && isJsonObject(message)) {
                            // Like getDetail, a success carries the whole updated profile.
                            generalFunctions.setValue("User_Profile", message);
                            // The new profile is stored before the event is posted, so anything
                            // reading "User_Profile" after the event gets the new values.
                            EventBus.getDefault().post(new ProfileUpdatedEvent());
                            Toast.makeText(MyProfileActivity.this, getString(R.string.message_profile_saved), Toast.LENGTH_SHORT).show();
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            generalFunctions.showMessage("", generalFunctions.getLabel(getString(R.string.message_general_error), message));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parse failure only hides the loading view and shows the
                        // general error; the fields keep the user's edits.
                        showLoading(false, null);
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * new JSONObject rejects anything but an object. {"vName":"An"} gives true, while "[]", "ok"
     * or null give false; null ends in a NullPointerException, which is caught here.
     */
    private static boolean isJsonObject(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }
}
