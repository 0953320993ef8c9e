/*
 * Loads and shows the user's main and promotion wallet balances. loadWalletBalance requests
 * transaction history for the member, reads both wallet values from the response and writes them,
 * via convertNumber, into text views looked up through the host activity. A first load hides the
 * scroll view behind a spinner. A failed or empty response, or any stream error, replaces the
 * content with errorView, whose retry runs loadWalletBalance again, and each request is added to
 * the inherited disposables.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.model.response.CheckTransactionsResponse;
import com.ui.ErrorView;
import com.ui.MaterialRippleLayout;

import app.util.passenger.AppConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ViFragment extends BaseFragment {

    public GeneralFunctions generalFunctions;

    ProgressBar loadingProgress;
    ErrorView errorView;
    private ScrollView scrollView;
    String filterText = "";
    boolean isRequestInFlight = false;

    /**
     * A retry counts as a fresh load, so the spinner shows again.
     */
    private void retryLoad() {
        loadWalletBalance(false);
    }

    /**
     * Sent as the transaction-type argument of the history request.
     */
    String transactionType = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vicuatoi, container, false);

        // Created before loadWalletBalance runs, since the request needs the member id from it.
        generalFunctions = new GeneralFunctions(getActivity());
        errorView = view.findViewById(R.id.errorView);
        scrollView = view.findViewById(R.id.scrollView);
        loadingProgress = view.findViewById(R.id.loading_wallet_history);

        MaterialRippleLayout materialButton = view.findViewById(R.id.btn_type1);
        Button buttonWithUnderline = (Button) materialButton.getChildView();
        buttonWithUnderline.setText("Xem giao dịch");

        // The first load is not a refresh, so the spinner shows and the scroll view is hidden
        // until a result arrives.
        loadWalletBalance(false);
        return view;
    }

    public void hideLoading() {
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Swaps the scroll view for errorView, using the two label keys given to setErrorView, and
     * sets the retry action each time it is called.
     */
    public void showError() {
        hideLoading();
        generalFunctions.setErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");

        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        errorView.setOnRetryListener(() -> retryLoad());
    }


    /**
     * When isRefreshing is true, the spinner is skipped, and so is the error view for a failed
     * response, which leaves the current balances on screen.
     */
    public void loadWalletBalance(final boolean isRefreshing) {

        // A previous error is cleared first, so a retry starts from the normal content.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }

        if (loadingProgress.getVisibility() != View.VISIBLE && !isRefreshing) {
            loadingProgress.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        disposables.add(apiService.getTransactionHistory(generalFunctions.getMemberId(),
                AppConstants.APP_TYPE, null, transactionType)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, CheckTransactionsResponse>() {
                    @Override
                    public CheckTransactionsResponse apply(String responseString) {
                        CheckTransactionsResponse checkTransactionsResponse = new CheckTransactionsResponse();
                        // A null or empty body becomes a failed result instead of an exception, so
                        // it reaches onNext, not onError.
                        if (responseString == null || responseString.equals("")) {
                            checkTransactionsResponse.setIsFailed(true);
                        } else {
                            String mWalletString = com.general.files.GeneralFunctions.getJsonValue("user_available_main_wallet", responseString);
                            String pWalletString = com.general.files.GeneralFunctions.getJsonValue("user_available_fPromotion_wallet", responseString);

                            checkTransactionsResponse.setLblBalance(mWalletString);
                            checkTransactionsResponse.setPromoWallet(pWalletString);
                        }

                        return checkTransactionsResponse;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CheckTransactionsResponse>() {
                    @Override
                    public void onNext(CheckTransactionsResponse responseString) {
                        hideLoading();
                        scrollView.setVisibility(View.VISIBLE);

                        if (!responseString.getIsFailed()) {

                            ((TextView) getActivity().findViewById(R.id.yourBalTxt)).setText("Ví chính");
                            ((TextView) getActivity().findViewById(R.id.walletamountTxt)).setText(generalFunctions.convertNumber(responseString.getLblBalance()));
                            ((TextView) getActivity().findViewById(R.id.walletpromoamountTxt)).setText(generalFunctions.convertNumber(responseString.getPromoWallet()));

                        } else {
                            if (!isRefreshing) {
                                showError();
                            }
                        }

                        isRequestInFlight = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isRequestInFlight = false;
                        hideLoading();
                        scrollView.setVisibility(View.VISIBLE);
                        showError();
                    }

                    @Override
                    public void onComplete() {
                    }

                }));
    }


}
