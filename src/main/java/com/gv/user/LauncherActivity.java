/*
 * Runs the splash screen that checks launch prerequisites in a fixed order: Play services,
 * location permission, network, then GPS. After that it either auto-logs in with a stored token or
 * fetches general config. Every missing prerequisite shows one shared alert box. The alertType
 * field tells onAlertButtonClick what each button does, and most buttons lead back into
 * checkRequirements. Dynamic link data is read before the first check, so a referral code or
 * passenger credentials from the link are saved before the login decision. Detail responses go
 * through DetailMapper and DetailCallback, which share prefs, responseBody and lastAutoLoginTime
 * with this class; config responses are parsed and stored inline before EntryActivity opens.
 */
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

import org.greenrobot.eventbus.Subscribe;

import java.util.Calendar;

import app.util.passenger.AppConstants;
import app.util.passenger.PassengerUtils;
import app.util.passenger.PreferenceStore;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.observers.DisposableObserver;

import timber.log.Timber;

import io.reactivex.schedulers.Schedulers;

/**
 * Implements the alert click interface so the shared alert box reports its buttons to
 * onAlertButtonClick.
 */
public class LauncherActivity extends BaseActivity implements GenerateAlertBox.HandleAlertBtnClick {
    /**
     * Package-private so DetailMapper and DetailCallback can use it; it is null until onCreate
     * runs.
     */
    GeneralFunctions prefs;
    private EllipsisProgress loadingIndicator;
    /**
     * Shared by all prerequisite, error and update alerts. Each show method dismisses it first and
     * resets its buttons, so only one message is shown at a time.
     */
    private GenerateAlertBox alertBox;
    private ActivityNavigator navigator;
    /**
     * Holds one of "NO_PLAY_SERVICE", "NO_PERMISSION", "NO_INTERNET", "NO_GPS", "ERROR" or
     * "APP_UPDATE", set by the matching show method. It stays empty before the first alert.
     */
    private String alertType = "";
    /**
     * Milliseconds at which autoLogin started; 0 means no recent auto-login. Compared against 2000
     * ms to decide whether to delay the link launch.
     */
    long lastAutoLoginTime = 0;
    /**
     * The last non-empty detail body, set by DetailMapper; its message field is the link launched
     * after an update prompt.
     */
    String responseBody = "";

    private static void logTokenError(Exception error) {
        Timber.e(error, "Error occurred when getting firebase message token");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);

        loadingIndicator = findViewById(R.id.loading_indicator);
        navigator = new ActivityNavigator(this);

        // Resets the popup flag on every launch of this screen.
        PreferenceStore.instance.setPopupShown(this, false);

        prefs = new GeneralFunctions(this);

        // Marks the app as being in the launcher; onDestroy sets it back to "false".
        prefs.setValue("isInLauncher", "true");
        alertBox = new GenerateAlertBox(this);
        // The activity itself handles this box's buttons, unlike the boxes created through
        // prefs.createAlertBox.
        alertBox.setButtonClickListener(this);
        setupDefaultAlert();
        alertBox.setCancelable(false);
        // Both the success and the failure listener call checkRequirements(true), so launch goes
        // on whether or not a dynamic link exists.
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

                                // A referral code wins over credentials. The passenger id and
                                // token are stored only when both are non-empty; a stored token
                                // later sends continueLaunch to autoLogin.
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
        // Dismissed before the activity is destroyed so the dialog does not outlive its window.
        if (alertBox != null)
            alertBox.dismiss();
        super.onDestroy();

        prefs.setValue("isInLauncher", "false");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity closes the current alert before the request code is checked.
        alertBox.dismiss();

