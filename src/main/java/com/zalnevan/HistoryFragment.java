/*
 * Loads one ride type's trip history page by page and shows it in a list with a progress bar, an
 * empty view and a retry view. onCreateView wires the views, reads rideType, starts the first load
 * and registers on EventBus. After that, scrolling to the end loads the next page while
 * hasNextPage holds. Swipe refresh, retry and a RESULT_OK from the detail screen reload from the
 * first page. loadRideHistory turns each response into string maps off the main thread, then on
 * the main thread replaces or appends adapter items and stores the next page token. Tapping an
 * item opens HistoryDetailActivity, and rating events mark the matching item as rated.
 */
package com.zalnevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.BookingHistoryAdapter;
import app.adapters.LoadingListAdapter;
import app.locale.LocaleStrings;
import app.util.passenger.AppConstants;

import com.event.RatingSubmittedEvent;
import com.general.files.ActivityNavigator;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.gv.user.HistoryDetailActivity;
import com.model.response.PagingResponse;
import com.ui.ErrorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.observers.DisposableObserver;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Function;

public class HistoryFragment extends BaseFragment implements LoadingListAdapter.ItemClickListener {
    View rootView;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar loadingProgress;
    LinearLayout noRidesView;
    BookingHistoryAdapter adapter;
    GeneralFunctions generalFunctions;
    RecyclerView bookingsRecyclerView;
    ErrorView errorView;
    /**
     * Keeps the scroll listener from starting a second load-more while one is running. It is
     * cleared in onComplete and onError.
     */
    boolean loadingMore = false;
    /**
     * hasNextPage is true only while pageToken holds a usable NextPage value from the server;
     * resetPaging clears both together.
     */
    boolean hasNextPage = false;
    String rideType;
    /**
     * The full-screen progress bar is shown only while this is true. It is cleared after a load
     * finishes with no error showing, and set again when a first-page load fails.
     */
    boolean isFirstLoad = true;
    String pageToken = "";
    /**
     * Passed to the detail screen, and read again from storage after it returns RESULT_OK.
     */
    String userProfileJson = "";
    int requestCode = 1;

    /**
     * Bound to swipe refresh; it always reloads from the first page.
     */
    private void refreshList() {
        loadRideHistory(false);
    }
    private void showNoInternetError() {
        // The retry listener also reloads from the first page.
        generalFunctions.setErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");

        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }

