/*
 * Collects a subject and a message, checks that neither is blank, and sends them through
 * sendContactQuery together with the member id and AppConstants.contactQueryId. onCreate sets up
 * the screen in this order: inflate getLayoutId, bind the two fields, then wire the send button to
 * submit. The reply is handled on the main thread. A non-empty reply with a true status shows a
 * confirmation whose button finishes the activity; any other result shows an error and leaves the
 * screen and its text as they were.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.ui.GenerateAlertBox;

import app.util.passenger.AppConstants;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Support: the passenger writes a subject and a message, which go to the support team through
 * sendContactQuery. A success is confirmed and closes the screen; a refusal shows the server's
 * reason and keeps what was written.
 */
public class ContactUsActivity extends BaseActivity {
    EditText subjectBox;
    EditText messageBox;

    protected int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindFields and the findViewById calls, or they would find
        // no views.
        setContentView(getLayoutId());
        findViewById(R.id.backImgView).setOnClickListener(view -> onBackPressed());
        bindFields();
        findViewById(R.id.btn_send).setOnClickListener(view -> submit());
    }

    protected void bindFields() {
        subjectBox = findViewById(R.id.subjectBox);
        messageBox = findViewById(R.id.messageBox);
    }

    /** Marks each empty field; true when none is. */
    protected boolean validate() {
        // The non-short-circuit & runs isFilled on both fields, so one tap with both empty marks
        // both. With && the check would stop after an empty subject and leave the message
        // unmarked.
        return isFilled(subjectBox) & isFilled(messageBox);
    }

    protected String getSubject() {
        // This is trimmed the same way isFilled checks, so a value that passed validation is never
        // blank.
        return subjectBox.getText().toString().trim();
    }

    protected String getMessage() {
        return messageBox.getText().toString().trim();
    }

    protected boolean isFilled(EditText field) {
        // Whitespace-only input counts as empty: for example, "   " trims to "" and gets the
        // required-field error.
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(generalFunctions.getLabel(getString(R.string.message_home_required_field), "LBL_FEILD_REQUIRD_ERROR_TXT"));
            return false;
        }
        return true;
    }

    private void submit() {
        if (!validate()) {
            return;
        }
        // The arguments go in the order query id, member id, message, subject, so the subject
        // comes last.
        disposables.add(apiService.sendContactQuery(AppConstants.contactQueryId, generalFunctions.getMemberId(), getMessage(), getSubject())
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
                        // The message is read before the status check so that both branches can
                        // use it.
                        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
                        // Success needs both a non-empty reply and a true status; anything else
                        // falls to the error branch.
                        if (!TextUtils.isEmpty(response) && GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response)) {
                            GenerateAlertBox alertBox = generalFunctions.createAlertBox("",
                                    generalFunctions.getLabel(getString(R.string.message_query_sent), message));
                            // The screen closes only when the confirmation's button is tapped,
                            // after the box is dismissed.
                            alertBox.setButtonClickListener(btnId -> {
                                alertBox.dismiss();
                                finish();
                            });
                        } else {
                            // The activity stays open, so the typed subject and message are kept
                            // for another try.
                            generalFunctions.showMessage("", generalFunctions.getLabel(getString(R.string.message_general_error), message));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false, null);
                        // A failed request ends here with the generic error, and the fields keep
                        // their text.
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
