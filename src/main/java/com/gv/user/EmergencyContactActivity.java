/*
 * Shows a member's emergency contacts fetched from the backend, and lets the user add one picked
 * from the phone's contacts or delete one after confirming. onCreate binds the views and an
 * adapter backed by the shared contacts list, then calls loadContacts. addContact and
 * deleteContact each call the API and, when the server reports success, call loadContacts again so
 * the list always reflects the server. Every request parses the raw string response into a
 * PagingResponse on a background scheduler and updates views on the main thread, with each
 * subscription added to the inherited disposables.
 */
package com.gv.user;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EmergencyContactAdapter;
import app.util.passenger.AppConstants;

import com.general.files.GeneralFunctions;
import com.google.android.material.appbar.MaterialToolbar;
import com.goviet.passenger.R;
import com.model.response.PagingResponse;
import com.ui.ErrorView;
import com.ui.GenerateAlertBox;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.functions.Function;

public class EmergencyContactActivity extends BaseActivity implements EmergencyContactAdapter.DeleteClickListener {

    MaterialToolbar toolbar;
    GeneralFunctions helper;

    AppCompatButton addButton;
    ProgressBar progressBar;
    RelativeLayout dataContainer;
    LinearLayout noContactArea;
    RecyclerView recyclerView;
    EmergencyContactAdapter adapter;
    ErrorView errorView;
    /**
     * List the adapter renders; it is changed in place (clear, addAll) so the adapter keeps seeing
     * the same instance. Each map holds ContactName, ContactPhone and iEmergencyId.
     */
    ArrayList<HashMap<String, String>> contacts;
    /**
     * Matches the contact-picker result in onActivityResult to the launch in the add button's
     * click handler.
     */
    int requestCode = 2121;