        errorView.setOnRetryListener(this::retryLoad);
    }
    private void retryLoad() {
        loadRideHistory(false);
    }
    /**
     * After this, the scroll listener cannot start a load-more until a response supplies a new
     * token.
     */
    public void resetPaging() {
        pageToken = "";
        hasNextPage = false;
    }

    @Override
    public void onItemClicked(HashMap<String, String> msgEntry) {
        // The "JSON" entry is the full trip object stored by loadRideHistory. "IsRated" appears
        // only after onRatingSubmittedEvent has updated the item.
        if (msgEntry != null) {
            Bundle bundle = new Bundle();
            bundle.putString("TripData", msgEntry.get("JSON"));
            bundle.putBoolean("IsHistory", true);
            bundle.putString("RideType", rideType);
            if (msgEntry.containsKey("IsRated")) {
                bundle.putString("IsRated", msgEntry.get("IsRated"));
            }
            bundle.putString("UserProfileJson", userProfileJson);

            startActivityForResult(new Intent(requireContext(), HistoryDetailActivity.class).putExtras(bundle), requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK triggers this, whatever the request code. The profile is re-read first so
        // later detail screens get the current copy.
        if(resultCode == Activity.RESULT_OK){
            userProfileJson = generalFunctions.retrieveValue("User_Profile");
            loadRideHistory(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_booking, container, false);

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        loadingProgress = rootView.findViewById(R.id.loading_my_bookings);
        noRidesView = rootView.findViewById(R.id.no_rides_view);
        bookingsRecyclerView = rootView.findViewById(R.id.myBookingsRecyclerView);
        errorView = rootView.findViewById(R.id.errorView);
        generalFunctions = new GeneralFunctions(requireContext());
        userProfileJson = generalFunctions.retrieveValue("User_Profile");

        if (getArguments() != null) {
            rideType = getArguments().getString("rideType");
        }

        adapter = new BookingHistoryAdapter(requireContext(), generalFunctions);
        bookingsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        bookingsRecyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);

        bookingsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (loadingMore) {
                    return;
                }

                // The last page is reached when the first visible index plus the number of visible
                // rows equals the item count. For example, 15 + 5 with 20 items triggers a load;
                // 14 + 5 does not.
                int visibleCount = recyclerView.getLayoutManager().getChildCount();
                int totalCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if ((visibleCount + pastVisibleItems) == totalCount) {
                    if (hasNextPage) {
                        // Set before the call, so scroll callbacks arriving during the request
                        // return early.
                        loadingMore = true;
                        loadRideHistory(true);
                    }
                }
            }
        });

        // Swipe refresh starts disabled and is enabled in onComplete, so a pull cannot start a
        // second load during the first one.
        loadRideHistory(false);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(this::refreshList);

        // EventBus throws if the same subscriber registers twice, and this runs each time the view
        // is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering with the view stops rating events from reaching views that no longer
        // exist.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRatingSubmittedEvent(RatingSubmittedEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getTripId())) {
            if (!adapter.isEmpty()) {
                // find the item and update it
                List<HashMap<String, String>> items = adapter.getItems();
                for (HashMap<String, String> item : items) {
                    if (event.getTripId().equals(item.get("iTripId"))) {
                        item.put("IsRated", "Yes");
                        adapter.notifyItemChanged(adapter.getItems().indexOf(item));
                        break;
                    }
                }
            }
        }
    }

    public void loadRideHistory(boolean isLoadMore) {
        // Hiding the error view first means the errorShown check in onComplete reflects only this
        // request.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        if (!isLoadMore && isFirstLoad)
            loadingProgress.setVisibility(View.VISIBLE);

        // A fresh load starts from page one; the API gets a null token unless this is a load-more.
        if (!isLoadMore)
            pageToken = "";

        Observable<String> apiRequest = apiService.getRideHistory(generalFunctions.getMemberId(), AppConstants.APP_TYPE, isLoadMore ? pageToken : null, rideType);
        // The request runs on the io scheduler, parsing runs on computation, and the UI updates on
        // the main thread. The subscription is kept in disposables.
        disposables.add(apiRequest
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(@NonNull String response) {
                        PagingResponse pagingResponse = new PagingResponse();

                        if (response != null && !response.equals("")) {
                            ArrayList<HashMap<String, String>> viewModelList = new ArrayList<>();
                            if (GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response)) {
                                pagingResponse.setIsDataAvailable(true);
                                pagingResponse.setNextPage(GeneralFunctions.getJsonValue("NextPage", response));
                                JSONArray jsonArray = generalFunctions.getJsonArray(AppConstants.MESSAGE_KEY, response);

                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each item copies the display fields from its trip object
                                        // and adds localized labels, which the adapter reads by
                                        // key.
                                        JSONObject jsonObject = generalFunctions.getJsonObject(jsonArray, i);

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("tTripRequestDateOrig", GeneralFunctions.getJsonValue("tTripRequestDateOrig", jsonObject.toString()));
                                        map.put("CurrencySymbol", GeneralFunctions.getJsonValue("CurrencySymbol", jsonObject.toString()));
                                        map.put("tSaddress", GeneralFunctions.getJsonValue("tSaddress", jsonObject.toString()));
                                        map.put("tDaddress", GeneralFunctions.getJsonValue("tDaddress", jsonObject.toString()));
                                        map.put("vRideNo", GeneralFunctions.getJsonValue("vRideNo", jsonObject.toString()));
                                        map.put("LBL_BOOKING_NO", LocaleStrings.getInstance().booking);
                                        map.put("LBL_Status", LocaleStrings.getInstance().status);
                                        map.put("is_rating", GeneralFunctions.getJsonValue("is_rating", jsonObject.toString()));
                                        map.put("iTripId", GeneralFunctions.getJsonValue("iTripId", jsonObject.toString()));
                                        map.put("eType", GeneralFunctions.getJsonValue("eType", jsonObject.toString()));
                                        map.put("LBL_PICK_UP_LOCATION", LocaleStrings.getInstance().pickUpLocation);
                                        map.put("LBL_DEST_LOCATION", LocaleStrings.getInstance().destLocation);

                                        // eCancelled "Yes" wins over iActive. Otherwise "Finished"
                                        // and "Canceled" become localized text, and any other
                                        // status is shown as the server sent it.
                                        if (GeneralFunctions.getJsonValue("eCancelled", jsonObject.toString()).equals("Yes")) {
                                            map.put("iActive", LocaleStrings.getInstance().cancelled);
                                        } else {
                                            switch (GeneralFunctions.getJsonValue("iActive", jsonObject.toString())) {
                                                case "Finished":
                                                    map.put("iActive", LocaleStrings.getInstance().finished);
                                                    break;
                                                case "Canceled":
                                                    map.put("iActive", LocaleStrings.getInstance().cancelled);
                                                    break;
                                                default:
                                                    map.put("iActive", GeneralFunctions.getJsonValue("iActive", jsonObject.toString()));
                                                    break;
                                            }
                                        }

                                        map.put("LBL_BOOKING_NO", LocaleStrings.getInstance().booking);
                                        map.put("LBL_CANCEL_BOOKING", LocaleStrings.getInstance().cancelBooking);

                                        // DESTINATION is "No" when the stored user type equals
                                        // USER_TYPE_VALUE, ignoring case, and "Yes" otherwise.
                                        if (generalFunctions.retrieveValue(AppConstants.USER_TYPE_KEY).equalsIgnoreCase(AppConstants.USER_TYPE_VALUE))
                                            map.put("DESTINATION", "No");
                                        else
                                            map.put("DESTINATION", "Yes");
                                        // The raw trip JSON is kept so the detail screen gets the
                                        // whole object.
                                        map.put("JSON", jsonObject.toString());
                                        viewModelList.add(map);
                                    }
                                }
                            } else {
                                pagingResponse.setIsDataAvailable(false);

                                String responseString = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
                                String message = generalFunctions.getLabel("", responseString);
                                pagingResponse.setMessage(message);
                            }

                            // On a false status the list set here is empty.
                            pagingResponse.setDataMap(viewModelList);
                        } else {
                            pagingResponse.setIsFailed(true);
                        }
                        return pagingResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>() {
                    @Override
                    protected void onStart() {
                        // A load-more shows the adapter's footer spinner; only a first load shows
                        // the full-screen progress bar.
                        super.onStart();
                        if (isLoadMore)
                            adapter.showFooter();
                        else if (isFirstLoad)
                            loadingProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(@NonNull PagingResponse pagingResponse) {
                        swipeRefresh.setRefreshing(false);

                        if (!pagingResponse.getIsFailed()) {
                            if (pagingResponse.getIsDataAvailable()) {
                                // A load-more appends to the current rows; any other load replaces
                                // them.
                                if (isLoadMore) {
                                    adapter.addItems(pagingResponse.getDataMap());
                                    adapter.hideFooter();
                                } else {
                                    adapter.replaceItems(pagingResponse.getDataMap());
                                }

                                // An empty NextPage or "0" marks the last page. For example,
                                // NextPage "2" stores token "2" and sets hasNextPage, so the next
                                // scroll to the end sends "2".
                                if (!"".equals(pagingResponse.getNextPage()) && !"0".equals(pagingResponse.getNextPage())) {
                                    pageToken = pagingResponse.getNextPage();
                                    hasNextPage = true;
                                } else {
                                    resetPaging();
                                }
                            } else {
                                // With no data, the empty view shows only if the adapter has no
                                // items, so a load-more that returns nothing keeps the existing
                                // rows.
                                resetPaging();
                                if (adapter.isEmpty()) {
                                    noRidesView.setVisibility(View.VISIBLE);
                                    bookingsRecyclerView.setVisibility(View.GONE);
                                } else {
                                    noRidesView.setVisibility(View.GONE);
                                    bookingsRecyclerView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A failed load-more changes nothing here. A failed first-page load
                            // hides the list, shows the retry view, and sets isFirstLoad so the
                            // next attempt shows the progress bar again.
                            if (!isLoadMore) {
                                isFirstLoad = true;

                                noRidesView.setVisibility(View.GONE);
                                bookingsRecyclerView.setVisibility(View.GONE);

                                resetPaging();

                                showNoInternetError();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Clears loadingMore so scrolling can request the next page again.
                        // Unless the retry view is showing, visibility of the list and the empty
                        // view follows only from whether the adapter holds items.
                        loadingMore = false;
                        loadingProgress.setVisibility(View.GONE);
                        // Read once, after onNext has run, so the list and empty views are left
                        // alone while the retry view is up.
                        boolean errorShown = errorView.getVisibility() == View.VISIBLE;
                        if (!errorShown) {
                            bookingsRecyclerView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
                            noRidesView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                        adapter.hideFooter();
                        if (!errorShown) {
                            errorView.setVisibility(View.GONE);
                        }
                        swipeRefresh.setEnabled(true);

                        // isFirstLoad is cleared only when the load ends with no error showing.
                        if (isFirstLoad && !errorShown) {
                            isFirstLoad = false;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        loadingMore = false;
                        swipeRefresh.setRefreshing(false);
                        loadingProgress.setVisibility(View.GONE);

                        if (!isLoadMore) {
                            noRidesView.setVisibility(View.GONE);
                            bookingsRecyclerView.setVisibility(View.GONE);

                            resetPaging();

                            showNoInternetError();
                        }
                        adapter.hideFooter();
                    }
                }));
    }
}
