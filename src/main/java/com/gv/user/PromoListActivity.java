/*
 * Lets the user pick a promo code for a booking and returns it to the calling screen. onCreate
 * reads the current code, car type and distance from the intent. loadPromos then fetches the list
 * into the adapter, filtered by car type when one was given. The adapter reports a selection
 * through onCouponSelected, which stores the code and its car type ids and swaps the use and
 * ignore buttons; onCouponApplied opens a detail screen whose returned code is matched back to a
 * listed promo. Every exit that picks or clears a code goes through finishWithCoupon with result
 * code 1112.
 */
package com.gv.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PromoAdapter;

import com.general.files.GeneralFunctions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.goviet.passenger.R;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PromoListActivity extends BaseActivity implements PromoAdapter.PromoActionListener, View.OnClickListener {

    private PromoAdapter couponAdapter;
    private View contentView;

    /**
     * Selected code; it starts as the one passed in the intent and changes with each adapter
     * selection.
     */
    private String couponCode;
    /**
     * Car type ids of the selected promo; only onCouponSelected sets it, so it stays null until
     * the user picks one.
     */
    private String carTypeIds;
    private MaterialButton useCouponButton;
    private MaterialButton ignoreCouponButton;
    private ActivityResultLauncher<Intent> resultLauncher;
    private CircularProgressIndicator progressIndicator;
    /**
     * -1 means no car type filter when loading promos.
     */
    private int carType = -1;
    private TextView messageView;
    private MaterialButton retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_list);

        // Pads the root view by the system bar insets so content is not drawn under the status or
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // -1 is passed as the fallback and is the value loadPromos treats as no car type.
        carType = generalFunctions.parseIntValue(-1, getIntent().getStringExtra("carType"));

        contentView = findViewById(R.id.content_view);
        RecyclerView promoCodeView = findViewById(R.id.recycler_view);
        promoCodeView.setLayoutManager(new LinearLayoutManager(this));
        couponAdapter = new PromoAdapter(this, generalFunctions);
        couponAdapter.setActionListener(this);
        couponCode = getIntent().getStringExtra("vCouponCode");
        carType = generalFunctions.parseIntValue(-1, getIntent().getStringExtra("carType"));

        // 0.0 is the fallback passed for a missing distance; a distance extra of "2500" becomes
        // 2.5 after the division below, before reaching the adapter.
        double currentDistance = generalFunctions.parseDouble(0.0, getIntent().getStringExtra("distance"));

        // Distance arrives in metres; the adapter works in kilometres
        currentDistance = currentDistance / 1000;

        couponAdapter.setSelectedCoupon(couponCode, currentDistance);
        promoCodeView.setAdapter(couponAdapter);
        useCouponButton = findViewById(R.id.use_coupon_button);
        useCouponButton.setOnClickListener(this);
        ignoreCouponButton = findViewById(R.id.ignore_coupon_button);
        ignoreCouponButton.setOnClickListener(this);
        retryButton = findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        // With no current code only the ignore button is offered; a non-empty code leaves both
        // buttons in their layout state until a selection changes them.
        if (couponCode == null || couponCode.isEmpty()) {
            useCouponButton.setVisibility(View.GONE);
            ignoreCouponButton.setVisibility(View.VISIBLE);
        }
        progressIndicator = findViewById(R.id.progress_indicator);
        messageView = findViewById(R.id.message_text_view);
        // Registration happens in onCreate because AndroidX requires result launchers to be
        // registered before the activity is started.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCouponResult);

        loadPromos();
    }

    /**
     * Any other result, such as the user backing out of the detail screen, leaves this list open.
     */
    private void onCouponResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == RESULT_OK && data != null) {
            finishWithCoupon(data.getStringExtra("vCouponCode"), carTypeIdsOf(data.getStringExtra("vCouponCode")));
        }
    }

    /**
     * The detail screen hands back only the code, so its car types come from the listed promo.
     */
    private String carTypeIdsOf(String code) {
        // Example: a returned code "ABC" matching a listed promo whose carTypeIds is "1,3" yields
        // "1,3"; the first match wins, and a null code or no match yields "".
        for (HashMap<String, String> promo : couponAdapter.getItems()) {
            if (code != null && code.equals(promo.get("vCouponCode"))) {
                return promo.get("carTypeIds");
            }
        }
        return "";
    }

    /**
     * Result code 1112 is used instead of RESULT_OK, so the caller must test for that value; both
     * extras are always set, and the ignore button sends empty strings for both.
     */
    private void finishWithCoupon(String couponCode, String carTypeIds) {
        Intent result = new Intent();
        result.putExtra("vCouponCode", couponCode);
        result.putExtra("carTypeIds", carTypeIds);
        setResult(1112, result);
        finish();
    }

    private void loadPromos() {
        Observable<String> request;
        // -1 calls the overload without a car type, so no car type is sent with the request.
        if (carType == -1) {
            request = apiService.promo(generalFunctions.getMemberId());
        } else {
            request = apiService.promo(generalFunctions.getMemberId(), carType);
        }
        disposables.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    // onStart runs on the subscribing main thread before the request and hides the
                    // content, message and retry, so only the spinner shows while loading.
                    @Override
                    protected void onStart() {
                        progressIndicator.setIndeterminate(true);
                        progressIndicator.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.GONE);
                        messageView.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                        super.onStart();
                    }

                    @Override
                    public void onNext(String s) {
                        progressIndicator.setVisibility(View.GONE);
                        progressIndicator.setIndeterminate(false);
                        // Only an Action of "1" counts as success; any other value shows the
                        // general error with retry.
                        if (GeneralFunctions.getJsonValue("Action", s).equals("1")) {
                            // Gson maps the promos field, read as a string, into a list of string
                            // maps with one map per promo.
                            ArrayList<HashMap<String, String>> mappedPromos = new Gson().fromJson(
                                    GeneralFunctions.getJsonValue("promos", s),
                                    new TypeToken<ArrayList<HashMap<String, String>>>() {
                                    }.getType());

                            // An empty list shows the no-promo message without retry, and the
                            // content stays hidden as onStart left it.
                            if (mappedPromos == null || mappedPromos.isEmpty()) {
                                messageView.setVisibility(View.VISIBLE);
                                messageView.setText(R.string.message_no_promo);
                                return;
                            }
                            couponAdapter.replaceItems(mappedPromos);
                            // The total text shows how many promos this response parsed.
                            final TextView promoText = findViewById(R.id.total_promo_text);
                            promoText.setText(
                                    String.format(
                                            getString(R.string.text_total_promo_format),
                                            mappedPromos.size()));
                            contentView.setVisibility(View.VISIBLE);
                        } else {
                            messageView.setVisibility(View.VISIBLE);
                            messageView.setText(R.string.message_general_error);
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText(R.string.message_general_error);
                        retryButton.setVisibility(View.VISIBLE);
                        progressIndicator.setVisibility(View.GONE);
                        progressIndicator.setIndeterminate(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    @Override
    public void onCouponApplied(String couponCode, String detail) {
        Intent promoDetailIntent = new Intent(this, PromoDetailActivity.class);
        promoDetailIntent.putExtra("vCouponCode", couponCode);
        promoDetailIntent.putExtra("detail", detail);
        resultLauncher.launch(promoDetailIntent);
    }

    @Override
    public void onCouponSelected(String couponCode, String carTypeIds) {
        this.couponCode = couponCode;
        this.carTypeIds = carTypeIds;
        if (couponCode != null && !couponCode.isEmpty()) {
            useCouponButton.setVisibility(View.VISIBLE);
            ignoreCouponButton.setVisibility(View.GONE);
        } else {
            useCouponButton.setVisibility(View.GONE);
            ignoreCouponButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == useCouponButton.getId()) {
            finishWithCoupon(this.couponCode, this.carTypeIds);
        }
        if (v.getId() == ignoreCouponButton.getId()) {
            finishWithCoupon("", "");
        } else if (v.getId() == retryButton.getId()) {
            loadPromos();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so no coupon result is set from here.
        if (item.getItemId() == android.R.id.home) {
            // Handle toolbar back button click
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
