/*
 * Shows the user's booking history as a paged list. loadBookings calls getBookingHistory, turns
 * the JSON reply into display maps on a computation thread, then on the main thread either
 * replaces the adapter's items for a first page or appends them for a next page. nextPage and
 * hasMorePages carry the cursor between calls. The scroll listener asks for the next page when the
 * end of the list is visible and no load is running. Pull-to-refresh, the error retry,
 * NewBookingAvailable events and returning from the detail screen each reload from the first page.
 */
package com.zalnevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.event.NewBookingAvailable;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.gv.user.BookingDetailActivity;
import com.model.response.PagingResponse;
import com.ui.ErrorView;

import app.adapters.LoadingListAdapter;
import app.adapters.MyBookingsAdapter;
import app.locale.LocaleStrings;
import app.util.passenger.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class BookingFragment extends BaseFragment  implements LoadingListAdapter.ItemClickListener {

    View rootView;
    RecyclerView bookingsRecycler;
    MyBookingsAdapter bookingAdapter;
    ArrayList<HashMap<String, String>> bookings;
    GeneralFunctions generalFunctions;

    LinearLayout noRidesView;
    ErrorView errorView;
    ProgressBar loadingProgress;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Registered in onCreate because Activity Result launchers must be registered before the
     * fragment is started.
     */
    ActivityResultLauncher<Intent> bookingDetailLauncher;

    /**
     * Set when each load starts and cleared in onComplete or onError; only the scroll listener
     * checks it, so scrolling cannot stack page requests. Other callers can still start a load.
     */
    boolean isLoading = false;
    /**
     * True only after a reply whose NextPage is neither empty nor "0".
     */
    boolean hasMorePages = false;

    /**
     * Controls whether the full-screen progress bar shows and whether NewBookingAvailable events
     * may reload the list.
     */
    boolean isFirstLoad = true;

    /**
     * An empty value means start from the first page; a load that is not load-more sends null
     * instead of this value.
     */
    String nextPage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBookingLauncher();
    }

    private void registerBookingLauncher() {
        bookingDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                onBookingResult(result);
            }
        });
    }

    // Reloads the list when returning from the booking details screen
    private void onBookingResult(ActivityResult result) {
        // The result code and data are not read, so every return from the detail screen triggers a
        // full reload.
        loadBookings(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_booking, container, false);

        // Registered on every view creation and removed in onDestroyView, so events only arrive
        // while a view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        loadingProgress = rootView.findViewById(R.id.loading_my_bookings);
        noRidesView = rootView.findViewById(R.id.no_rides_view);
        bookingsRecycler = rootView.findViewById(R.id.myBookingsRecyclerView);
        errorView = rootView.findViewById(R.id.errorView);

        generalFunctions = new GeneralFunctions(getContext());
        // A new list per view; the items shown live in the adapter, which is filled through
        // replaceItems and addItems.
        bookings = new ArrayList<>();

        bookingAdapter = new MyBookingsAdapter(getActivity(), generalFunctions);
        bookingsRecycler.setAdapter(bookingAdapter);

        bookingAdapter.setItemClickListener(this);

        bookingsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                super.onScrolled(recyclerView, dx, dy);

                if (isLoading) {
                    return;
                }

                // The next page is requested when the last visible position reaches the end. For
                // example, 10 items with the first visible at 4 and 6 children on screen gives 4 +
                // 6 = 10.
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                // The cast needs a LinearLayoutManager on the recycler; any other kind of layout
                // manager throws ClassCastException here.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                    if (hasMorePages) {
                        loadBookings(true);
                    }
                }
            }
        });
        // isFirstLoad is still true here, so this call shows the progress bar and clears the flag.
        loadBookings(false);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBookings(false);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewBookingAvailableEvent(NewBookingAvailable event) {
        // Events are ignored while the fragment is not added, and also after a failed first page
        // has set isFirstLoad back to true, until the next reload starts.
        if (isAdded() && !isFirstLoad) {
            loadBookings(false);
        }
    }

    @Override
    public void onItemClicked(HashMap<String, String> item) {
        Bundle bn = new Bundle();

        // JSON is the raw booking object stored during mapping. The mapping in loadBookings never
        // adds IsRated, so that extra is sent only for maps that carry it from elsewhere.
        bn.putString("TripData", item.get("JSON"));
        if (item.containsKey("IsRated")) {
            bn.putString("IsRated", item.get("IsRated"));
        }
        Intent intent = new Intent(requireContext(), BookingDetailActivity.class);
        intent.putExtras(bn);
        // Going through the registered launcher is what makes onBookingResult run on return.
        bookingDetailLauncher.launch(intent);
    }

    public void showErrorView() {
        generalFunctions.setErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");

        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }

        // Retry always reloads from the first page, because the error view only appears for failed
        // first pages.
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                loadBookings(false);
            }
        });
    }

    public void loadBookings(final boolean isLoadmore) {

        isLoading = true;

        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }

        // Only the first non-paged load shows the progress bar; the flag is cleared here, before
        // the reply arrives.
        if (!isLoadmore && isFirstLoad) {
            loadingProgress.setVisibility(View.VISIBLE);
            isFirstLoad = false;
        }

        // A fresh load drops the cursor, so the request starts at the first page again.
        if (!isLoadmore) {
            nextPage = "";
            // This clears the local list only; the adapter keeps its items until replaceItems replaces
            // them.
            bookings.clear();
        }

        // BOOKING_TYPE from the arguments selects the kind of history; with no arguments an empty
        // type is sent.
        String booking_type = "";
        if (getArguments() != null) {
            booking_type = getArguments().getString("BOOKING_TYPE");
        }


        // null asks the server for the first page; load-more sends the cursor saved from the last
        // reply.
        Observable<String> apiRequest = apiService.getBookingHistory(generalFunctions.getMemberId(), AppConstants.APP_TYPE, booking_type, isLoadmore ? nextPage : null);

        // The request runs on io, parsing runs on computation, and the UI work runs on the main
        // thread. Adding the chain to disposables lets BaseFragment.onDestroy cancel it.
        disposables.add(apiRequest
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseString) {
                        // Three outcomes: isFailed for a null or empty body; isDataAvailable false
                        // with a message when the status is false; isDataAvailable true with
                        // mapped data otherwise.
                        PagingResponse pagingResponse = new PagingResponse();

                        if (responseString != null && !responseString.equals("")) {

                            ArrayList<HashMap<String, String>> data = new ArrayList<>();

                            // When the action key reports no data, the message field holds a label
                            // key that is resolved through getLabel.
                            if (GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, responseString)) {
                                pagingResponse.setIsDataAvailable(true);
                                pagingResponse.setNextPage(GeneralFunctions.getJsonValue("NextPage", responseString));
                                JSONArray dataArr = generalFunctions.getJsonArray(AppConstants.MESSAGE_KEY, responseString);

                                // A successful reply with an empty array still counts as data
                                // available, so replaceItems gets an empty list.
                                if (dataArr != null && dataArr.length() > 0) {

                                    for (int i = 0; i < dataArr.length(); i++) {

                                        JSONObject obj_temp = generalFunctions.getJsonObject(dataArr, i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("dBooking_dateOrig", GeneralFunctions.getJsonValue("dBooking_dateOrig", obj_temp.toString()));
                                        map.put("vSourceAddresss", GeneralFunctions.getJsonValue("vSourceAddresss", obj_temp.toString()));
                                        map.put("tDestAddress", GeneralFunctions.getJsonValue("tDestAddress", obj_temp.toString()));
                                        map.put("vBookingNo", GeneralFunctions.getJsonValue("vBookingNo", obj_temp.toString()));
                                        map.put("eStatus", GeneralFunctions.getJsonValue("eStatus", obj_temp.toString()));
                                        // eStatusV keeps the raw server status, while eStatus is
                                        // replaced with a localized label below.
                                        map.put("eStatusV", GeneralFunctions.getJsonValue("eStatus", obj_temp.toString()));
                                        map.put("iCabBookingId", GeneralFunctions.getJsonValue("iCabBookingId", obj_temp.toString()));
                                        map.put("eType", GeneralFunctions.getJsonValue("eType", obj_temp.toString()));

                                        // Statuses other than the three listed keep their raw
                                        // server text in eStatus.
                                        switch (map.get("eStatus")) {
                                            case "Completed":
                                                map.put("eStatus", LocaleStrings.getInstance().assigned);
                                                break;
                                            case "Pending":
                                                map.put("eStatus", LocaleStrings.getInstance().pending);
                                                break;
                                            case "Cancel":
                                                map.put("eStatus", LocaleStrings.getInstance().cancelled);
                                                break;
                                        }
                                        // This check runs after the switch, so a cancellation by
                                        // the driver overrides whatever label the switch set.
                                        if (GeneralFunctions.getJsonValue("eCancelBy", obj_temp.toString()).equals("Driver"))
                                            map.put("eStatus", LocaleStrings.getInstance().cancelledByDriver);
                                        map.put("LBL_BOOKING_NO", LocaleStrings.getInstance().booking);
                                        map.put("LBL_CANCEL_BOOKING", LocaleStrings.getInstance().cancelBooking);
                                        map.put("LBL_Status", LocaleStrings.getInstance().status);
                                        map.put("JSON", obj_temp.toString());
                                        map.put("LBL_PICK_UP_LOCATION", generalFunctions.getLabel("", "LBL_PICK_UP_LOCATION"));
                                        map.put("LBL_DEST_LOCATION", generalFunctions.getLabel("", "LBL_DEST_LOCATION"));
                                        data.add(map);

                                    }
                                }
                            } else {
                                pagingResponse.setIsDataAvailable(false);
                                pagingResponse.setMessage(generalFunctions.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString)));
                            }

                            // In the no-data branch this stores the empty list created above.
                            pagingResponse.setDataMap(data);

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
                        super.onStart();
                        // Load-more shows a footer in the list instead of the full-screen progress
                        // bar.
                        if (isLoadmore) {
                            bookingAdapter.showFooter();
                        } else {
                            if (isFirstLoad) {
                                loadingProgress.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onNext(PagingResponse pagingResponse) {
                        // Stops the pull-to-refresh spinner whatever the outcome.
                        swipeRefresh.setRefreshing(false);
                        if (!pagingResponse.getIsFailed()) {

                            if (pagingResponse.getIsDataAvailable()) {

                                if (isLoadmore) {
                                    bookingAdapter.addItems(pagingResponse.getDataMap());
                                    bookingAdapter.hideFooter();
                                } else {
                                    bookingAdapter.replaceItems(pagingResponse.getDataMap());
                                }


                                // For example, NextPage "3" is saved and enables paging, while ""
                                // or "0" ends paging.
                                if (!"".equals(pagingResponse.getNextPage()) && !"0".equals(pagingResponse.getNextPage())) {
                                    nextPage = pagingResponse.getNextPage();
                                    hasMorePages = true;
                                } else {
                                    resetPagination();
                                }
                            } else {
                                // A no-data reply does not call replaceItems, so a refresh that
                                // returns nothing leaves earlier items on screen and the empty
                                // view stays hidden.
                                resetPagination();
                                if (bookingAdapter.isEmpty()) {
                                    noRidesView.setVisibility(View.VISIBLE);
                                    bookingsRecycler.setVisibility(View.GONE);
                                } else {
                                    noRidesView.setVisibility(View.GONE);
                                    bookingsRecycler.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A failed load-more leaves the list as it is. A failed first page
                            // shows the error view and sets isFirstLoad back to true.
                            if (!isLoadmore) {
                                isFirstLoad = true;

                                noRidesView.setVisibility(View.GONE);
                                bookingsRecycler.setVisibility(View.GONE);
                                resetPagination();
                                showErrorView();
                            }
                        }

                    }

                    @Override
                    public void onComplete() {

                        // Clearing the flag here lets the scroll listener request pages again.
                        isLoading = false;

                        loadingProgress.setVisibility(View.GONE);
                        // Visibility is derived from the adapter's contents, not from the
                        // response, unless a failed first page left the error view showing.
                        if (errorView.getVisibility() != View.VISIBLE) {
                            // The error view, set up by a failed first page, keeps the list and
                            // the empty view hidden.
                            bookingsRecycler.setVisibility(bookingAdapter.isEmpty() ? View.GONE : View.VISIBLE);
                            noRidesView.setVisibility(bookingAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                            bookingAdapter.hideFooter();
                            errorView.setVisibility(View.GONE);
                        }
                        swipeRefresh.setEnabled(true);

                        // isFirstLoad can be true here only if a failed page set it back; while
                        // the error view is showing it stays true.
                        if (isFirstLoad && errorView.getVisibility() != View.VISIBLE) {
                            isFirstLoad = false;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Exceptions thrown in the map step also end up here, not only network
                        // errors.
                        isLoading = false;

                        swipeRefresh.setRefreshing(false);

                        loadingProgress.setVisibility(View.GONE);
                        if (!isLoadmore) {
                            noRidesView.setVisibility(View.GONE);
                            bookingsRecycler.setVisibility(View.GONE);
                            resetPagination();
                            showErrorView();
                        }
                        // The footer is hidden in both cases, so a failed load-more does not leave
                        // it spinning.
                        bookingAdapter.hideFooter();

                    }
                }));

    }

    /**
     * After this, the scroll listener makes no more page requests until a reply brings a usable
     * NextPage.
     */
    public void resetPagination() {
        nextPage = "";
        hasMorePages = false;
    }
}
