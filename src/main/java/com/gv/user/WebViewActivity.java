/*
 * Shows one of two fixed external websites in a WebView, chosen by the "PAGE" intent extra, with a
 * back button and a loading bar. onCreate inflates the layout, initViews binds the views and reads
 * the extra, and loadWebPage enables JavaScript and DOM storage, installs PageWebViewClient and
 * loads the page. The client hides the loading bar when a page finishes and keeps followed links
 * inside the view.
 */
package com.gv.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.goviet.passenger.R;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    ImageView backImgView;
    TextView titleView;
    ProgressBar loadingBar;
    String pageType = "";

    private void loadWebPage() {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Set before loadUrl so the first page's finish event reaches the client and hides the
        // loading bar.
        webView.setWebViewClient(new PageWebViewClient());
        switch (pageType) {
            case "gotruck":
                webView.loadUrl("https://taxi-tai.com");
                titleView.setText("TAXI-TẢI.COM");
                break;
            case "vexere":
                webView.loadUrl("https://vexere.com");
                titleView.setText("Vé xe rẻ");
                break;
        }

    }

    private void initViews() {
        webView = findViewById(R.id.web_view);
        backImgView = findViewById(R.id.backImgView);
        titleView = findViewById(R.id.titleTxt);
        loadingBar = findViewById(R.id.loading_wallet_history);
        backImgView.setOnClickListener(this);
        pageType = getIntent().getStringExtra("PAGE");
        // A missing extra becomes "" because switching on a null String throws a
        // NullPointerException; "" matches no case, so nothing loads and the title stays as laid
        // out.
        if (pageType == null) {
            pageType = "";
        }

        loadWebPage();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImgView:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden on the first finished page; later pages leave it gone.
            if(loadingBar.getVisibility() != View.GONE){
                loadingBar.setVisibility(View.GONE);
            }

        }

        // Keep navigation inside this WebView
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
