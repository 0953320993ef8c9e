package com.gv.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.adapters.PromotionAdapter;

import com.goviet.passenger.R;
import com.model.PromotionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a promotions list filled with one fixed sample entry after a delay. No request is made.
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
     * The adapter holds this same list instance, so it is only changed in place.
     */
    private List<PromotionModel> promotions = new ArrayList<>();

    PromotionAdapter promotionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        ButterKnife.bind(this);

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
        wipeRefresh.setRefreshing(true);
        // The list is emptied before the delay, so a refresh ends with exactly one entry rather
        // than adding another.
        promotions.clear();

        // Fills the list with a sample entry after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PromotionModel item = new PromotionModel();
                item.setTitle("Title 1");
                item.setDescription("Description...");
                item.setExpiredDate("20-10-2019");
                item.setUsing(true);
                promotions.add(item);
                promotionsAdapter.notifyDataSetChanged();

                // The spinner stops only after the entry is added.
                wipeRefresh.setRefreshing(false);
            }
        }, 1000);
    }
}
