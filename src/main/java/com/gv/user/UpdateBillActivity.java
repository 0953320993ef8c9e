/*
 * Edits or creates the invoice tax details (full name, company name and address, tax id, email,
 * default flag) and saves them to the server. onCreate reads an optional InvoiceInfo map from the
 * intent; the map picks the add or edit title and, through populateFields, fills the inputs and
 * the original values. Every text change or checkbox toggle calls updateSaveButtonState, which
 * enables Save only while some input differs from those originals. submitForm checks all fields,
 * sends them with the invoice id or "0", and on a true status stores the details app-wide, returns
 * the new id with result code 1111 and finishes.
 */
package com.gv.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.App;
import com.general.files.GeneralFunctions;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.goviet.passenger.R;
import com.model.TaxInfo;
import com.model.response.PagingResponse;
import com.ui.LabeledTextInputLayout;
import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

public class UpdateBillActivity extends BaseActivity {

      private MaterialToolbar toolbar;
      GeneralFunctions utils;
      /**
       * Null when the screen is opened to add details; when present, its "id" entry is sent on
       * save so the server updates that record.
       */
      private HashMap<String, String> invoiceInfo;

      LabeledTextInputLayout userNameLayout;
      LabeledTextInputLayout companyNameLayout;
      LabeledTextInputLayout companyAddressLayout;
      LabeledTextInputLayout taxIdLayout;
      LabeledTextInputLayout emailLayout;
      private CheckBox defaultCheckBox;
      MaterialButton saveButton;

