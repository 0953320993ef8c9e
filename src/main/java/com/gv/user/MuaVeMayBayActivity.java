/*
 * Fills the ContactUsActivity hooks for a flight request: its own layout, six input fields,
 * validation of all six, a tagged subject and a body built from a format string.
 */
package com.gv.user;

import android.text.TextUtils;
import android.widget.EditText;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

/**
 * Flight tickets: the passenger asks for tickets (route, date, number of passengers) and the
 * request goes to the support team like a support message, with the passenger's name and phone
 * taken from the profile the home screen passes ("userProfileJson").
 */
public class MuaVeMayBayActivity extends ContactUsActivity {
    EditText fromBox;
    EditText toBox;
    EditText dateBox;
    EditText passengersBox;
    EditText nameBox;
    EditText phoneBox;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mua_ve_may_bay;
    }

    @Override
    protected void bindFields() {
        fromBox = findViewById(R.id.fromBox);
        toBox = findViewById(R.id.toBox);
        dateBox = findViewById(R.id.dateBox);
        passengersBox = findViewById(R.id.passengersBox);
        nameBox = findViewById(R.id.nameBox);
        phoneBox = findViewById(R.id.phoneBox);

        // The profile comes from the extra, or from the stored "User_Profile" when the extra is
        // missing or empty.
        String profile = getIntent().getStringExtra("userProfileJson");
        if (TextUtils.isEmpty(profile)) {
            profile = generalFunctions.retrieveValue("User_Profile");
        }
        // First and last name are joined by a space and trimmed, so a missing last name leaves no
        // trailing space: "An" and "" give "An".
        String name = (GeneralFunctions.getJsonValue("vName", profile) + " "
                + GeneralFunctions.getJsonValue("vLastName", profile)).trim();
        nameBox.setText(name);
        phoneBox.setText(GeneralFunctions.getJsonValue("vPhone", profile));
        // The passenger count starts at 1.
        passengersBox.setText("1");
    }

    @Override
    protected boolean validate() {
        // The single & runs every isFilled call, so no field is skipped after the first empty one.
        return isFilled(fromBox) & isFilled(toBox) & isFilled(dateBox) & isFilled(passengersBox)
                & isFilled(nameBox) & isFilled(phoneBox);
    }

    @Override
    protected String getSubject() {
        return "[FLIGHT_TICKET] " + getString(R.string.title_flight_tickets);
    }

    @Override
    protected String getMessage() {
        // The six trimmed values fill the format in this order: from, to, date, passengers, name,
        // phone.
        return getString(R.string.format_flight_request,
                text(fromBox), text(toBox), text(dateBox), text(passengersBox), text(nameBox), text(phoneBox));
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }
}
