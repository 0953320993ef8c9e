/*
 * Lists the member's promo codes and reloads them on pull to refresh. loadPromotions empties the
 * shared list and requests the promo endpoint. On the main thread it converts each returned entry
 * into a model for the adapter, then toggles the empty label. Each load begins by emptying the
 * list and then fills it from one response.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.adapters.PromotionAdapter;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.model.PromotionModel;

import app.util.passenger.AppConstants;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's promo codes from the promo endpoint: title, description, expiry date and whether
 * the user has used the code.
 */
public class PromotionsActivity extends BaseActivity {

    @BindView(R.id.rvPromotions)
    RecyclerView rvPromotions;
    @BindView(R.id.backImgView)
    ImageView backImgView;
    @BindView(R.id.noPromotion)
    TextView noPromotion;
    @BindView(R.id.wipeRefresh)
    SwipeRefreshLayout wipeRefresh;

    /**
     * Backing list for the adapter; loadPromotions clears it and onNext appends to it.
     */
    private List<PromotionModel> promotions = new ArrayList<>();

    PromotionAdapter promotionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        ButterKnife.bind(this);

        // The back image acts as the up button through onBackPressed.
        backImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rvPromotions.setLayoutManager(new LinearLayoutManager(this));

        promotionsAdapter = new PromotionAdapter(this, promotions);
        promotionsAdapter.setOnPromotionClickListener(new PromotionAdapter.OnPromotionClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        rvPromotions.setAdapter(promotionsAdapter);
        rvPromotions.setVisibility(View.VISIBLE);

        wipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPromotions();
            }
        });

        loadPromotions();
    }

    private void loadPromotions() {
        // The spinner is set by hand because this method also runs from onCreate, not only from
        // the refresh gesture.
        wipeRefresh.setRefreshing(true);
        // The list is emptied before the request, so a refresh shows the server's list only once.
        promotions.clear();
        promotionsAdapter.notifyDataSetChanged();

        // Fills the list with the user's promo codes
        disposables.add(apiService.promo(generalFunctions.getMemberId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        // A false status is treated like an empty array, so the loop adds nothing
                        // and the empty label shows.
                        JSONArray promos = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response)
                                ? GeneralFunctions.getJsonArray("promos", response) : null;
                        for (int i = 0; promos != null && i < promos.length(); i++) {
                            // The JSON text of each entry is read field by field with the string
                            // helpers.
                            String promo = promos.optJSONObject(i).toString();
                            PromotionModel item = new PromotionModel();
                            item.setTitle(GeneralFunctions.getJsonValue("tDescription", promo));
                            // The detail field holds HTML; Html.fromHtml drops the markup, and
                            // trim removes leading and trailing whitespace.
                            item.setDescription(Html.fromHtml(GeneralFunctions.getJsonValue("detail", promo)).toString().trim());
                            String expiry = GeneralFunctions.getJsonValue("dExpiryDate", promo);
                            // "0000-00-00" shows as a blank date; other values are reformatted
                            // from year-month-day to day-month-year.
                            item.setExpiredDate("0000-00-00".equals(expiry) ? "" : generalFunctions.formatDate(expiry, "yyyy-MM-dd", "dd-MM-yyyy"));
                            // A code the user has used at least once is in use.
                            item.setUsing(generalFunctions.parseIntValue(0, GeneralFunctions.getJsonValue("iUsed", promo)) > 0);
                            promotions.add(item);
                        }
                        promotionsAdapter.notifyDataSetChanged();
                        noPromotion.setVisibility(promotions.isEmpty() ? View.VISIBLE : View.GONE);

                        // The spinner stops only after the entries are added.
                        wipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        wipeRefresh.setRefreshing(false);
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
