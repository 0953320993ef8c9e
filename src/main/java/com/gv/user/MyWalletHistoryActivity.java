/*
 * Pages through the wallet's transaction history. loadHistory asks getTransactionHistory for page
 * 1 or for the page in nextPage, parseHistory turns the reply into a CheckTransactionsResponse on
 * a computation thread, and onNext merges it into the transactions list the adapter shows.
 * onCreate, pull to refresh and the error view's retry load page 1, and the scroll listener asks
 * for the next page at the bottom. The loading flag and nextPage are shared by the listener and
 * loadHistory, and they keep scrolling from starting a second request while one runs.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.PromoHistoryAdapter;
import app.util.passenger.AppConstants;

import com.general.files.GeneralFunctions;
import com.google.android.material.appbar.MaterialToolbar;
import com.goviet.passenger.R;
import com.model.response.CheckTransactionsResponse;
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
 * The main wallet's transactions from getTransactionHistory, a page at a time: the balance on top,
 * then each credit or debit. Pull to refresh starts again from page 1; scrolling to the end loads
 * the next page while the server names one.
 */
public class MyWalletHistoryActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefresh;
    private TextView balanceText;
    private TextView noHistoryText;
    private ErrorView errorView;
    private PromoHistoryAdapter historyAdapter;

    /**
     * The adapter holds this same list object, so rows are changed in place with clear and addAll,
     * followed by notifyDataSetChanged. The field is never reassigned.
     */
    private final ArrayList<HashMap<String, String>> transactions = new ArrayList<>();
    /**
     * Empty when no further page is pending.
     */
    private String nextPage = "";
    /**
     * True from the start of a request until its result or error arrives. The scroll listener
     * starts no request while it is set.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_history);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(generalFunctions.getLabel("Lịch sử giao dịch", "LBL_VIEW_TRANS_HISTORY"));
        }

        swipeRefresh = findViewById(R.id.wipeRefresh);
        balanceText = findViewById(R.id.availableWallet);
        noHistoryText = findViewById(R.id.noHistory);
        errorView = findViewById(R.id.errorView);

        RecyclerView historyList = findViewById(R.id.rvHistory);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new PromoHistoryAdapter(this, generalFunctions, transactions);
        historyList.setAdapter(historyAdapter);
        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A next page loads only when all four hold: the list is scrolling down (dy > 0),
                // no request is running, the server named a next page, and the list cannot scroll
                // further down, meaning its end is on screen.
                if (dy > 0 && !loading && !TextUtils.isEmpty(nextPage) && !recyclerView.canScrollVertically(1)) {
                    loadHistory(false);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(() -> loadHistory(true));
        errorView.setOnRetryListener(() -> loadHistory(true));

        loadHistory(true);
    }

    private void loadHistory(final boolean firstPage) {
        loading = true;
        // Page 1 for a refresh; otherwise the page the last reply named.
        String page = firstPage ? "1" : nextPage;
        disposables.add(apiService.getTransactionHistory(generalFunctions.getMemberId(), AppConstants.APP_TYPE, "All", page)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, CheckTransactionsResponse>() {
                    @Override
                    public CheckTransactionsResponse apply(String responseBody) {
                        // Parsing runs on the computation scheduler, away from the main thread;
                        // only the parsed result is handled on the main thread.
                        return parseHistory(responseBody);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CheckTransactionsResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The refresh spinner shows for every request, later pages included.
                        swipeRefresh.setRefreshing(true);
                    }

                    @Override
                    public void onNext(CheckTransactionsResponse response) {
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                        // A reply that parseHistory marked failed, from a null or empty body, is
                        // treated like a network error.
                        if (response.getIsFailed()) {
                            onLoadFailed(firstPage);
                            return;
                        }
                        errorView.setVisibility(View.GONE);
                        // Old rows are cleared only once a new first page has arrived, so a failed
                        // refresh does not empty the list.
                        if (firstPage) {
                            transactions.clear();
                        }
                        if (response.getIsDataAvailable() && response.getDataMap() != null) {
                            transactions.addAll(response.getDataMap());
                        } else if (transactions.isEmpty() && !TextUtils.isEmpty(response.getMessage())) {
                            noHistoryText.setText(generalFunctions.getLabel("", response.getMessage()));
                        }
                        String next = response.getNextPage();
                        // An empty or "0" NextPage ends paging. For example, "3" is kept and
                        // requested next, while "0" sets nextPage to "" and the scroll listener
                        // stops asking.
                        nextPage = TextUtils.isEmpty(next) || "0".equals(next) ? "" : next;
                        // The balance is replaced only when the reply has one, so a reply without
                        // it keeps the last shown value.
                        if (!TextUtils.isEmpty(response.getLblBalance())) {
                            balanceText.setText(generalFunctions.convertNumber(response.getLblBalance()));
                        }
                        // Decided after rows are added, so the empty text shows only when neither
                        // old nor new rows exist.
                        noHistoryText.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
                        historyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                        onLoadFailed(firstPage);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * The rows come in the message array; each keeps the four fields the row shows.
     */
    private CheckTransactionsResponse parseHistory(String responseBody) {
        CheckTransactionsResponse response = new CheckTransactionsResponse();
        // A null or empty body is a failure, not an empty history.
        if (responseBody == null || responseBody.equals("")) {
            response.setIsFailed(true);
            return response;
        }
        boolean dataAvailable = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, responseBody);
        response.setIsDataAvailable(dataAvailable);
        // Next page and balance are read whatever the status, so a reply without rows can still
        // update them.
        response.setNextPage(GeneralFunctions.getJsonValue("NextPage", responseBody));
        response.setLblBalance(GeneralFunctions.getJsonValue("user_available_main_wallet", responseBody));
        if (!dataAvailable) {
            response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseBody));
            return response;
        }
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // With a true status, message holds an array of transaction objects. A missing array gives
        // no rows, and entries getJsonObject cannot read as objects are skipped.
        JSONArray data = generalFunctions.getJsonArray(AppConstants.MESSAGE_KEY, responseBody);
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject obj = generalFunctions.getJsonObject(data, i);
            if (obj == null) {
                continue;
            }
            HashMap<String, String> row = new HashMap<>();
            row.put("iBalance", GeneralFunctions.getJsonValue("iBalance", obj.toString()));
            row.put("tDescription", GeneralFunctions.getJsonValue("tDescription", obj.toString()));
            row.put("dDateOrig", GeneralFunctions.getJsonValue("dDateOrig", obj.toString()));
            row.put("eType", GeneralFunctions.getJsonValue("eType", obj.toString()));
            rows.add(row);
        }
        response.setDataMap(rows);
        return response;
    }

    /**
     * A failed first page shows the error view; a failed later page keeps the rows shown.
     */
    private void onLoadFailed(boolean firstPage) {
        if (firstPage) {
            generalFunctions.setErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
            errorView.setVisibility(View.VISIBLE);
        } else {
            generalFunctions.showError();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