        switch (requestCode) {
            case 52:
                alertBox.dismiss();
                checkRequirements(false);
                break;
            // Matches the location settings screen opened for the NO_GPS alert, so returning from
            // settings re-runs the checks.
            case 2425:
                checkRequirements(false);
                break;
        }
    }

    /**
     * Delivered on the main thread. It asks for fine and coarse location with request code 51,
     * which onRequestPermissionsResult handles.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckLocationPermissionEvent(CheckLocationPermsEvent event) {
        ActivityCompat.requestPermissions(LauncherActivity.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                51);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Whatever the user chose, the checks run again; a denial just shows the permission alert
        // again.
        if (requestCode == 51) {
            alertBox.dismiss();
            checkRequirements(false);
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own alert. Example: with
     * Play services present and permission granted but no network, the NO_INTERNET alert appears
     * and Retry calls this again with false. The flag is only passed on to hasLocationPermission.
     */
    public void checkRequirements(boolean addLocationListener) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // An outdated version and any other non-success status show the same update message.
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

    /**
     * A logged-in user with a stored token goes to autoLogin. A logged-in user without a token, or
     * a logged-out user, gets the general config instead.
     */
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
        // Stamped before the token request so the 2 second window counts from the start of
        // auto-login, not from the response.
        lastAutoLoginTime = Calendar.getInstance().getTimeInMillis();
        Timber.i("autoLogin: " + prefs.getMemberId() + " " + "Android" + " " + PassengerUtils.getVersionName() + " " + AppConstants.APP_TYPE);
        // The complete listener fires on success and on failure, so the detail request is always
        // sent; the failure listener only logs.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(this::onFirebaseTokenTask)
                .addOnFailureListener(LauncherActivity::logTokenError);
    }

    private void onFirebaseTokenTask(Task<InstanceIdResult> task) {
        String token = null;

        try {
            // The token stays null when the task fails or has no result, and null is then sent in
            // the request.
            if (task.isSuccessful() && task.getResult() != null) {
                token = task.getResult().getToken();
            }
        } catch (Exception e) {
            // The exception is not rethrown, so the detail request still goes out.
            e.fillInStackTrace();
        }

        Observable<String> detailRequest = apiService.getDetail(
                prefs.getMemberId(),
                "Android",
                PassengerUtils.getVersionName(),
                AppConstants.APP_TYPE,
                token
        );

        // Network runs on io, JSON parsing on computation, and the callback on the main thread,
        // where it can show dialogs.
        Disposable detailDisposable = detailRequest
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new DetailMapper(LauncherActivity.this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DetailCallback(LauncherActivity.this));

        // Kept in the base class's disposables container together with the other requests.
        disposables.add(detailDisposable);
    }

    /**
     * Used when there is no token to auto-login with. It parses the config body inline and, on
     * success, stores settings and opens EntryActivity.
     */
    public void fetchGeneralConfig() {
        Observable<String> generalConfigRequest = apiService.generalConfigData(
                AppConstants.APP_TYPE,
                PassengerUtils.getVersionName()
        );

        Disposable generalConfigDisposable = generalConfigRequest
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, GeneralConfigResponse>() {
                    @Override
                    public GeneralConfigResponse apply(String body) {
                        GeneralConfigResponse configResponse = new GeneralConfigResponse();

                        // Same rule as DetailMapper: only a null or empty body counts as failed.
                        if (body == null || body.equals("")) {
                            configResponse.setIsFailed(true);
                        } else {
                            boolean isSuccess = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, body);
                            configResponse.setIsDataAvailable(isSuccess);

                            String isAppUpdate = GeneralFunctions.getJsonValue("isAppUpdate", body);
                            // Only the exact string "true" enables the update prompt.
                            configResponse.setIsAppUpdate("".equals(isAppUpdate) ? false : "true".equals(isAppUpdate));

                            configResponse.setMessageUpdate(GeneralFunctions.getJsonValue("message_update", body));
                            configResponse.setNewAppId(GeneralFunctions.getJsonValue(AppConstants.PACKAGE_NAME, body));

                            if (isSuccess) {
                                configResponse.setFACEBOOK_APP_ID(GeneralFunctions.getJsonValue("FACEBOOK_APP_ID", body));
                                configResponse.setLINK_FORGET_PASS_PAGE_PASSENGER(GeneralFunctions.getJsonValue("LINK_FORGET_PASS_PAGE_PASSENGER", body));
                                configResponse.setGOOGLE_SENDER_ID(GeneralFunctions.getJsonValue("GOOGLE_SENDER_ID", body));
                                configResponse.setMOBILE_VERIFICATION_ENABLE(GeneralFunctions.getJsonValue("MOBILE_VERIFICATION_ENABLE", body));
                                configResponse.setLIST_CURRENCY(GeneralFunctions.getJsonValue("LIST_CURRENCY", body));
                                // Nested lookup: the DefaultLanguageValues JSON is pulled out
                                // first, then vGMapLangCode is read from it. The language and
                                // currency fields below work the same way.
                                configResponse.setGOOGLE_MAP_LANGUAGE_CODE_KEY(
                                        GeneralFunctions.getJsonValue(
                                                "vGMapLangCode",
                                                GeneralFunctions.getJsonValue("DefaultLanguageValues", body))
                                );

                                configResponse.setREFERRAL_SCHEME_ENABLE(GeneralFunctions.getJsonValue("REFERRAL_SCHEME_ENABLE", body));
                                configResponse.setSITE_TYPE(GeneralFunctions.getJsonValue("SITE_TYPE", body));

                                configResponse.setLanguageLabels(GeneralFunctions.getJsonValue("LanguageLabels", body));
                                configResponse.setLIST_LANGUAGES(GeneralFunctions.getJsonValue("LIST_LANGUAGES", body));
                                configResponse.setLANGUAGE_IS_RTL_KEY(
                                        GeneralFunctions.getJsonValue(
                                                "eType",
                                                GeneralFunctions.getJsonValue("DefaultLanguageValues", body))
                                );
                                configResponse.setLANGUAGE_CODE_KEY(
                                        GeneralFunctions.getJsonValue(
                                                "vCode",
                                                GeneralFunctions.getJsonValue("DefaultLanguageValues", body))
                                );
                                configResponse.setDEFAULT_LANGUAGE_VALUE(
                                        GeneralFunctions.getJsonValue(
                                                "vTitle",
                                                GeneralFunctions.getJsonValue("DefaultLanguageValues", body))
                                );
                                configResponse.setDEFAULT_CURRENCY_VALUE(
                                        GeneralFunctions.getJsonValue(
                                                "vName",
                                                GeneralFunctions.getJsonValue("DefaultCurrencyValues", body))
                                );
                            }
                        }

                        return configResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<GeneralConfigResponse>() {
                    @Override
                    public void onNext(GeneralConfigResponse generalConfigResponse) {
                        hideLoading();

                        if (!generalConfigResponse.getIsFailed()) {
                            // The package id is stored even when status is false, so the update
                            // prompt can still point to the right store page.
                            prefs.setValue(AppConstants.PACKAGE_NAME, generalConfigResponse.getNewAppId());

                            if (generalConfigResponse.getIsDataAvailable()) {
                                prefs.setValue(AppConstants.FACEBOOK_APP_ID, generalConfigResponse.getFACEBOOK_APP_ID());
                                prefs.setValue(AppConstants.FORGOT_PASSWORD_LINK, generalConfigResponse.getLINK_FORGET_PASS_PAGE_PASSENGER());
                                prefs.setValue(AppConstants.GOOGLE_SENDER_ID, generalConfigResponse.getGOOGLE_SENDER_ID());
                                prefs.setValue(AppConstants.MOBILE_VERIFICATION_ENABLE, generalConfigResponse.getMOBILE_VERIFICATION_ENABLE());
                                prefs.setValue(AppConstants.CURRENCY_LIST, generalConfigResponse.getLIST_CURRENCY());
                                prefs.setValue(AppConstants.GOOGLE_MAP_LANGUAGE_CODE, generalConfigResponse.getGOOGLE_MAP_LANGUAGE_CODE_KEY());
                                prefs.setValue(AppConstants.REFERRAL_SCHEME_ENABLE, generalConfigResponse.getREFERRAL_SCHEME_ENABLE());
                                prefs.setValue(AppConstants.SITE_TYPE, generalConfigResponse.getSITE_TYPE());

                                // Language values are written only while no language code is
                                // saved, so a saved choice is kept. DetailCallback's session-out
                                // path clears the code so this refills it.
                                if (prefs.retrieveValue(AppConstants.LANGUAGE_CODE).equalsIgnoreCase("")) {
                                    prefs.setValue(AppConstants.LANGUAGE_LABELS, generalConfigResponse.getLanguageLabels());
                                    prefs.setValue(AppConstants.LANGUAGE_LIST, generalConfigResponse.getLIST_LANGUAGES());
                                    prefs.setValue(AppConstants.LANGUAGE_TYPE, generalConfigResponse.getLANGUAGE_IS_RTL_KEY());
                                    prefs.setValue(AppConstants.LANGUAGE_CODE, generalConfigResponse.getLANGUAGE_CODE_KEY());
                                    prefs.setValue(AppConstants.LANGUAGE_TITLE, generalConfigResponse.getDEFAULT_LANGUAGE_VALUE());
                                }

                                // The global labels always come from this response, even when the
                                // stored labels were left untouched above.
                                App.languageLabels = generalConfigResponse.getLanguageLabels();

                                String savedCurrencyName = prefs.retrieveValue(AppConstants.CURRENCY_NAME);
                                // The default currency is applied only when none is saved yet.
                                if (savedCurrencyName.equalsIgnoreCase("")) {
                                    prefs.setValue(AppConstants.CURRENCY_NAME, generalConfigResponse.getDEFAULT_CURRENCY_VALUE());
                                }

                                PassengerUtils.setVietnameseLocale(LauncherActivity.this);

                                if (generalConfigResponse.getIsAppUpdate()) {
                                    showUpdateAlert(
                                            prefs.getLabel(
                                                    "New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.",
                                                    generalConfigResponse.getMessageUpdate())
                                    );
                                } else {
                                    // Opens EntryActivity with type "login" and finishes the
                                    // launcher so it is not left underneath.
                                    Bundle bn = new Bundle();
                                    bn.putString("type", "login");
                                    navigator.startActivity(EntryActivity.class, bn);
                                    finish();
                                }
                            } else {
                                if (generalConfigResponse.getIsAppUpdate()) {
                                    showUpdateAlert(
                                            prefs.getLabel(
                                                    "New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.",
                                                    generalConfigResponse.getMessageUpdate())
                                    );
                                } else {
                                    // Status false with no update flag shows the generic error
                                    // alert.
                                    showErrorAlert();
                                }
                            }
                        } else {
                            showErrorAlert();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                        // A failed request gets the same error alert as a bad body.
                        showErrorAlert();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        disposables.add(generalConfigDisposable);
    }

    /**
     * reset() runs before the buttons are set, so earlier labels do not carry over.
     */
    public void setupDefaultAlert() {
        alertBox.reset();
        alertBox.setPositiveButton(getString(R.string.retry));
        alertBox.setNegativeButton(getString(R.string.cancel));
    }

    /**
     * The positive button opens the store and the other retries; the message passed in becomes the
     * alert body.
     */
    public void showUpdateAlert(String msg) {
        alertBox.dismiss();
        alertType = "APP_UPDATE";
        alertBox.setContent(
                prefs.getLabel(getString(R.string.message_new_update_available), "LBL_NEW_UPDATE_AVAIL"),
                msg
        );
        alertBox.reset();
        alertBox.setPositiveButton(prefs.getLabel(getString(R.string.update), "LBL_UPDATE"));
        alertBox.setNegativeButton(prefs.getLabel(getString(R.string.retry), "LBL_RETRY_TXT"));
        alertBox.show();
    }

    /**
     * Its buttons are Retry and Cancel. In onAlertButtonClick, id 0 closes the launcher and the
     * other id re-runs the checks.
     */
    public void showErrorAlert() {
        alertBox.dismiss();
        alertType = "ERROR";
        setupDefaultAlert();
        alertBox.setContent("", "Vui lòng thử lại.");
        alertBox.show();
    }

    /**
     * The positive button opens the Play services store page; the other re-runs the checks.
     */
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

    /**
     * The positive button opens the location settings screen with request code 2425.
     */
    public void showGpsAlert() {
        alertBox.dismiss();
        alertType = "NO_GPS";
        alertBox.setContent("", "Your GPS seems to be disabled, do you want to enable it?");
        alertBox.reset();
        alertBox.setPositiveButton("OK");
        alertBox.setNegativeButton(getString(R.string.cancel));
        alertBox.show();
    }

    /**
     * Retry re-runs the checks. Id 0 closes the launcher because NO_INTERNET is not one of the
     * retrying types.
     */
    public void showNoInternetAlert() {
        alertBox.dismiss();
        alertType = "NO_INTERNET";
        setupDefaultAlert();
        alertBox.setContent(getString(R.string.title_error),
                prefs.getLabel("Xin vui lòng kiểm tra kết nối Internet của bạn.", "LBL_NO_INTERNET_TXT"));
        alertBox.show();
    }

    /**
     * The positive button either re-runs the checks or asks for permissions, depending on the
     * rationale checks in onAlertButtonClick.
     */
    public void showPermissionAlert() {
        alertBox.dismiss();
        alertType = "NO_PERMISSION";
        alertBox.setContent("",
                "Ứng dụng cần truy cập thông tin vị trí của thiết bị để đặt / gọi xe.\nVui lòng cho phép ứng dụng lấy thông tin vị trí để ứng dụng có thể hoạt động ổn định!");
        alertBox.reset();
        alertBox.setPositiveButton(prefs.getLabel("Đồng ý", "LBL_BTN_OK_TXT"));
        alertBox.setNegativeButton(prefs.getLabel("Hủy", "LBL_CANCEL_TXT"));
        alertBox.show();
    }

    /**
     * Button id 0 re-runs the checks for NO_PLAY_SERVICE and APP_UPDATE and finishes the activity
     * for every other type. Any other id takes the type-specific action below.
     */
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
                // The market URI is tried first; if openUrl returns false, the web store URL is
                // opened instead.
                if (!navigator.openUrl("market://details?id=com.google.android.gms")) {
                    navigator.openUrl("http://play.google.com/store/apps/details?id=com.google.android.gms");
                }

                alertBox.dismiss();
                checkRequirements(false);
            } else if (alertType.equals("NO_PERMISSION")) {
                // The rationale branch is taken only when all four permissions report true; any
                // single false goes to requestAppPermissions.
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
                // Uses the package id the server sent if there is one, otherwise the installed
                // package name.
                String packageId = prefs.retrieveValue(AppConstants.PACKAGE_NAME);
                if (TextUtils.isEmpty(packageId)) {
                    packageId = getPackageName();
                }

                // A logged-in user still gets the link from the last detail response launched, and
                // the store page is opened as well.
                if (prefs.isUserLoggedIn()) {
                    //This is when app starts after login
                    alertBox.dismiss();

                    // Example: an update prompt answered 800 ms after autoLogin began gives diff
                    // 800, so openLink runs 2000 ms later.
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
                    // A logged-out user only gets the store page, and then the checks run again.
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
                // The result comes back to onActivityResult with 2425, which re-runs the checks.
                navigator.startActionForResult(Settings.ACTION_LOCATION_SOURCE_SETTINGS, 2425);
            }
        }
    }

    /**
     * Reads responseBody when it runs, not when it was posted, so the body from the latest detail
     * response is used.
     */
    private void openLink() {
        new LinkLauncher(
                this,
                GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseBody),
                prefs
        ).launch();
    }

    /**
     * Builds a separate box through prefs instead of the shared alertBox, so alertType and
     * onAlertButtonClick play no part in it.
     */
    final void showRetryDialog() {
        GenerateAlertBox alertBox = prefs.createAlertBox("", prefs.getLabel("Vui lòng thử lại.", ""));
        alertBox.setCancelable(false);
        alertBox.setButtonClickListener(this::onRetryClicked);
    }

    /**
     * Button 1 clears the session and restarts the app; other ids do nothing here.
     */
    private void onRetryClicked(int btnId) {
        if (btnId == 1) {
            prefs.clearUserSession();
            prefs.restartApp();
        }
    }
}