      // Original values for tracking modification
      String originalUserName = "";
      String originalCompanyName = "";
      String originalCompanyAddress = "";
      String originalTaxId = "";
      String originalEmail = "";
      /**
       * Compared with the checkbox state, so toggling the box back to its first value counts as no
       * change.
       */
      boolean originalDefault = false;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_update_bill);
            utils = new GeneralFunctions(this);

            // When the extra is absent this is null, which picks the add title and makes the save
            // send id "0".
            invoiceInfo = (HashMap<String, String>)
                  getIntent().getSerializableExtra("InvoiceInfo");

            // Initialize toolbar
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                  getSupportActionBar().setDisplayShowHomeEnabled(true);
                  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                  if (invoiceInfo != null) {
                        getSupportActionBar().setTitle(R.string.title_edit_invoice);
                  } else {
                        getSupportActionBar().setTitle(R.string.title_add_invoice);
                  }
            }

            // TextWatcher to detect changes
            TextWatcher watcher = new TextWatcher() {
                  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                  // This fires on every edit, including the setText calls made by populateFields
                  // and submitForm, so programmatic changes also recheck the button.
                  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                       updateSaveButtonState();
                  }
                  @Override public void afterTextChanged(Editable s) {}
            };

            userNameLayout = findViewById(R.id.userName);
            // Each layout is assumed to wrap an EditText; the same watcher instance serves all
            // five fields.
            userNameLayout.getEditText().addTextChangedListener(watcher);

            companyNameLayout = findViewById(R.id.companyName);
            companyNameLayout.getEditText().addTextChangedListener(watcher);

            companyAddressLayout = findViewById(R.id.companyAddress);
            companyAddressLayout.getEditText().addTextChangedListener(watcher);

            taxIdLayout = findViewById(R.id.taxID);
            taxIdLayout.getEditText().addTextChangedListener(watcher);

            emailLayout = findViewById(R.id.emailView);
            emailLayout.getEditText().addTextChangedListener(watcher);

            defaultCheckBox = findViewById(R.id.cb_setDefault);
            // Toggling the default box reruns the same change check as the text fields.
            defaultCheckBox.setOnCheckedChangeListener(this::onDefaultChanged);

            saveButton = findViewById(R.id.btnSave);
            saveButton.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View view) {
                        submitForm();
                  }
            });

            // Runs last because it needs every view and listener in place; its setText calls
            // already trigger the watcher.
            populateFields();
      }

      private void onDefaultChanged(CompoundButton buttonView, boolean isChecked) {
            updateSaveButtonState();
      }

      private void populateFields() {
            // When this gives null, the fields stay empty and the originals stay "" and false, so
            // any typed text or a checked box enables Save.
            TaxInfo taxInfo = PassengerUtils.taxInfoFromMap(invoiceInfo);

            if(taxInfo != null ) {
                  // Each original is set before its field's text so the watcher call from that
                  // setText compares against the right value.
                  originalUserName = taxInfo.getFullName();
                  userNameLayout.getEditText().setText(originalUserName);
                  originalCompanyName = taxInfo.getCompanyName();
                  companyNameLayout.getEditText().setText(originalCompanyName);
                  originalCompanyAddress = taxInfo.getCompanyAddress();
                  companyAddressLayout.getEditText().setText(originalCompanyAddress);
                  originalTaxId = taxInfo.getTaxCode();
                  taxIdLayout.getEditText().setText(originalTaxId);
                  originalEmail = taxInfo.getEmail();
                  emailLayout.getEditText().setText(originalEmail);
                  originalDefault = taxInfo.isDefault();
                  defaultCheckBox.setChecked(originalDefault);
            }

            // The watcher ran mid-fill while later originals were still empty, which can leave
            // Save enabled, so it is forced off once all originals are set.
            saveButton.setEnabled(false);
      }

      // Check if any field changed compared to original
      private void updateSaveButtonState() {
            boolean hasChanges =
                  !userNameLayout.getEditText().getText().toString().equals(originalUserName) ||
                  !companyAddressLayout.getEditText().getText().toString().equals(originalCompanyAddress) ||
                  !companyNameLayout.getEditText().getText().toString().equals(originalCompanyName) ||
                  !taxIdLayout.getEditText().getText().toString().equals(originalTaxId) ||
                  !emailLayout.getEditText().getText().toString().equals(originalEmail) ||
                  defaultCheckBox.isChecked() != originalDefault;

            saveButton.setEnabled(hasChanges);
      }


      private void submitForm() {
            // Message shown only when the name field is empty.
            String error_tool_tip = utils.getLabel(
                  "",
                  "LBL_FEILD_REQUIRD_ERROR_TXT"
            );
            boolean valid = true;

            // USER NAME
            userNameLayout.setError(null);
            // The trimmed name is written back into the field, which fires the watcher and may
            // change the Save state.
            String userName = userNameLayout.getEditText()
                  .getText().toString().trim();
            userNameLayout.getEditText().setText(userName);
            // Puts the cursor at the end of the rewritten name.
            userNameLayout.getEditText().setSelection(userName.length());

            // The empty check comes first, so an empty name shows the required-field label rather
            // than the name rules.
            if (!PassengerUtils.isEditTextFilled(userNameLayout.getEditText())) {
                  userNameLayout.setError(error_tool_tip);
                  valid = false;
            } else if (!utils.isValidName(userName)) {
                  userNameLayout.setError(getString(R.string.name_rules));
                  valid = false;
            }

            // COMPANY NAME
            companyNameLayout.setError(null);
            String companyName = PassengerUtils.getEditTextText(companyNameLayout.getEditText());

            // The OR short-circuits, so text under 3 characters, such as "AB", fails without
            // running the character checks.
            if (companyName.length() < 3
                  || utils.hasInvalidChars(companyName)
                  || utils.hasInvalidText(companyName)) {
                  // A fixed message, not a looked-up label.
                  companyNameLayout.setError("Tên công ty không hợp lệ");
                  valid = false;
            }

            // COMPANY ADDRESS
            companyAddressLayout.setError(null);
            String companyAddress = PassengerUtils.getEditTextText(companyAddressLayout.getEditText());

            if (companyAddress.length() < 3
                  || utils.hasInvalidChars(companyAddress)
                  || utils.hasInvalidText(companyAddress)) {
                  companyAddressLayout.setError("Địa chỉ công ty không hợp lệ");
                  valid = false;
            }

            // TAX ID
            taxIdLayout.setError(null);
            String taxId = PassengerUtils.getEditTextText(taxIdLayout.getEditText());

            // Allowed length is 10 to 15 inclusive: a 10-character id reaches the format check,
            // while 9 or 16 characters fail at once.
            if (taxId.length() < 10
                  || taxId.length() > 15
                  || !utils.isValidTaxId(taxId)) {
                  taxIdLayout.setError("Mã số thuế không hợp lệ");
                  valid = false;
            }

            // EMAIL
            emailLayout.setError(null);
            String email = PassengerUtils.getEditTextText(emailLayout.getEditText());

            // Fails when the address is malformed or when it is on the rejected list.
            if (!utils.isValidEmail(email) || utils.isRejectedEmail(email)) {
                  emailLayout.setError("Email không hợp lệ");
                  valid = false;
            }

            // Every check above runs before this return, so all invalid fields show their errors
            // at the same time.
            if(!valid) {
                  return;
            }
            // ---------------- SUCCESS → SEND DATA ----------------

            TaxInfo taxInfo = new TaxInfo();
            // Values are read again through getEditTextText, after the name field was already
            // rewritten trimmed.
            taxInfo.setFullName(PassengerUtils.getEditTextText(userNameLayout.getEditText()));
            taxInfo.setCompanyName((PassengerUtils.getEditTextText(companyNameLayout.getEditText())));
            taxInfo.setCompanyAddress((PassengerUtils.getEditTextText(companyAddressLayout.getEditText())));
            taxInfo.setTaxCode(PassengerUtils.getEditTextText(taxIdLayout.getEditText()));
            taxInfo.setEmail(PassengerUtils.getEditTextText(emailLayout.getEditText()));

            // The last two arguments are the record id, or "0" when adding, and the default flag
            // as "1" or "0".
            disposables.add(
                  apiService.saveTaxInfo(
                              utils.getMemberId(),
                              taxInfo.getFullName(),
                              taxInfo.getCompanyName(),
                              taxInfo.getCompanyAddress(),
                              taxInfo.getTaxCode(),
                              taxInfo.getEmail(),
                              invoiceInfo != null ? invoiceInfo.get("id") : "0",
                              defaultCheckBox.isChecked()? "1" : "0"
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .map(new Function<String, PagingResponse>() {
                              @Override
                              public PagingResponse apply(String response) {
                                    PagingResponse pagingResponse = new PagingResponse();

                                    // An empty body marks a failure; otherwise status and message
                                    // are kept, along with the raw body for reading invoiceInfoId
                                    // later.
                                    if (response != null && !response.equals("")) {
                                          pagingResponse.setIsDataAvailable(GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response));
                                          pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response));
                                          pagingResponse.setOriginalResponse(response);
                                    } else {
                                          pagingResponse.setIsFailed(true);
                                    }

                                    return pagingResponse;
                              }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<PagingResponse>() {
                              @Override
                              protected void onStart() {
                                    // onStart runs when subscribeWith attaches the observer,
                                    // before the request starts, so loading shows for the whole
                                    // call.
                                    super.onStart();
                                    showLoading(true, null);
                              }

                              @Override
                              public void onNext(PagingResponse pagingResponse) {
                                    // Both success and error responses are delivered via onNext
                                    showLoading(false, null);

                                    // Failed leads to a generic error, a false status shows the
                                    // server's message, and a true status saves and closes.
                                    if (!pagingResponse.getIsFailed()) {
                                          // Success
                                          if (pagingResponse.getIsDataAvailable()) {
                                                // Stores the submitted details app-wide before the
                                                // screen closes.
                                                App.getInstance().setSavedTaxInfo(taxInfo);
                                                Intent intent = new Intent();
                                                // The new or updated record id is taken from the raw
                                                // response and handed back to the caller.
                                                intent.putExtra("invoiceInfoId", GeneralFunctions.getJsonValue("invoiceInfoId", pagingResponse.getOriginalResponse()));
                                                // Result code 1111 is what the calling screen gets
                                                // in its onActivityResult, together with this
                                                // intent.
                                                setResult(1111, intent);

                                                Toast.makeText(UpdateBillActivity.this, utils.getLabel("", pagingResponse.getMessage()), Toast.LENGTH_LONG).show();
                                                finish();
                                          } else {
                                                // The server message is used as a label key; the
                                                // screen stays open so the user can correct and
                                                // resend.
                                                utils.showMessage("", utils.getLabel("", pagingResponse.getMessage()));
                                          }
                                    } else {
                                          utils.showError();
                                    }
                              }

                              @Override
                              public void onError(Throwable e) {
                                    // Network and parse errors also hide the loading indicator
                                    // before the generic error shows.
                                    showLoading(false, null);
                                    utils.showError();
                              }

                              @Override
                              public void onComplete() {}
                        })
            );
      }


      // Handle toolbar back button
      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
            // The home item is the toolbar's up arrow enabled in onCreate; returning true marks
            // the tap as handled.
            if (item.getItemId() == android.R.id.home) {
                  onBackPressed();
                  return true;
            }
            return super.onOptionsItemSelected(item);
      }
}
