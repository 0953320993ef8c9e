/*
 * Shows a card-payment page in a WebView, loading the URL passed in the intent's url extra with
 * JavaScript enabled. Each link the page follows is loaded in the same WebView. The back image
 * returns to the previous screen.
 */
package com.gv.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.ui.ErrorView;

public class PaymentActivity extends AppCompatActivity {
    GeneralFunctions prefs;
    TextView titleText;
    ImageView backButton;
    WebView webView;
    ProgressBar progressBar;
    ErrorView errorView;
    LinearLayout container;
    /**
     * Set from the intent in onCreate; the default empty string is replaced there, by null if the
     * extra is absent.
     */
    public String paymentUrl = "";

    public void hideLoading() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * loadUrl only starts loading, so the progress bar is hidden as soon as the request begins,
     * not when the page finishes.
     */
    public void loadPaymentUrl() {
        webView.loadUrl(paymentUrl);
        hideLoading();
    }

    public void setPaymentTitle() {
        titleText.setText("Thanh toán tiền qua thẻ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        prefs = new GeneralFunctions(getActivityContext());
        titleText = findViewById(R.id.titleTxt);
        backButton = findViewById(R.id.backImgView);
        progressBar = findViewById(R.id.loading);
        errorView = findViewById(R.id.errorView);
        container = findViewById(R.id.container);

        webView = findViewById(R.id.webview);

        webView.setWebViewClient(new UrlOverrideClient());
        // JavaScript is turned on before the first load, so the payment page's scripts run.
        webView.getSettings().setJavaScriptEnabled(true);
        paymentUrl = getIntent().getStringExtra("url");

        setPaymentTitle();

        backButton.setOnClickListener(new BackClickListener());
        loadPaymentUrl();
    }

    public Context getActivityContext() {
        return PaymentActivity.this;
    }

    // Keeps every navigation inside this WebView
    private class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Acts only on clicks from the back image, calling the superclass's back handling
            // directly.
            int i = view.getId();
            if(i == R.id.backImgView) {
                PaymentActivity.super.onBackPressed();
            }
        }
    }
}
