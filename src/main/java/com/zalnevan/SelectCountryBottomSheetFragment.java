package com.zalnevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CountryListAdapter;
import app.util.passenger.AppConstants;

import com.general.files.GeneralFunctions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.goviet.passenger.R;
import com.model.response.PagingResponse;
import com.network.APIService;
import com.ui.ErrorView;
import com.ui.pinnedListView.CountryListItem;

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import api.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom sheet listing countries fetched from the server. Picking one reports its country code and
 * closes the sheet.
 */
public class SelectCountryBottomSheetFragment extends BottomSheetDialogFragment implements CountryListAdapter.OnCountrySelectedListener {
    private GeneralFunctions jsonUtils;
    private RecyclerView countryList;
    private ArrayList<CountryListItem> countries;
    private CountryListAdapter adapter;
    private APIService apiService;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private TextView noResultText;
    private ProgressBar loadingBar;
    private ErrorView errorView;
    private CountrySelectListener listener;
    private final String selectedCountryCode;

    /**
     * Used by the system when it recreates the sheet. Leaves selectedCountryCode empty; onAttach
     * takes the host screen as listener when it is one.
     */
    public SelectCountryBottomSheetFragment() {
        selectedCountryCode = "";
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof CountrySelectListener) {
            listener = (CountrySelectListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonUtils = new GeneralFunctions(requireContext());
        // Built here because onCreateView starts the request straight away.
        apiService = ApiClient.create(getContext(), jsonUtils);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bottom_sheet_with_list, container, false);
        final TextView title = view.findViewById(R.id.title);
        title.setText(jsonUtils.getLabel("", "LBL_SELECT_CONTRY"));
        noResultText = view.findViewById(R.id.noResTxt);
        loadingBar = view.findViewById(R.id.loading);
        errorView = view.findViewById(R.id.errorView);
        countryList = view.findViewById(R.id.item_list);
        countries = new ArrayList<>();
        // Runs after the views are found, because loadCountries toggles the error view, loading
        // bar and no-result text.
        loadCountries();
        return view;
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    private void hideLoading() {
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    private void showError() {
        hideLoading();
        jsonUtils.setErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }
        // Retry runs the whole load again, which hides this view and shows the loading bar.
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                loadCountries();
            }
        });
    }

    private void loadCountries() {
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingBar.getVisibility() != View.VISIBLE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        noResultText.setVisibility(View.GONE);
        // The fetch runs on the io scheduler, parsing on the computation scheduler, and the UI
        // update on the main thread. The subscription is kept in disposables.
        disposables.add(apiService.getCountryList()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String response) {
                        final PagingResponse paging = new PagingResponse();
                        // A null or empty body counts as a failure. It shows the retry error view,
                        // not the no-result text.
                        if (response == null || response.equals("")) {
                            paging.setIsFailed(true);
                            return paging;
                        }

                        boolean isDataAvail = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response);
                        paging.setIsDataAvailable(isDataAvail);
                        if (isDataAvail) {
                            // Cleared only when new data arrived, so a failed or empty reply
                            // leaves the earlier list as it was. The list is filled off the main
                            // thread and reaches the adapter only afterwards, on the main thread.
                            countries.clear();
                            final JSONArray countryList = jsonUtils.getJsonArray("CountryList", response);
                            int sectionIndex = 0;
                            // rowIndex runs across all sections and is not reset per section.
                            // Sections of 3 and 2 rows give rows 0 to 4, with sections 0 and 1.
                            int rowIndex = 0;
                            for (int i = 0; i < countryList.length(); i++) {
                                final JSONObject countryIndexObj = jsonUtils.getJsonObject(countryList, i);
                                final String listArrStr = countryIndexObj.toString();
                                final JSONArray listArray = jsonUtils.getJsonArray("List", listArrStr);
                                for (int j = 0; j < listArray.length(); j++) {
                                    final JSONObject row = jsonUtils.getJsonObject(listArray, j);
                                    final CountryListItem item = new CountryListItem(0, GeneralFunctions.getJsonValue("vCountry", row.toString()));
                                    item.sectionPosition = sectionIndex;
                                    item.listPosition = rowIndex;
                                    item.setCountryCode(GeneralFunctions.getJsonValue("vCountryCode", row.toString()));
                                    item.setPhoneCode(GeneralFunctions.getJsonValue("vPhoneCode", row.toString()));
                                    item.setCountryId(GeneralFunctions.getJsonValue("iCountryId", row.toString()));
                                    countries.add(item);
                                    rowIndex++;
                                }
                                sectionIndex++;
                            }
                        }
                        return paging;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>() {
                    @Override
                    public void onNext(PagingResponse response) {
                        hideLoading();
                        // There are three outcomes. A failure shows the error view, data builds a
                        // new adapter, and no data shows the error label as no-result text.
                        if (!response.getIsFailed()) {
                            if (response.getIsDataAvailable()) {
                                adapter = new CountryListAdapter(requireContext(), countries, SelectCountryBottomSheetFragment.this, selectedCountryCode);
                                countryList.setLayoutManager(new LinearLayoutManager(requireContext()));
                                countryList.setAdapter(adapter);
                            }
                            else {
                                noResultText.setText(jsonUtils.getLabel("", "LBL_ERROR_TXT"));
                                noResultText.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showError();
                    }

                    @Override
                    public void onComplete() {}
                }));
    }

    @Override
    public void onCountrySelected(CountryListItem item) {
        if (listener != null) {
            listener.onCountryChosen(item.getCountryCode());
        }
        // Closes the sheet even when no listener is set.
        dismiss();
    }

    public SelectCountryBottomSheetFragment(final CountrySelectListener listener, final String selectedCountryCode) {
        this.listener = listener;
        this.selectedCountryCode = selectedCountryCode;
    }

    /**
     * Told the code of the country the user picked (e.g. by the sign-in screen's phone field).
     */
    public interface CountrySelectListener {
        void onCountryChosen(final String country);
    }
}
