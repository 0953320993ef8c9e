/*
 * Loads the user's invoice infos into a list, showing a loading bar, an empty-list message or a
 * retryable error view, and hands a row or a blank form to UpdateBillActivity. loadInvoices
 * fetches on the IO scheduler, turns the body into a PagingResponse with parseInvoices on the
 * computation scheduler, and updates invoices and the views on the main thread. invoices is the
 * single list that both the adapter and onInvoiceClick read, so it is changed only on the main
 * thread and each change is followed by notifyDataSetChanged. billLauncher, registered in
 * onCreate, carries the results of both the row launches and the add-button launches back to
 * onBillResult.
 */
package com.gv.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.InvoiceAdapter;
import app.util.passenger.AppConstants;

import com.general.files.GeneralFunctions;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.goviet.passenger.R;
import com.model.response.PagingResponse;
import com.ui.ErrorView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's VAT invoice infos from userInvoiceInfoList. A row opens UpdateBillActivity to edit
 * it (extra "InvoiceInfo"); the add button opens it empty. A save there (result 1111) reloads the
 * list.
 */
public class ListInvoiceActivity extends BaseActivity {

    /**
     * Passed to InvoiceAdapter by reference; it is cleared and refilled in place and never
     * replaced.
     */
    private final ArrayList<HashMap<String, String>> invoices = new ArrayList<>();
    private InvoiceAdapter invoiceAdapter;
    private ProgressBar loadingBar;
    private TextView noInvoiceText;
    private ErrorView errorView;
    private ActivityResultLauncher<Intent> billLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_invoice);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_list_invoice);
        }

        loadingBar = findViewById(R.id.loading);
        noInvoiceText = findViewById(R.id.noInvoice);
        errorView = findViewById(R.id.errorView);
        // Retry reruns the whole load, which first hides the error view again.
        errorView.setOnRetryListener(this::loadInvoices);

        RecyclerView invoiceList = findViewById(R.id.rvInvoice);
        invoiceList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reports clicks with a view and a position; onInvoiceClick maps that position
        // back into invoices.
        invoiceAdapter = new InvoiceAdapter(invoices, generalFunctions, this::onInvoiceClick);
        invoiceList.setAdapter(invoiceAdapter);

        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why the launcher is created here in onCreate and not at click time.
        billLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onBillResult);
        MaterialButton addButton = findViewById(R.id.btnAddInvoice);
        // No extras are passed here, so UpdateBillActivity opens with an empty form.
        addButton.setOnClickListener(v -> billLauncher.launch(new Intent(this, UpdateBillActivity.class)));

        loadInvoices();
    }

    private void onInvoiceClick(View view, int position) {
        // Ignores positions outside the list, for example -1.
        if (position < 0 || position >= invoices.size()) {
            return;
        }
        Intent intent = new Intent(this, UpdateBillActivity.class);
        // The row map goes as a Serializable extra (HashMap is Serializable) holding the keys that
        // parseInvoices copied.
        intent.putExtra("InvoiceInfo", invoices.get(position));
        billLauncher.launch(intent);
    }

    private void onBillResult(ActivityResult result) {
        // Only 1111 triggers a reload; a cancelled screen or any other code leaves the current
        // list as it is.
        if (result.getResultCode() == 1111) {
            loadInvoices();
        }
    }

    private void loadInvoices() {
        // Both result views are hidden first, so a reload never shows an old error or empty text
        // beside the loading bar.
        errorView.setVisibility(View.GONE);
        noInvoiceText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        disposables.add(apiService.getInvoiceInfoList()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseBody) {
                        return parseInvoices(responseBody);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>() {
                    @Override
                    public void onNext(PagingResponse response) {
                        loadingBar.setVisibility(View.GONE);
                        // isFailed is set only for a null or empty body; a false status is not a
                        // failure and falls through to the empty-list message.
                        if (response.getIsFailed()) {
                            showErrorView();
                            return;
                        }
                        // The list is cleared even when no data is available, so a false-status
                        // reply empties a list that was loaded earlier.
                        invoices.clear();
                        if (response.getIsDataAvailable()) {
                            invoices.addAll(response.getDataMap());
                        }
                        invoiceAdapter.notifyDataSetChanged();
                        if (invoices.isEmpty()) {
                            String message = response.getMessage();
                            // A server message is resolved through getLabel with an empty default.
                            // With no message, the local no-invoice string is used, for example
                            // for a successful reply with an empty array.
                            noInvoiceText.setText(message == null || message.isEmpty()
                                    ? getString(R.string.message_no_invoice) : generalFunctions.getLabel("", message));
                            noInvoiceText.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing exception lands here: the loading bar is hidden and
                        // the retry view is shown, while invoices keeps its previous rows.
                        loadingBar.setVisibility(View.GONE);
                        showErrorView();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Each row keeps the keys UpdateBillActivity reads back (PassengerUtils.taxInfoFromMap) and
     * the adapter shows.
     */
    private PagingResponse parseInvoices(String responseBody) {
        PagingResponse response = new PagingResponse();
        // A null or empty body marks the response as failed and returns before any status check,
        // so the caller shows the error view.
        if (responseBody == null || responseBody.equals("")) {
            response.setIsFailed(true);
            return response;
        }
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        boolean success = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, responseBody);
        // isDataAvailable mirrors only the status flag: a true status with an empty message array
        // still counts as data, which gives an empty list and the fallback text.
        response.setIsDataAvailable(success);
        if (success) {
            JSONArray array = generalFunctions.getJsonArray(AppConstants.MESSAGE_KEY, responseBody);
            // A missing message array leaves array null, and the list stays empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject invoice = generalFunctions.getJsonObject(array, i);
                // Entries for which getJsonObject returns null are skipped, so the row count can
                // be smaller than the array length.
                if (invoice == null) {
                    continue;
                }
                HashMap<String, String> map = new HashMap<>();
                // Every row gets all eight keys, each holding the text getJsonValue returns for
                // that key.
                for (String key : new String[]{"id", "iUserId", "fullName", "companyName", "companyAddress", "taxCode", "email", "iDefault"}) {
                    map.put(key, GeneralFunctions.getJsonValue(key, invoice.toString()));
                }
                list.add(map);
            }
        } else {
            // On a false status, the message value is kept as the text for the empty view.
            response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseBody));
        }
        // Set on both paths, so the data map is an empty list, not unset, when the status is
        // false.
        response.setDataMap(list);
        return response;
    }

    private void showErrorView() {
        // Fills the error view from the two label keys before making it visible.
        generalFunctions.setErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