    /**
     * The dialog is closed for any button, but only button id 1 goes on to the server delete.
     */
    private void onDeleteConfirmed(GenerateAlertBox alertBox, String contactId, int btnId) {
        alertBox.dismiss();
        if (btnId == 1) {
            deleteContact(contactId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);
        helper = new GeneralFunctions(getActivityContext());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        progressBar = findViewById(R.id.loading);
        addButton = findViewById(R.id.btn_type2);
        recyclerView = findViewById(R.id.emeContactRecyclerView);
        errorView = findViewById(R.id.errorView);
        dataContainer = findViewById(R.id.dataContainer);
        noContactArea = findViewById(R.id.noContactArea);

        // The list must exist before the adapter is built because the adapter is handed this exact
        // instance.
        contacts = new ArrayList<>();
        adapter = new EmergencyContactAdapter(getActivityContext(), contacts);
        recyclerView.setAdapter(adapter);

        // Needs the toolbar and addButton assigned above, since it sets their text.
        setupViews();

        addButton.setOnClickListener(v -> {
            if(v.getId() == R.id.btn_type2) {
                try {
                    // The second setType replaces the first, so the picker returns a phone-number
                    // row whose URI onActivityResult queries for the Phone NUMBER and DISPLAY_NAME
                    // columns.
                    Intent pickContact = new Intent(Intent.ACTION_PICK);
                    pickContact.setType("vnd.android.cursor.dir/contact");
                    pickContact.setType("vnd.android.cursor.dir/phone_v2");
                    startActivityForResult(pickContact, requestCode);
                } catch (Exception e) {
                    // If the picker cannot be launched, the user sees a generic error toast
                    // instead of the screen failing.
                    Toast.makeText(EmergencyContactActivity.this, getString(R.string.message_general_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        loadContacts();
        adapter.setDeleteListener(this);
    }

    public void setupViews() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(helper.getLabel("", "Khẩn cấp S.O.S"));
        }
        String description = getString(R.string.emergency_description);
        // The description must be at least 22 characters long, or the bold span set next
        // (characters 5 to 21) makes setSpan throw.
        SpannableString emergencyDes = new SpannableString(description);

        // Bold a fixed character range of the description
        emergencyDes.setSpan(new StyleSpan(Typeface.BOLD), 5, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvDescription = findViewById(R.id.emergency_description_text);
        tvDescription.setText(emergencyDes);

        addButton.setText(helper.getLabel("", "LBL_ADD_CONTACTS"));
    }

    public Context getActivityContext() {
        return EmergencyContactActivity.this;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);
        // resultCode is not checked; a missing intent or URI simply ends handling with nothing
        // sent.
        if (reqCode == requestCode && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.TYPE};
                // try-with-resources closes the cursor; only the first row is read, and the TYPE
                // column is projected but not used.
                try (Cursor c = getContentResolver().query(uri, projection, null, null,
                        null)) {
                    if (c != null) {
                        if (c.moveToFirst()) {

                            final String phoneNo = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            final String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            // Nothing is added locally here; the row shows up only after the
                            // server accepts it and addContact reloads the list.
                            addContact(name, phoneNo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Used as the error view's retry callback; it reruns the whole load, including the view reset.
     */
    private void retryLoad() {
        loadContacts();
    }

    /**
     * Called for an empty response or a stream error from loadContacts; it fills the error view
     * from label keys and arms retry.
     */
    public void showError(){
        hideProgress();
        helper.setErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");

        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }

        errorView.setOnRetryListener(this::retryLoad);
    }

    /**
     * Resets the screen to a loading state, then fetches the list. The add button stays hidden
     * until the response decides whether it may show.
     */
    public void loadContacts() {
        findViewById(R.id.btn_type2).setVisibility(View.GONE);
        dataContainer.setVisibility(View.VISIBLE);
        noContactArea.setVisibility(View.GONE);

        if(errorView.getVisibility() == View.VISIBLE){
            errorView.setVisibility(View.GONE);
        }

        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Cleared before the request because onNext appends with addAll; without this a reload
        // would duplicate every row.
        if (contacts.size() > 0) {
            contacts.clear();
            adapter.notifyDataSetChanged();
        }

        // The network call runs on the io scheduler, JSON parsing on computation, and all view
        // work after the second observeOn on the main thread.
        disposables.add(apiService.loadEmergencyContacts(helper.getMemberId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String response) {
                        PagingResponse pagingResponse = new PagingResponse();
                        // A null or empty body is treated as failure, which onNext turns into the
                        // error view.
                        if (response == null || response.equals("")) {
                            pagingResponse.setIsFailed(true);
                        } else {

                            // A false status means the member has no contacts, which onNext shows
                            // as the empty-state area rather than an error.
                            boolean isDataAvailable = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response);
                            pagingResponse.setIsDataAvailable(isDataAvailable);

                            if (isDataAvailable) {

                                // This local list shadows the field, so parsing on the computation
                                // thread never touches the list the adapter reads; the field is
                                // only filled in onNext on the main thread.
                                ArrayList<HashMap<String, String>> contacts = new ArrayList<>();
                                JSONArray resArr = helper.getJsonArray(AppConstants.MESSAGE_KEY, response);

                                for (int i = 0; i < resArr.length(); i++) {
                                    JSONObject obj = helper.getJsonObject(resArr, i);
                                    HashMap<String, String> map = new HashMap<>();
                                    // The three keys written here are the ones the adapter
                                    // displays and onDeleteClicked reads; iEmergencyId is the id
                                    // sent on delete.
                                    map.put("ContactName", GeneralFunctions.getJsonValue("vName", obj.toString()));
                                    map.put("ContactPhone", GeneralFunctions.getJsonValue("vPhone", obj.toString()));
                                    map.put("iEmergencyId", GeneralFunctions.getJsonValue("iEmergencyId", obj.toString()));
                                    contacts.add(map);
                                }

                                pagingResponse.setDataMap(contacts);
                            }
                        }

                        return pagingResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>() {

                    @Override
                    public void onNext(PagingResponse response) {
                        hideProgress();
                        if (!response.getIsFailed()) {
                            if (response.getIsDataAvailable()) {
                                contacts.addAll(response.getDataMap());
                                adapter.notifyDataSetChanged();

                                // At five or more contacts, the description and add button are
                                // hidden; for example 4 rows keep the button visible and 5 hide
                                // it.
                                if(response.getDataMap().size() >= 5) {
                                    findViewById(R.id.description).setVisibility(View.GONE);
                                    findViewById(R.id.btn_type2).setVisibility(View.GONE);
                                }
                                else {
                                    findViewById(R.id.description).setVisibility(View.VISIBLE);
                                    findViewById(R.id.btn_type2).setVisibility(View.VISIBLE);

                                }
                            }
                            else {
                                // Empty state: the list container is hidden and the add button
                                // shown so the user can add a first contact.
                                noContactArea.setVisibility(View.VISIBLE);
                                dataContainer.setVisibility(View.GONE);
                                findViewById(R.id.btn_type2).setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network or parsing exceptions end in the same error view and retry path
                        // as an empty response.
                        hideProgress();
                        showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Safe to call repeatedly; it only changes visibility when the bar is showing.
     */
    public void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the picked name and phone number. A true status reloads the list and shows the
     * server's message in an alert; a false status shows the message via showMessage; an empty
     * body or an error only hides the loaders, with no message.
     */
    public void addContact(String contactName, String contactPhone) {
        disposables.add(apiService.addEmergencyContacts(helper.getMemberId(), contactName, contactPhone)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String response) {
                        PagingResponse pagingResponse = new PagingResponse();
                        if (response == null || response.equals("")) {
                            pagingResponse.setIsFailed(true);
                        } else {
                            // The status flag alone decides success; the message text is shown in
                            // both the success and the rejection branch.
                            pagingResponse.setIsDataAvailable(GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response));
                            pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response));
                        }
                        return pagingResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // Runs when subscribing, before the request goes out, so the loading
                        // overlay covers the whole round trip.
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(PagingResponse response) {
                        showLoading(false, null);
                        if (!response.getIsFailed()) {
                            if (response.getIsDataAvailable()) {

                                // Reloading instead of appending locally picks up the
                                // server-assigned iEmergencyId needed later for delete.
                                loadContacts();

                                helper.showAlertBox(helper.createAlertBox(EmergencyContactActivity.this),
                                        helper.getLabel("", response.getMessage()));
                            }
                            else {
                                helper.showMessage("", helper.getLabel("", response.getMessage()));
                            }
                        } else {
                            // An empty response gets no user-facing message here, only the loaders
                            // are hidden.
                            helper.hideLoader();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showLoading(false, null);
                        helper.hideLoader();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * The dialog is not cancelable, so it can only be closed through its buttons, which all pass
     * through onDeleteConfirmed.
     */
    public void confirmDelete(String contactId) {
        GenerateAlertBox generateAlertBox = new GenerateAlertBox(getActivityContext());
        generateAlertBox.setCancelable(false);

        generateAlertBox.setButtonClickListener(btnId -> onDeleteConfirmed(generateAlertBox, contactId, btnId));

        generateAlertBox.setContent("", helper.getLabel("", "LBL_CONFIRM_MSG_DELETE_EME_CONTACT"));
        generateAlertBox.setPositiveButton(helper.getLabel("","LBL_BTN_OK_TXT"));
        generateAlertBox.setNegativeButton(helper.getLabel("","LBL_CANCEL_TXT"));
        generateAlertBox.show(); }

    @Override
    public void onDeleteClicked(int position) {
        // position indexes the shared contacts list, so it relies on the adapter showing that list
        // in the same order.
        confirmDelete(contacts.get(position).get("iEmergencyId"));
    }

    /**
     * Same request and response handling as addContact, but calls the delete endpoint with the
     * contact's iEmergencyId.
     */
    public void deleteContact(String contactId) {
        disposables.add(apiService.deleteEmergencyContacts(helper.getMemberId(), contactId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String response) {
                        PagingResponse pagingResponse = new PagingResponse();
                        if (response == null || response.equals("")) {
                            pagingResponse.setIsFailed(true);
                        } else {
                            pagingResponse.setIsDataAvailable(GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response));
                            pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response));
                        }
                        return pagingResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(PagingResponse response) {
                        showLoading(false, null);
                        if (!response.getIsFailed()) {
                            if (response.getIsDataAvailable()) {

                                // Reloading removes the deleted row and re-runs the five-contact
                                // check, so the add button can reappear when the count drops below
                                // five.
                                loadContacts();

                                helper.showAlertBox(helper.createAlertBox(EmergencyContactActivity.this),
                                        helper.getLabel("", response.getMessage()));

                            }
                            else {
                                helper.showMessage("", helper.getLabel("", response.getMessage()));
                            }
                        } else {
                            helper.hideLoader();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showLoading(false, null);
                        helper.hideLoader();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, acts the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
