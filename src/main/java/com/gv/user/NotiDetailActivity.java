/*
 * Loads one push notification by the id passed in the intent, shows its title, formatted time and
 * HTML body, and records the id in the shared read-id list that the notification list uses to flag
 * items as read. The request is parsed off the main thread into a NotiDetailResponse, then applied
 * on the main thread. The body goes into a WebView through an HTML template with CSS that scales
 * media to the screen width, and the WebView is made visible only when the page has finished
 * loading. Any failure hides the progress bar and shows an error.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.general.files.GeneralFunctions;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.goviet.passenger.R;
import com.model.NotiModel;
import com.model.response.NotiDetailResponse;

import java.util.ArrayList;
import java.util.List;

import app.util.passenger.AppConstants;
import app.util.passenger.JsonHelper;
import app.util.passenger.PassengerUtils;

import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class NotiDetailActivity
        extends BaseActivity {
    GeneralFunctions prefs;
    ProgressBar progressBar;
    WebView webView;
    ImageView backButton;

    private TextView titleText;
    private TextView datetimeText;
    private MaterialToolbar toolbar;

    /**
     * Fetches the notification with the given id; the parsed model is carried in the response's
     * auction-model field.
     */
    private void loadDetail(String notiId) {
        disposables.add(apiService.getPushNotificationDetail(notiId).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, NotiDetailResponse>() {
                    @Override
                    public NotiDetailResponse apply(String response) {
                        NotiDetailResponse notiDetailResponse = new NotiDetailResponse();

                        // A null or empty body sets the failed flag; otherwise the status key
                        // decides whether the message field is parsed as a NotiModel.
                        if(response != null && !response.equals("")){
                            boolean isDataAvailable =  GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response);
                            notiDetailResponse.setIsDataAvailable(isDataAvailable);

                            if(isDataAvailable){
                                String data = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
                                notiDetailResponse.setAuctionModel(new Gson().fromJson(data, NotiModel.class));
                            }
                        } else {
                            notiDetailResponse.setIsFailed(true);
                        }

                        return notiDetailResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<NotiDetailResponse>() {

                    @Override
                    public void onNext(NotiDetailResponse res) {
                        // The UI is filled only when the request succeeded, the status flag is
                        // true and a model was parsed; anything else is shown as an error.
                        if(!res.getIsFailed() && res.getIsDataAvailable() && res.getAuctionModel() != null) {
                            titleText.setText(res.getAuctionModel().getTMessage());
                            // The server time string is reformatted from dateTimePattern to
                            // timeDatePattern.
                            datetimeText.setText(prefs.formatDate(res.getAuctionModel().getDDateTime(), PassengerUtils.dateTimePattern, PassengerUtils.timeDatePattern));

                            String tContent = res.getAuctionModel().getTContent();
                            // An empty content field falls back to the description, if there is
                            // one.
                            if(TextUtils.isEmpty(tContent) && !TextUtils.isEmpty(res.getAuctionModel().getTDepscription())) {
                                tContent = res.getAuctionModel().getTDepscription();
                            }
                            // The progress bar stays visible until the WebView reports the page
                            // has finished.
                            showContent(tContent);

                            // Uses the same read-id list and key as NotiActivity, so returning to
                            // the list can show this item as read.
                            String readIdsStr = prefs.retrieveValue(AppConstants.READ_NOTIFICATION_IDS);
                            if(TextUtils.isEmpty(readIdsStr)) {
                                readIdsStr = "[]";
                            }
                            java.lang.reflect.Type type = new TypeToken<ArrayList<String>>(){}.getType();

                            List<String> readIds = (List<String>) JsonHelper.fromJson(type, readIdsStr);
                            if(readIds == null) {
                                readIds = new ArrayList<>();
                            }

                            // The list is written back only when the id is new, which avoids
                            // duplicates.
                            if(!readIds.contains(res.getAuctionModel().getIPushnotificationId())) {
                                readIds.add(res.getAuctionModel().getIPushnotificationId());
                                prefs.setValue(AppConstants.READ_NOTIFICATION_IDS, JsonHelper.toJson(readIds));
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            prefs.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure is handled like an unsuccessful response: spinner
                        // hidden, error shown.
                        progressBar.setVisibility(View.GONE);
                        prefs.showError();

                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    /**
     * Wraps the notification HTML in a page with a fixed stylesheet, loads it into the WebView and
     * reveals the view once loading finishes.
     */
    private void showContent(String content) {
        // Images are capped at the container width with proportional height, and iframes and
        // embed-responsive media are stretched to full width.
        String css = "img {\n" +
                "    max-width:100%;\n" +
                "    height:auto !important;\n" +
                "    width:auto !important;\n" +
                "}\n" +
                "\n" +
                "iframe {\n" +
                "    width:100%;\n" +
                "}\n" +
                "\n" +
                ".embed-responsive .embed-responsive-item,\n" +
                ".embed-responsive iframe {\n" +
                "    width:100%\n" +
                "},\n" +
                ".embed-responsive embed,\n" +
                ".embed-responsive object,\n" +
                ".embed-responsive video {\n" +
                "  position: absolute;\n" +
                "  top: 0;\n" +
                "  bottom: 0;\n" +
                "  left: 0;\n" +
                "  width: 100%;\n" +
                "  height: 100%;\n" +
                "  border: 0;\n" +
                "}";

        // Content is inserted into the body unescaped, so it is rendered as HTML; the viewport
        // meta turns off user zoom and the body has no margin or padding.
        String template = String.format("<html><head><meta name=\"viewport\" content=\"user-scalable=no\"/>" +
                "<style>%s</style></head><body style='margin:0; padding:0;'>%s</body></html>", css, content);
        // Single-column layout makes the text fit the screen width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDefaultFontSize(14); // Set content text font size
        // A null base URL is passed, so relative links in the content have no base to resolve
        // against.
        webView.loadDataWithBaseURL(null, template, "text/html", "UTF-8", null);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Display content after the webpage is properly loaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_detail);
        prefs = new GeneralFunctions(this);

        webView = findViewById(R.id.wvNotiDetail);
        backButton = findViewById(R.id.backImgView);
        progressBar = findViewById(R.id.loadingWebView);

        titleText = findViewById(R.id.tvTitle);
        datetimeText = findViewById(R.id.tvDatetime);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The id is read under the same extra key that NotiActivity.onItemSelected writes.
        String notiID = getIntent().getStringExtra("iPushnotificationId");
        Log.i("NotiID", "onCreate: "+notiID);
        loadDetail(notiID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if(itemID == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
