/*
 * Loads one static page. onCreate reads the page id and calls loadPage, which also serves as the
 * error view's retry. loadPage fetches the page with staticPage and pulls out page_desc on a
 * computation thread. Back on the main thread, it either shows the page in the WebView, wrapped by
 * buildHtmlContent, or switches to the error view.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.util.passenger.AppConstants;

import com.general.files.GeneralFunctions;
import com.google.android.material.appbar.MaterialToolbar;
import com.goviet.passenger.R;
import com.ui.ErrorView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows one of the back end's static pages (terms, policies...) by its id, the extra "staticpage":
 * staticPage answers the page's HTML as page_desc. A failed or empty answer shows the error view
 * with a retry.
 */
public class StaticPageActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar loadingBar;
    private ErrorView errorView;
    /**
     * Never null: a missing "staticpage" extra becomes "", which is still sent to staticPage.
     */
    private String pageId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_page);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_static_page);
        }

        webView = findViewById(R.id.web_view);
        loadingBar = findViewById(R.id.loading);
        errorView = findViewById(R.id.errorView);
        errorView.setOnRetryListener(this::loadPage);

        String extra = getIntent().getStringExtra("staticpage");
        pageId = extra == null ? "" : extra;
        loadPage();
    }

    private void loadPage() {
        // Each call, retries included, starts by hiding the error view and showing the loading
        // bar.
        errorView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        disposables.add(apiService.staticPage(pageId, AppConstants.APP_TYPE, generalFunctions.getMemberId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String responseBody) {
                        // A null or empty body maps to "" rather than null, so onNext handles it
                        // the same way as a reply without page_desc.
                        if (responseBody == null || responseBody.equals("")) {
                            return "";
                        }
                        return GeneralFunctions.getJsonValue("page_desc", responseBody);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String pageHtml) {
                        loadingBar.setVisibility(View.GONE);
                        // An empty page counts as a failure, just as a network error does in
                        // onError.
                        if (TextUtils.isEmpty(pageHtml)) {
                            showErrorView();
                            return;
                        }
                        // The WebView is made visible again here because showErrorView hides it
                        // after a failure, and a retry may follow.
                        webView.setVisibility(View.VISIBLE);
                        // The HTML is wrapped by buildHtmlContent and loaded as UTF-8 text/html
                        // with no base URL.
                        webView.loadDataWithBaseURL(null, generalFunctions.buildHtmlContent(StaticPageActivity.this, pageHtml),
                                "text/html", "UTF-8", null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingBar.setVisibility(View.GONE);
                        showErrorView();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void showErrorView() {
        webView.setVisibility(View.GONE);
        // Every failure fills the error view from the same error and no-internet labels, whatever
        // the cause.
        generalFunctions.setErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
