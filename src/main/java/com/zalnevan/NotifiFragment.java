/*
 * Loads push notifications ten per page into a list whose last row becomes a loading footer while
 * a further page is fetched. Each load reads the stored read ids first, parses the page off the
 * main thread, marks each row read or unread from those ids, and appends the rows on the main
 * thread. A generation counter ties each response to the load that asked for it, so a pull to
 * refresh or a reload broadcast drops answers still in flight from before. Marking all read asks
 * the server first, then flags every row and adds their ids to the stored set.
 */
package com.zalnevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.general.files.GeneralFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.goviet.passenger.R;
import com.gv.user.NotiDetailActivity;
import com.model.NotiModel;
import com.model.response.PagingResponse;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.adapters.NotificationAdapter;
import app.util.passenger.AppConstants;
import app.util.passenger.JsonHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The notifications tab: the same paged list as NotiActivity (getListPushNotification), with pull
 * to refresh, "mark all read" and a tap that opens the notification's detail. The ids of the
 * notifications seen as read are kept in the session, so unread rows stay marked across loads.
 */
public class NotifiFragment extends BaseSupportFragment implements NotificationAdapter.OnNotificationItemListener {
    /**
     * Rows asked for per request; the page index sent alongside starts at 0 and rises by one per
     * request.
     */
    private static final int PAGE_SIZE = 10;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private NotificationAdapter adapter;
    /**
     * Backing list that the adapter shows directly; it holds notification rows (type 0) and the
     * footer row (type 1) that loadNextPage adds, so every change to it must be followed by a
     * notify call.
     */
    private final ArrayList<NotiModel> notiList = new ArrayList<>();
    /**
     * Index of the next page to request; loadNotifications sends it and then advances it, and a
     * failed load steps it back.
     */
    private int page = 0;
    /**
     * Bumped by reload; a response whose captured generation no longer matches is dropped, so rows
     * of an abandoned list never land in the new one.
     */
    private int loadGeneration = 0;
    /**
     * Held only between onResume and onPause, so the reload broadcast is heard only while the tab
     * is in the foreground.
     */
    private BroadcastReceiver refreshReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifi, container, false);
        recyclerView = rootView.findViewById(R.id.rvNoti);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        emptyView = rootView.findViewById(R.id.noNotiTxt);
        ImageView checkAllButton = rootView.findViewById(R.id.imgCheckAll);

        // The list is built anew with each view, starting from the first page.
        notiList.clear();
        page = 0;
        adapter = new NotificationAdapter(notiList, requireContext(), this, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        // Reaching the end of the list asks for the next page through loadNextPage.
        adapter.setLoadMoreListener(this::loadNextPage);

        // A pull while a next page is still loading is refused and the spinner put away, so two
        // loads don't both change the list.
        swipeRefresh.setOnRefreshListener(() -> {
            if (adapter.isLoading()) {
                swipeRefresh.setRefreshing(false);
                return;
            }
            reload();
        });
        checkAllButton.setOnClickListener(v -> markAllRead());

        // The spinner stays on until the first page answers; loadNextPage checks it and adds no
        // footer while it is on.
        swipeRefresh.setRefreshing(true);
        loadNotifications();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver on each resume; any matching broadcast rebuilds the list from page 0.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reload();
            }
        };
        IntentFilter filter = new IntentFilter(AppConstants.NOTIFICATION_REFRESH_ACTION);
        // From API 33 the receiver must state whether it is exported; this one is not, so other
        // apps can't trigger the reload.
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        if (refreshReceiver != null) {
            // Pairs with the registration in onResume; nulling the field keeps a repeated pause
            // from unregistering twice.
            requireContext().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onItemSelected(int position) {
        Intent intent = new Intent(getActivity(), NotiDetailActivity.class);
        intent.putExtra("iPushnotificationId", notiList.get(position).getIPushnotificationId());
        startActivity(intent);
    }

    private void reload() {
        // Bumping the generation first makes any request still in flight discard its result
        // instead of appending to the cleared list.
        loadGeneration++;
        notiList.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        loadNotifications();
    }

    /** Shows the footer row while the next page loads. */
    private void loadNextPage() {
        // While a refresh runs the list is about to be replaced, so the adapter's loading state is
        // reset and no footer or request is added.
        if (swipeRefresh.isRefreshing()) {
            adapter.resetLoading();
            return;
        }
        // Footer row shown while the page loads; removeFooter later takes off the last row when
        // its type is 1.
        notiList.add(new NotiModel(1));
        adapter.notifyItemInserted(notiList.size() - 1);
        recyclerView.scrollToPosition(notiList.size() - 1);
        loadNotifications();
    }

    private List<String> readIds() {
        // The read ids live in the session as a JSON array of strings; an empty value or a null
        // parse result yields a new empty list that callers may add to.
        String readIdsStr = sessionManager.retrieveValue(AppConstants.READ_NOTIFICATION_IDS);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        List<String> readIds = TextUtils.isEmpty(readIdsStr) ? null : (List<String>) JsonHelper.fromJson(type, readIdsStr);
        return readIds != null ? readIds : new ArrayList<>();
    }

    /** Stores every listed notification as read. */
    private void storeAllRead() {
        List<String> readIds = readIds();
        for (NotiModel noti : notiList) {
            // Only notification rows (type 0) count, and ids already stored are skipped, so no id
            // is added twice.
            if (noti.getTypeItem() == 0 && !readIds.contains(noti.getIPushnotificationId())) {
                readIds.add(noti.getIPushnotificationId());
            }
        }
        sessionManager.setValue(AppConstants.READ_NOTIFICATION_IDS, JsonHelper.toJson(readIds));
    }

    private void removeFooter() {
        // Acts only while the adapter is loading a next page: the footer goes if it is the last
        // row, and the loading state is reset either way.
        if (adapter.isLoading()) {
            if (!notiList.isEmpty() && notiList.get(notiList.size() - 1).getTypeItem() == 1) {
                notiList.remove(notiList.size() - 1);
                // After the removal the list size equals the removed row's old position; with 11
                // rows the footer at 10 goes and the size becomes 10.
                adapter.notifyItemRemoved(notiList.size());
            }
            adapter.resetLoading();
        }
    }

    private void loadNotifications() {
        // Read ids and the generation are captured here, on the main thread, for the background
        // parse and the later staleness check.
        final List<String> readIds = readIds();
        final int generation = loadGeneration;
        // page++ sends the current index and advances it at once, so a second request issued
        // before this one answers asks for the following page.
        disposables.add(apiService.getListPushNotification(String.valueOf(page++), String.valueOf(PAGE_SIZE))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, List<NotiModel>>() {
                    @Override
                    public List<NotiModel> apply(String response) {
                        List<NotiModel> pageItems = new ArrayList<>();
                        // A missing body or a false status gives an empty page rather than an
                        // error, so the list keeps what it already shows.
                        if (TextUtils.isEmpty(response) || !GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response)) {
                            return pageItems;
                        }
                        // The rows come as a JSON array inside the message field; a null array
                        // leaves the page empty.
                        JSONArray rows = GeneralFunctions.getJsonArray(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response));
                        for (int i = 0; rows != null && i < rows.length(); i++) {
                            try {
                                NotiModel noti = new Gson().fromJson(rows.getString(i), NotiModel.class);
                                if (noti != null) {
                                    // Read state comes from the locally stored ids, overriding
                                    // whatever value the row was parsed with.
                                    noti.setIsRead(readIds.contains(noti.getIPushnotificationId()) ? "true" : "false");
                                    noti.setTypeItem(0);
                                    pageItems.add(noti);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return pageItems;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<NotiModel>>() {
                    @Override
                    public void onNext(List<NotiModel> pageItems) {
                        // A reload happened after this request started, so its page belongs to the
                        // old list and is dropped.
                        if (generation != loadGeneration) {
                            return;
                        }
                        swipeRefresh.setRefreshing(false);
                        // The footer is taken off before the new rows are appended, so it never
                        // ends up among them.
                        removeFooter();
                        notiList.addAll(pageItems);
                        adapter.notifyDataSetChanged();
                        // The empty text shows only when no rows exist even after this page.
                        emptyView.setVisibility(notiList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        swipeRefresh.setRefreshing(false);
                        removeFooter();
                        // The failed page index is handed back so the next attempt asks for the
                        // same page; Math.max keeps it from going below 0.
                        page = Math.max(0, page - 1);
                        emptyView.setVisibility(notiList.isEmpty() ? View.VISIBLE : View.GONE);
                        sessionManager.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void markAllRead() {
        disposables.add(apiService.checkAllPushnotification()
                .subscribeOn(Schedulers.io())
                .map(response -> !TextUtils.isEmpty(response) && GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    protected void onStart() {
                        showProgress(true, null);
                    }

                    @Override
                    public void onNext(Boolean done) {
                        showProgress(false, null);
                        // A false status leaves the rows and the stored ids unchanged and shows no
                        // error.
                        if (done) {
                            for (NotiModel noti : notiList) {
                                noti.setIsRead("true");
                            }
                            adapter.notifyDataSetChanged();
                            // The ids are stored too, so these rows still show as read when the
                            // list is loaded again.
                            storeAllRead();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false, null);
                        sessionManager.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
