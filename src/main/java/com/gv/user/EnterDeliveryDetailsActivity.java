/*
 * Collects a package type, a receiver name and mobile, and optional instructions and package
 * details for one delivery, and finishes with them as an Intent result. onCreate wires the views,
 * picks the button label from the isDeliverNow extra and starts loadPackageTypes, whose reply
 * fills two parallel lists behind the spinner. submit reads the spinner position as an index into
 * those lists and validates name and mobile. It calls setResult and finish only when both pass; if
 * the list is empty or the position is out of range, it reloads the types instead. Back leaves
 * through onBackPressed without a result being set here.
 */
package com.gv.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.util.passenger.AppConstants;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The package and receiver of a single-drop delivery booked from the ride map: package type (from
 * loadPackageTypes), receiver name and mobile, pickup and delivery instructions, package details.
 * They go back with RESULT_OK in the EXTRA_* extras, named as the booking requests send them.
 * <p>
 * Extras: "UserProfileJson", "isDeliverNow" ("true" or "false", which only words the button).
 */
public class EnterDeliveryDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Callers read the result through these keys, all as String extras. On success submit always
     * sets all six, the three optional texts possibly as empty strings.
     */
    public static final String EXTRA_PACKAGE_TYPE = "iPackageTypeId";
    public static final String EXTRA_RECEIVER_NAME = "vReceiverName";
    public static final String EXTRA_RECEIVER_MOBILE = "vReceiverMobile";
    public static final String EXTRA_PICKUP_INSTRUCTION = "tPickUpIns";
    public static final String EXTRA_DELIVERY_INSTRUCTION = "tDeliveryIns";
    public static final String EXTRA_PACKAGE_DETAILS = "tPackageDetails";

    /**
     * packageTypeIds and packageTypeNames are filled together, row by row, so index i in one
     * matches index i in the other, and the spinner position selects the id at that index.
     */
    private final List<String> packageTypeIds = new ArrayList<>();
    private final List<String> packageTypeNames = new ArrayList<>();
    /**
     * Wraps packageTypeNames itself, so clearing and refilling that list and then calling
     * notifyDataSetChanged is what updates the spinner.
     */
    private ArrayAdapter<String> packageTypeAdapter;

    private Spinner packageTypeSpinner;
    private EditText receiverNameEdit;
    private EditText receiverMobileEdit;
    private EditText pickupInsEdit;
    private EditText deliveryInsEdit;
    private EditText packageDetailsEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_delivery_details);
        ImageView backImgView = findViewById(R.id.backImgView);
        packageTypeSpinner = findViewById(R.id.packageTypeSpinner);
        receiverNameEdit = findViewById(R.id.receiverNameEdit);
        receiverMobileEdit = findViewById(R.id.receiverMobileEdit);
        pickupInsEdit = findViewById(R.id.pickupInsEdit);
        deliveryInsEdit = findViewById(R.id.deliveryInsEdit);
        packageDetailsEdit = findViewById(R.id.packageDetailsEdit);
        Button submitBtn = findViewById(R.id.submitBtn);
        backImgView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // Only the exact string "false" picks the deliver-later label; "true", any other text, or
        // a missing extra gives deliver-now.
        submitBtn.setText("false".equals(getIntent().getStringExtra("isDeliverNow"))
                ? R.string.title_deliver_later : R.string.title_deliver_now);

        packageTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, packageTypeNames);
        packageTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        packageTypeSpinner.setAdapter(packageTypeAdapter);
        // Runs once here; submit calls it again while the list is still empty.
        loadPackageTypes();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backImgView) {
            onBackPressed();
        } else if (id == R.id.submitBtn) {
            submit();
        }
    }

    /** Reply: {"Action":"1","message":[{"iPackageTypeId","vName"},...]}. */
    private void loadPackageTypes() {
        // Subscribes on the IO scheduler and delivers on the main thread, so onNext may touch the
        // adapter and views; the subscription is kept in disposables.
        disposables.add(apiService.loadPackageTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // onStart runs at subscription time, so the loading indicator shows before
                        // the request goes out; onNext and onError each hide it again.
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(String reply) {
                        showLoading(false, null);
                        // A false status and a message that is not an array both end as types ==
                        // null, which shows the generic error and keeps whatever the lists held
                        // before.
                        JSONArray types = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, reply)
                                ? GeneralFunctions.getJsonArray(AppConstants.MESSAGE_KEY, reply) : null;
                        if (types == null) {
                            generalFunctions.showError();
                            return;
                        }
                        // Clearing both lists before refilling keeps a repeated load from
                        // appending duplicates.
                        packageTypeIds.clear();
                        packageTypeNames.clear();
                        for (int i = 0; i < types.length(); i++) {
                            JSONObject type = types.optJSONObject(i);
                            // Non-object entries are skipped for both lists at once, so the two
                            // lists keep equal length; a missing key becomes an empty string
                            // instead of dropping the row. For example, a reply with three entries
                            // where one is a number yields two spinner items.
                            if (type != null) {
                                packageTypeIds.add(type.optString("iPackageTypeId", ""));
                                packageTypeNames.add(type.optString("vName", ""));
                            }
                        }
                        packageTypeAdapter.notifyDataSetChanged();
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

    private void submit() {
        int typePosition = packageTypeSpinner.getSelectedItemPosition();
        // An empty spinner reports position -1 (AdapterView.INVALID_POSITION), which the second
        // test catches; the third test guards against an index past the end of the ids list.
        if (packageTypeIds.isEmpty() || typePosition < 0 || typePosition >= packageTypeIds.size()) {
            // The list didn't load: it is asked for again.
            loadPackageTypes();
            return;
        }
        String name = receiverNameEdit.getText().toString().trim();
        String mobile = receiverMobileEdit.getText().toString().trim();
        // Both fields are checked before returning, so both error messages can show at once.
        boolean valid = true;
        if (TextUtils.isEmpty(name)) {
            receiverNameEdit.setError(getString(R.string.message_required_field));
            valid = false;
        }
        // matches() requires the whole trimmed text to fit: an optional leading plus, then 8 to 15
        // digits and nothing else. For example, "+84901234567" (a plus and 11 digits) passes,
        // "0901 234 567" fails on the spaces, and "1234567" fails with only 7 digits.
        if (!mobile.matches("\\+?\\d{8,15}")) {
            receiverMobileEdit.setError(getString(R.string.message_invalid_phone_number));
            valid = false;
        }
        if (!valid) {
            return;
        }
        Intent data = new Intent();
        // typePosition was checked against packageTypeIds above, so this get stays in range.
        data.putExtra(EXTRA_PACKAGE_TYPE, packageTypeIds.get(typePosition));
        data.putExtra(EXTRA_RECEIVER_NAME, name);
        data.putExtra(EXTRA_RECEIVER_MOBILE, mobile);
        // The three texts below are optional and are returned trimmed, as empty strings when left
        // blank.
        data.putExtra(EXTRA_PICKUP_INSTRUCTION, pickupInsEdit.getText().toString().trim());
        data.putExtra(EXTRA_DELIVERY_INSTRUCTION, deliveryInsEdit.getText().toString().trim());
        data.putExtra(EXTRA_PACKAGE_DETAILS, packageDetailsEdit.getText().toString().trim());
        // The result is set before finish so the caller receives this data; the other exits from
        // this method set no result.
        setResult(RESULT_OK, data);
        finish();
    }
}
