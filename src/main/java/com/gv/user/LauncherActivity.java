package com.gv.user;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.App;
import com.event.CheckLocationPermsEvent;
import com.general.files.ActivityNavigator;
import com.general.files.GeneralFunctions;
import com.general.files.LinkLauncher;
import com.general.files.NetworkUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.goviet.passenger.R;
import com.model.response.GeneralConfigResponse;
import com.ui.GenerateAlertBox;
import com.ui.widgets.ellipsis.EllipsisProgress;

import events.EventSubscriber;

import java.util.Calendar;

import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;
import app.util.passenger.PreferenceStore;

import org.greenrobot.eventbus.ThreadMode;

import request.ApiRequest;

import mainthread.MainThreadScheduler;

import disposable.ApiDisposable;

import mapper.ResponseMapper;

import observer.ResponseObserver;

import logging.AppLogger;

import schedulers.RxSchedulers;

public class LauncherActivity extends BaseActivity implements GenerateAlertBox.HandleAlertBtnClick {
    GeneralFunctions prefs;
    private EllipsisProgress loadingIndicator;
    private GenerateAlertBox alertBox;
    private ActivityNavigator navigator;
    private String alertType = "";
    long lastAutoLoginTime = 0;
    String responseBody = "";

    private static void logTokenError(Exception error) {
        AppLogger.error(error, "Error occurred when getting firebase message token");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);

        loadingIndicator = findViewById(R.id.loading_indicator);
        navigator = new ActivityNavigator(this);

        PreferenceStore.instance.setFlag(this, false);

        prefs = new GeneralFunctions(this);

        prefs.setValue("isInLauncher", "true");
        alertBox = new GenerateAlertBox(this);
        alertBox.setOnAlertButtonClick(this);
        setupDefaultAlert();
        alertBox.setCancelable(false);
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                String rfc = deepLink.getQueryParameter("referral_code");
                                String pid = deepLink.getQueryParameter("passenger_id");
                                String token = deepLink.getQueryParameter("token");

