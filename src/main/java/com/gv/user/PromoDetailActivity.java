/*
 * Shows a promotion's HTML detail in a WebView and, when a coupon code is passed in, offers a
 * button that sends the code back to the caller. Without a code it shows a go-back button instead.
 * Top-level padding follows the system bar insets, and the toolbar's up arrow acts as back.
 */
package com.gv.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.goviet.passenger.R;

public class PromoDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_detail);
        // Padding on the root view follows the system bars, so content is not drawn under the
        // status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> applyWindowInsets(v, insets));

        String vCouponCode = getIntent().getStringExtra("vCouponCode");
        String detail = getIntent().getStringExtra("detail");

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // A non-empty coupon code shows only the use-coupon button; a null or empty code shows
        // only the go-back button.
        if(vCouponCode != null && !vCouponCode.isEmpty()) {
            findViewById(R.id.go_back_button).setVisibility(View.GONE);
            findViewById(R.id.use_coupon_button).setVisibility(View.VISIBLE);

            findViewById(R.id.use_coupon_button).setOnClickListener(v -> {
                useCoupon(vCouponCode, v);
            });
        } else {
            findViewById(R.id.use_coupon_button).setVisibility(View.GONE);
            findViewById(R.id.go_back_button).setVisibility(View.VISIBLE);

            findViewById(R.id.go_back_button).setOnClickListener(v -> {
                goBack(v);
            });
        }

        WebView webView = findViewById(R.id.web_view);

        // The detail extra is turned into a full HTML page by the shared helper and loaded with no
        // base URL.
        webView.loadDataWithBaseURL(null, generalFunctions.buildHtmlContent(this, detail), "text/html", "UTF-8", null);
    }

    private void goBack(View view) {
        onBackPressed();
    }

    /**
     * Returns RESULT_OK with the coupon code under the same vCouponCode key it arrived in, so the
     * launching screen can read it from its result.
     */
    private void useCoupon(String vCouponCode, View v) {
        Intent i = new Intent();
        i.putExtra("vCouponCode", vCouponCode);
        setResult(RESULT_OK, i);

        finish();
    }

    /**
     * Sets each side's padding to the matching system bar inset and returns the insets unconsumed,
     * so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Set padding for the content dynamically based on insets
        view.setPadding(
                systemBars.left,   // Left
                systemBars.top,    // Top
                systemBars.right,  // Right
                systemBars.bottom  // Bottom
        );

        // Return the insets to propagate them through the hierarchy if needed.
        return insets;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
