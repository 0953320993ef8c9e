/*
 * Shows the user's promotion wallet balance and accumulated points, read from a profile JSON
 * string passed in the intent, then pages through the promo transaction history into a list.
 * loadHistory sends the stored page marker. A mapping step on a background thread turns the raw
 * JSON into a response object. onNext, on the main thread, clears or appends to the shared list,
 * stores the next marker and toggles the empty and error views. The page marker and the list are
 * the state carried between calls, and each response decides whether the next request continues
 * paging or starts over.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.adapters.PromoHistoryAdapter;
import app.locale.LocaleStrings;
import app.util.passenger.AppConstants;

import com.general.files.GeneralFunctions;
import com.google.android.material.appbar.MaterialToolbar;
import com.goviet.passenger.R;
import com.model.response.CheckTransactionsResponse;
import com.ui.ErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoHistoryActivity extends BaseActivity {

    @BindView(R.id.rvHistory)
    RecyclerView rvHistory;

    @BindView(R.id.availableWallet)
    TextView availableWallet;

    @BindView(R.id.noHistory)
    TextView noHistory;

    @BindView(R.id.wipeRefresh)
    SwipeRefreshLayout wipeRefresh;

    @BindView(R.id.totalPoints)
    TextView totalPoints;

    @BindView(R.id.promoNote)
    TextView promoNote;

    @BindView(R.id.toolbar)
    MaterialToolbar toolbar;

    PromoHistoryAdapter promoAdapter;
    /**
     * Raw profile JSON from the intent; onCreate reads it once for the balance and points labels.
     */
    String userProfileJson = "";

    @BindView(R.id.errorView)
    ErrorView mErrorView;


    /**
     * Rows shown by the adapter, one map per transaction with the keys iBalance, tDescription,
     * dDateOrig and eType; the field is never reassigned, only cleared and appended to.
     */
    private List<HashMap<String, String>> promoHistory = new ArrayList<>();
    /**
     * Empty means the next request asks for the first page; otherwise it holds the marker that the
     * last successful response returned.
     */
    private String nextPage = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_history);
        ButterKnife.bind(this);

        this.userProfileJson = getIntent().getStringExtra("USER_PROFILE_JSON");

        this.promoNote.setText(LocaleStrings.getInstance().walletPromoNote);
        // The promotion wallet balance is read from the profile JSON and passed through
        // convertNumber before display.
        this.availableWallet.setText(generalFunctions.convertNumber(GeneralFunctions.getJsonValue("user_available_fPromotion_wallet", this.userProfileJson)));
        this.totalPoints.setText(String.format(getString(R.string.text_user_point), GeneralFunctions.getJsonValue("user_accumlate", this.userProfileJson)));

        rvHistory.setLayoutManager(new LinearLayoutManager(this));

        promoAdapter = new PromoHistoryAdapter(this, generalFunctions, promoHistory);
        promoAdapter.setOnItemClickListener(new PromoHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        rvHistory.setAdapter(promoAdapter);
        rvHistory.setVisibility(View.VISIBLE);

        // Pull to refresh calls loadHistory with whatever marker is stored, so after a page that
        // returned a further marker the gesture requests and appends that page rather than
        // reloading from the start.
        wipeRefresh.setOnRefreshListener(this::loadHistory);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The first load runs with nextPage empty, so the list starts fresh.
        loadHistory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadHistory() {

        // The member id, app type, "All" and the stored marker form the request; an empty marker
        // asks for the first page.
        Observable<String> request = apiService.getPromoTransactionHistory(
                generalFunctions.getMemberId(),
                AppConstants.APP_TYPE,
                "All",
                this.nextPage);

        disposables.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, CheckTransactionsResponse>() {
                    @Override
                    public CheckTransactionsResponse apply(String jsonString) {
                        CheckTransactionsResponse mping = new CheckTransactionsResponse();
                        // A null or empty body is marked failed instead of parsed, and onNext
                        // turns that into the error view when it happens on the first page.
                        if (jsonString != null && !jsonString.equals("")) {

                            boolean isDataAvail = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, jsonString);
                            mping.setIsDataAvailable(isDataAvail);
                            // The message text is kept only when status is false; the entry array
                            // below is read from the same key.
                            if (!isDataAvail) {
                                mping.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, jsonString));
                            }
                            // NextPage is copied raw, and onNext maps "" and "0" to no further
                            // page.
                            mping.setNextPage(GeneralFunctions.getJsonValue("NextPage", jsonString));

                            JSONArray dataArr = generalFunctions.getJsonArray(AppConstants.MESSAGE_KEY, jsonString);
                            // A missing or empty array leaves the data map unset, which onNext
                            // treats the same as no data.
                            if (dataArr != null && dataArr.length() > 0) {

                                ArrayList<HashMap<String, String>> items = new ArrayList<>();
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject obj = generalFunctions.getJsonObject(dataArr, i);

                                    HashMap<String, String> dataMap = new HashMap<>();
                                    // Each entry is flattened into a map of four string fields,
                                    // read back from the object's JSON text.
                                    dataMap.put("iBalance", GeneralFunctions.getJsonValue("iBalance", obj.toString()));
                                    dataMap.put("tDescription", GeneralFunctions.getJsonValue("tDescription", obj.toString()));
                                    dataMap.put("dDateOrig", GeneralFunctions.getJsonValue("dDateOrig", obj.toString()));
                                    dataMap.put("eType", GeneralFunctions.getJsonValue("eType", obj.toString()));
                                    items.add(dataMap);
                                }

                                mping.setDataMap(items);
                            }

                            mping.setLblBalance(GeneralFunctions.getJsonValue("user_available_balance", jsonString));

                        } else {
                            mping.setIsFailed(true);
                        }

                        return mping;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<CheckTransactionsResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // onStart runs when subscribeWith is called, which is on the main thread
                        // here, so the spinner shows before the request goes out.
                        wipeRefresh.setRefreshing(true);
                    }

                    @Override
                    public void onNext(CheckTransactionsResponse response) {
                        wipeRefresh.setRefreshing(false);
                        if (!response.getIsFailed()) {
                            mErrorView.setVisibility(View.GONE);

                            // No page marker means the first page was loaded, so start a fresh list
                            if (TextUtils.isEmpty(PromoHistoryActivity.this.nextPage)) {
                                PromoHistoryActivity.this.promoHistory.clear();
                            }

                            // Example: with nextPage empty and a response carrying three entries
                            // and NextPage "2", the list is cleared, the three rows are added and
                            // nextPage becomes "2", so the following call requests page "2" and
                            // appends to these rows.
                            if (response.getIsDataAvailable() && response.getDataMap() != null) {
                                PromoHistoryActivity.this.promoHistory.addAll(response.getDataMap());

                                if ("".equals(response.getNextPage()) || "0".equals(response.getNextPage())) {
                                    PromoHistoryActivity.this.nextPage = "";
                                } else {
                                    PromoHistoryActivity.this.nextPage = response.getNextPage();
                                }
                            } else {
                                // Without data the marker resets, so the next load starts from the
                                // first page; the server message replaces the empty text only when
                                // nothing is listed yet.
                                PromoHistoryActivity.this.nextPage = "";
                                if (PromoHistoryActivity.this.promoHistory.size() == 0 && !TextUtils.isEmpty(response.getMessage())) {
                                    noHistory.setText(generalFunctions.getLabel("", response.getMessage()));
                                }
                            }


                            // The empty label follows the list size after both branches, so it
                            // stays hidden when earlier pages are still shown.
                            if (PromoHistoryActivity.this.promoHistory.size() == 0) {
                                PromoHistoryActivity.this.noHistory.setVisibility(View.VISIBLE);
                            } else {
                                PromoHistoryActivity.this.noHistory.setVisibility(View.GONE);
                            }
                            PromoHistoryActivity.this.promoAdapter.notifyDataSetChanged();
                        } else {
                            // A failed later page leaves the rows already shown and shows no
                            // error; only a failure on the first page brings up the error view.
                            if (TextUtils.isEmpty(PromoHistoryActivity.this.nextPage)) {
                                showError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        wipeRefresh.setRefreshing(false);
                        // Transport errors show the error view whatever page was requested, and
                        // the list keeps its rows.
                        showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }


    /**
     * Fills the error view's labels, shows it, and sets a retry that calls loadHistory again with
     * the current marker.
     */
    private void showError() {
        generalFunctions.setErrorView(mErrorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        if (mErrorView.getVisibility() != View.VISIBLE) {
            mErrorView.setVisibility(View.VISIBLE);
        }
        mErrorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                loadHistory();
            }
        });
    }
}