                                if (!TextUtils.isEmpty(rfc)) {
                                    PreferenceStore.instance.putString(LauncherActivity.this, "unusedReferralCode", rfc);
                                } else if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(token)) {
                                    prefs.setUserId(pid);
                                    PreferenceStore.instance.putString(LauncherActivity.this, "currentUserToken", token);
                                }
                            }
                        }
                        checkRequirements(true);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        checkRequirements(true);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (alertBox != null)
            alertBox.dismiss();
        super.onDestroy();

        prefs.setValue("isInLauncher", "false");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        alertBox.dismiss();

        switch (requestCode) {
            case 52:
                alertBox.dismiss();
                checkRequirements(false);
                break;
            case 2425:
                checkRequirements(false);
                break;
        }
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    public void onCheckLocationPermissionEvent(CheckLocationPermsEvent event) {
        ActivityCompat.requestPermissions(LauncherActivity.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                51);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 51) {
            alertBox.dismiss();
            checkRequirements(false);
        }
    }

    public void checkRequirements(boolean addLocationListener) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            showPlayServiceAlert(getString(R.string.message_require_update_google_play_service));
        } else if (status != ConnectionResult.SUCCESS) {
            showPlayServiceAlert(getString(R.string.message_require_update_google_play_service));
        } else {
            if (!prefs.hasLocationPermission(addLocationListener)) {
                showPermissionAlert();
            } else {
                if (!NetworkUtils.isNetworkAvailable(getApplication())) {
                    showNoInternetAlert();
                } else {
                    if (!prefs.isGpsEnabled()) {
                        showGpsAlert();
                    } else {
                        continueLaunch();
                    }
                }
            }
        }
    }

    public void continueLaunch() {
        showLoading();
        if (prefs.isUserLoggedIn()) {
            String token = PreferenceStore.instance.getString(this, "currentUserToken", "");
            if (TextUtils.isEmpty(token)) {
                //no token: fetch general config data
                fetchGeneralConfig();
            } else {
                //call autoLogin
                autoLogin();
            }
        } else {
            //case when app is still logged out
            fetchGeneralConfig();
        }
    }

    public void autoLogin() {
        lastAutoLoginTime = Calendar.getInstance().getTimeInMillis();
        AppLogger.info("autoLogin: " + prefs.getUserId() + " " + "Android" + " " + PassengerUtils.getVersionName() + " " + AppConstants.APP_TYPE);
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(this::onFirebaseTokenTask)
                .addOnFailureListener(LauncherActivity::logTokenError);
    }

    private void onFirebaseTokenTask(Task<InstanceIdResult> task) {
        String token = null;

        try {
            if (task.isSuccessful() && task.getResult() != null) {
                token = task.getResult().getToken();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        ApiRequest<String> detailRequest = apiService.getDetail(
                prefs.getUserId(),
                "Android",
                PassengerUtils.getVersionName(),
                AppConstants.APP_TYPE,
                token
        );

        ApiDisposable detailDisposable = detailRequest
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .map(new DetailMapper(LauncherActivity.this))
                .observeOn(MainThreadScheduler.get())
                .subscribe(new DetailCallback(LauncherActivity.this));

        disposables.add(detailDisposable);
    }

    public void fetchGeneralConfig() {
        ApiRequest<String> generalConfigRequest = apiService.generalConfigData(
                AppConstants.APP_TYPE,
                PassengerUtils.getVersionName()
        );

        ApiDisposable generalConfigDisposable = generalConfigRequest
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .map(new ResponseMapper<String, GeneralConfigResponse>() {
                    @Override
                    public GeneralConfigResponse apply(String body) {
                        GeneralConfigResponse configResponse = new GeneralConfigResponse();

                        if (body == null || body.equals("")) {
                            configResponse.setError(true);
                        } else {
                            boolean isSuccess = GeneralFunctions.isSuccess(AppConstants.STATUS_KEY, body);
                            configResponse.setSuccess(isSuccess);

                            String isAppUpdate = GeneralFunctions.getJsonValue("isAppUpdate", body);
                            configResponse.setAppUpdate("".equals(isAppUpdate) ? false : "true".equals(isAppUpdate));

                            configResponse.setUpdateMessage(GeneralFunctions.getJsonValue("message_update", body));
                            configResponse.setPackageName(GeneralFunctions.getJsonValue(AppConstants.PACKAGE_NAME, body));

                            if (isSuccess) {
                                configResponse.setFacebookAppId(GeneralFunctions.getJsonValue("FACEBOOK_APP_ID", body));
                                configResponse.setForgotPasswordLink(GeneralFunctions.getJsonValue("LINK_FORGET_PASS_PAGE_PASSENGER", body));
                                configResponse.setGoogleSenderId(GeneralFunctions.getJsonValue("GOOGLE_SENDER_ID", body));
                                configResponse.setMobileVerificationEnable(GeneralFunctions.getJsonValue("MOBILE_VERIFICATION_ENABLE", body));
                                configResponse.setCurrencyList(GeneralFunctions.getJsonValue("LIST_CURRENCY", body));
                                configResponse.setGoogleMapLanguageCode(
                                        GeneralFunctions.getJsonValue(
                                                "vGMapLangCode",
                                                GeneralFunctions.getJsonValue("DefaultLanguageValues", body))
                                );

                                configResponse.setReferralSchemeEnable(GeneralFunctions.getJsonValue("REFERRAL_SCHEME_ENABLE", body));
                                configResponse.setSiteType(GeneralFunctions.getJsonValue("SITE_TYPE", body));

                                configResponse.setLanguageLabels(GeneralFunctions.getJsonValue("LanguageLabels", body));
                                configResponse.setLanguageList(GeneralFunctions.getJsonValue("LIST_LANGUAGES", body));
                                configResponse.setLanguageType(
                                        GeneralFunctions.getJsonValue(
                                                "eType",
                                                GeneralFunctions.getJsonValue("DefaultLanguageValues", body))
                                );
                                configResponse.setLanguageCode(
                                        GeneralFunctions.getJsonValue(
                                                "vCode",
                                                GeneralFunctions.getJsonValue("DefaultLanguageValues", body))
                                );
                                configResponse.setLanguageTitle(
                                        GeneralFunctions.getJsonValue(
                                                "vTitle",
                                                GeneralFunctions.getJsonValue("DefaultLanguageValues", body))
                                );
                                configResponse.setCurrencyName(
                                        GeneralFunctions.getJsonValue(
                                                "vName",
                                                GeneralFunctions.getJsonValue("DefaultCurrencyValues", body))
                                );
                            }
                        }

                        return configResponse;
                    }
                })
                .observeOn(MainThreadScheduler.get())
                .subscribe(new ResponseObserver<GeneralConfigResponse>() {
                    @Override
                    public void onNext(GeneralConfigResponse generalConfigResponse) {
                        hideLoading();

                        if (!generalConfigResponse.isError()) {
                            prefs.setValue(AppConstants.PACKAGE_NAME, generalConfigResponse.getPackageName());

                            if (generalConfigResponse.isSuccess()) {
                                prefs.setValue(AppConstants.FACEBOOK_APP_ID, generalConfigResponse.getFacebookAppId());
                                prefs.setValue(AppConstants.FORGOT_PASSWORD_LINK, generalConfigResponse.getForgotPasswordLink());
                                prefs.setValue(AppConstants.GOOGLE_SENDER_ID, generalConfigResponse.getGoogleSenderId());
                                prefs.setValue(AppConstants.MOBILE_VERIFICATION_ENABLE, generalConfigResponse.getMobileVerificationEnable());
                                prefs.setValue(AppConstants.CURRENCY_LIST, generalConfigResponse.getCurrencyList());
                                prefs.setValue(AppConstants.GOOGLE_MAP_LANGUAGE_CODE, generalConfigResponse.getGoogleMapLanguageCode());
                                prefs.setValue(AppConstants.REFERRAL_SCHEME_ENABLE, generalConfigResponse.getReferralSchemeEnable());
                                prefs.setValue(AppConstants.SITE_TYPE, generalConfigResponse.getSiteType());

                                if (prefs.getValue(AppConstants.LANGUAGE_CODE).equalsIgnoreCase("")) {
                                    prefs.setValue(AppConstants.LANGUAGE_LABELS, generalConfigResponse.getLanguageLabels());
                                    prefs.setValue(AppConstants.LANGUAGE_LIST, generalConfigResponse.getLanguageList());
                                    prefs.setValue(AppConstants.LANGUAGE_TYPE, generalConfigResponse.getLanguageType());
                                    prefs.setValue(AppConstants.LANGUAGE_CODE, generalConfigResponse.getLanguageCode());
                                    prefs.setValue(AppConstants.LANGUAGE_TITLE, generalConfigResponse.getLanguageTitle());
                                }

                                App.languageLabels = generalConfigResponse.getLanguageLabels();

                                String savedCurrencyName = prefs.getValue(AppConstants.CURRENCY_NAME);
                                if (savedCurrencyName.equalsIgnoreCase("")) {
                                    prefs.setValue(AppConstants.CURRENCY_NAME, generalConfigResponse.getCurrencyName());
                                }

                                PassengerUtils.setVietnameseLocale(LauncherActivity.this);

                                if (generalConfigResponse.isAppUpdate()) {
                                    showUpdateAlert(
                                            prefs.getLanguageText(
                                                    "New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.",
                                                    GeneralFunctions.getJsonValue("message_update", generalConfigResponse.getUpdateMessage()))
                                    );
                                } else {
                                    Bundle bn = new Bundle();
                                    bn.putString("type", "login");
                                    navigator.navigate(EntryActivity.class, bn);
                                    finish();
                                }
                            } else {
                                if (generalConfigResponse.isAppUpdate()) {
                                    showUpdateAlert(
                                            prefs.getLanguageText(
                                                    "New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.",
                                                    generalConfigResponse.getUpdateMessage())
                                    );
                                }
                            }
                        } else {
                            showErrorAlert();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                        showErrorAlert();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        disposables.add(generalConfigDisposable);
    }

    public void setupDefaultAlert() {
        alertBox.reset();
        alertBox.setPositiveButton(getString(R.string.retry));
        alertBox.setNegativeButton(getString(R.string.cancel));
    }

    public void showUpdateAlert(String msg) {
        alertBox.dismiss();
        alertType = "APP_UPDATE";
        alertBox.setContent(
                prefs.getLanguageText(getString(R.string.message_new_update_available), "LBL_NEW_UPDATE_AVAIL"),
                msg
        );
        alertBox.reset();
        alertBox.setPositiveButton(prefs.getLanguageText(getString(R.string.update), "LBL_UPDATE"));
        alertBox.setNegativeButton(prefs.getLanguageText(getString(R.string.retry), "LBL_RETRY_TXT"));
        alertBox.show();
    }

    public void showErrorAlert() {
        alertBox.dismiss();
        alertType = "ERROR";
        setupDefaultAlert();
        alertBox.setContent("", "Vui lòng thử lại.");
        alertBox.show();
    }

    public void showPlayServiceAlert(String msg) {
        alertBox.dismiss();
        alertType = "NO_PLAY_SERVICE";
        alertBox.setContent("", msg);
        alertBox.reset();
        alertBox.setPositiveButton(getString(R.string.update));
        alertBox.setNegativeButton(getString(R.string.retry));
        alertBox.show();
    }

    public void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    // The loading indicator is left visible.
    public void hideLoading() {
    }

    public void showGpsAlert() {
        alertBox.dismiss();
        alertType = "NO_GPS";
        alertBox.setContent("", "Your GPS seems to be disabled, do you want to enable it?");
        alertBox.reset();
        alertBox.setPositiveButton("OK");
        alertBox.setNegativeButton(getString(R.string.cancel));
        alertBox.show();
    }

    public void showNoInternetAlert() {
        alertBox.dismiss();
        alertType = "NO_INTERNET";
        setupDefaultAlert();
        alertBox.setContent(getString(R.string.title_error),
                prefs.getLanguageText("Xin vui lòng kiểm tra kết nối Internet của bạn.", "LBL_NO_INTERNET_TXT"));
        alertBox.show();
    }

    public void showPermissionAlert() {
        alertBox.dismiss();
        alertType = "NO_PERMISSION";
        alertBox.setContent("",
                "Ứng dụng cần truy cập thông tin vị trí của thiết bị để đặt / gọi xe.\nVui lòng cho phép ứng dụng lấy thông tin vị trí để ứng dụng có thể hoạt động ổn định!");
        alertBox.reset();
        alertBox.setPositiveButton(prefs.getLanguageText("Đồng ý", "LBL_BTN_OK_TXT"));
        alertBox.setNegativeButton(prefs.getLanguageText("Hủy", "LBL_CANCEL_TXT"));
        alertBox.show();
    }

    @Override
    public void onAlertButtonClick(int id) {
        if (id == 0) {
            alertBox.dismiss();
            if (alertType.equals("NO_PLAY_SERVICE") || alertType.equals("APP_UPDATE")) {
                checkRequirements(false);
            } else {
                finish();
            }
        } else {
            // Check if the alert box is started by update play service
            if (alertType.equals("NO_PLAY_SERVICE")) {
                if (!navigator.openUrl("market://details?id=com.google.android.gms")) {
                    navigator.openUrl("http://play.google.com/store/apps/details?id=com.google.android.gms");
                }

                alertBox.dismiss();
                checkRequirements(false);
            } else if (alertType.equals("NO_PERMISSION")) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)
                ) {
                    if (!prefs.hasLocationPermission(false)) {
                        prefs.hasLocationPermission(true);

                        alertBox.dismiss();
                        checkRequirements(false);
                    } else {
                        alertBox.dismiss();
                        checkRequirements(true);
                    }
                } else {
                    prefs.requestAppPermissions();
                    alertBox.dismiss();
                }
            } else if (alertType.equals("APP_UPDATE")) {
                String packageId = prefs.getValue(AppConstants.PACKAGE_NAME);
                if (TextUtils.isEmpty(packageId)) {
                    packageId = getPackageName();
                }

                if (prefs.isUserLoggedIn()) {
                    //This is when app starts after login
                    alertBox.dismiss();

                    long diff = Calendar.getInstance().getTimeInMillis() - lastAutoLoginTime;
                    // if autoLogin started less than 2 seconds ago, launch after a 2 second delay
                    if (diff < 2000) {
                        new Handler().postDelayed(this::openLink, 2000);
                    } else {
                        //launch with the last saved response
                        new LinkLauncher(
                                this,
                                GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseBody),
                                prefs
                        ).launch();
                    }

                    //open google play
                    navigator.openUrl("http://play.google.com/store/apps/details?id=" + packageId);
                } else {
                    if (!navigator.openUrl("market://details?id=" + packageId)) {
                        navigator.openUrl("http://play.google.com/store/apps/details?id=" + packageId);
                    }

                    alertBox.dismiss();
                    checkRequirements(false);
                }
            } else if (!alertType.equals("NO_GPS")) {
                alertBox.dismiss();
                checkRequirements(false);
            } else {
                navigator.startActionForResult(Settings.ACTION_LOCATION_SOURCE_SETTINGS, 2425);
            }
        }
    }

    private void openLink() {
        new LinkLauncher(
                this,
                GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseBody),
                prefs
        ).launch();
    }

    final void showRetryDialog() {
        GenerateAlertBox alertBox = prefs.createAlertBox("", prefs.getLanguageText("Vui lòng thử lại.", ""));
        alertBox.setCancelable(false);
        alertBox.setOnAlertButtonClick(this::onRetryClicked);
    }

    private void onRetryClicked(int btnId) {
        if (btnId == 1) {
            prefs.clearUserSession();
            prefs.restartApp();
        }
    }
}
