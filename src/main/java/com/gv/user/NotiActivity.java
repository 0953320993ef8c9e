/*
 * Shows a paged list of push notifications with pull-to-refresh, load-more and a mark-all-read
 * action. Pages come from the API service; each item is flagged read when its id is in a JSON list
 * of read ids kept in preferences, the same list NotiDetailActivity writes to. The page counter,
 * the shared notiList and the adapter's loading state are shared by the refresh listener, the
 * load-more listener and the broadcast receiver. Each of these resets or extends the list and then
 * calls loadNotifications. The receiver is registered only while the activity is resumed, and each
 * broadcast it gets clears the list and reloads from page 0.
 */
package com.gv.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.general.files.GeneralFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.goviet.passenger.R;
import com.model.NotiModel;
import com.model.response.PagingResponse;

import java.util.ArrayList;
import java.util.List;

import app.adapters.NotificationAdapter;
import listeners.OnLoadMoreListener;
import app.util.passenger.AppConstants;
import app.util.passenger.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;

import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import timber.log.Timber;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class NotiActivity
        extends BaseActivity
        implements NotificationAdapter.OnNotificationItemListener {
    ImageView backButton;
    GeneralFunctions prefs;
    RecyclerView recyclerView;
    NotificationAdapter adapter;
    BroadcastReceiver receiver;
    SwipeRefreshLayout swipeRefresh;
    ImageView checkAllButton;
    /**
     * Backing list for the adapter, which holds a reference to it; it is created in onCreate
     * before setupRecyclerView and is only cleared afterwards, never replaced.
     */
    private ArrayList<NotiModel> notiList;
    /**
     * Zero-based index of the next page to request; it is advanced only after a page loads with
     * data and is reset to 0 on refresh or broadcast.
     */
    int page = 0;
    int pageSize = 10;
    /**
     * The in-flight page load, kept so the broadcast receiver can cancel it before reloading.
     */
    private Disposable loadDisposable;

    /**
     * Merges the id of every item in notiList into the stored read-id list, skipping ids already
     * present, and writes the list back.
     */
    private void syncReadIds() {
        String readIdsStr = prefs.retrieveValue(AppConstants.READ_NOTIFICATION_IDS);
        // With no stored value, parsing starts from an empty JSON array so the merge begins from
        // an empty list.
        if(TextUtils.isEmpty(readIdsStr)) {
            readIdsStr = "[]";
        }
        java.lang.reflect.Type type = new TypeToken<ArrayList<String>>(){}.getType();

        List<String> readIds = (List<String>) JsonHelper.fromJson(type, readIdsStr);
        // A null parse result is replaced with an empty list so the add calls below have a list to
        // work on.
        if(readIds == null) {
            readIds = new ArrayList<>();
        }

        // With an empty list, preferences are left untouched.
        if(this.notiList != null && this.notiList.size() > 0) {
            for(int i = 0; i < this.notiList.size(); i++) {
                String notiId = this.notiList.get(i).getIPushnotificationId();
                if(!readIds.contains(notiId)) {
                    readIds.add(notiId);
                }
            }
            prefs.setValue(AppConstants.READ_NOTIFICATION_IDS, JsonHelper.toJson(readIds));
        }
    }

    /**
     * Asks the server to mark every notification read, then mirrors that locally on the main
     * thread; the local flags and stored ids change only when the server call succeeds.
     */
    public void markAllRead() {
        disposables.add(
                apiService.checkAllPushnotification().subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .map(new Function<String, PagingResponse>() {
                            @Override
                            public PagingResponse apply(String response) {
                                PagingResponse responseBody = new PagingResponse();
                                // An empty or null body is reported as a failure; otherwise the
                                // status key decides whether data is available.
                                if(response != null && !response.equals("")) {
                                    boolean isDataAvailable = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response);
                                    responseBody.setIsDataAvailable(isDataAvailable);

                                } else {
                                    responseBody.setIsFailed(true);
                                }

                                return responseBody;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<PagingResponse>() {
                            @Override
                            protected void onStart() {
                                super.onStart();
                                showLoading(true, null);
                            }

                            @Override
                            public void onError(Throwable e) {
                                showLoading(false, null);
                                prefs.showMessage("", getString(R.string.message_general_error));
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onNext(PagingResponse res) {
                                showLoading(false, null);

                                // Only a non-failed response with a true status flips each shown
                                // item to read and stores their ids.
                                if(!res.getIsFailed() && res.getIsDataAvailable()) {
                                    for(int i = 0; i < notiList.size(); i++) {
                                        notiList.get(i).setIsRead("true");
                                    }
                                    adapter.notifyDataSetChanged();
                                    syncReadIds();
                                }
                            }
                        })
        );
    }

    /**
     * Requests page number page with pageSize items and parses it off the main thread into
     * pageItems; on the main thread onNext removes any load-more footer, appends the page and
     * advances page.
     */
    public void loadNotifications() {
        String readIdsStr = prefs.retrieveValue(AppConstants.READ_NOTIFICATION_IDS);
        if(TextUtils.isEmpty(readIdsStr)) {
            readIdsStr = "[]";
        }
        java.lang.reflect.Type type = new TypeToken<ArrayList<String>>(){}.getType();

        // Parsed once on the calling thread; it may be null here, which the per-item check below
        // allows for.
        List<String> readIds = (List<String>) JsonHelper.fromJson(type, readIdsStr);
        // Filled off the main thread; onNext adds it to the shown list after removing the footer.
        final ArrayList<NotiModel> pageItems = new ArrayList<>();

        // Kept in loadDisposable as well as in disposables so a refresh broadcast can cancel just
        // this request.
        disposables.add(loadDisposable =
                apiService.getListPushNotification(String.valueOf(page), String.valueOf(pageSize)).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .map(new Function<String, PagingResponse>() {
                            @Override
                            public PagingResponse apply(String response) {
                                PagingResponse responseBody = new PagingResponse();

                                if(response != null && !response.equals("")) {
                                    boolean isDataAvailable = GeneralFunctions.getJsonBoolean(AppConstants.STATUS_KEY, response);
                                    responseBody.setIsDataAvailable(isDataAvailable);

                                    // Items are parsed only when the status flag is true;
                                    // otherwise pageItems stays empty.
                                    if(isDataAvailable) {
                                        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
                                        JSONArray arrList = prefs.getJsonArray(message);
                                        for(int i = 0; i < arrList.length(); i++) {
                                            try {
                                                String subMsg = arrList.getString(i);

                                                // Entries that fail JSON access are logged and
                                                // skipped, and null parse results are dropped, so
                                                // one bad entry does not lose the page.
                                                NotiModel noti = new Gson().fromJson(subMsg, NotiModel.class);

                                                if (noti != null) {
                                                    // Every item starts unread and is flipped to read
                                                    // only if its id is in the stored list.
                                                    noti.setIsRead("false");
                                                    if(readIds != null && readIds.contains(noti.getIPushnotificationId())) {
                                                        noti.setIsRead("true");
                                                    }
                                                    // Type 0 marks a normal row; the load-more footer is
                                                    // built with type 1.
                                                    noti.setTypeItem(0);
                                                    pageItems.add(noti);
                                                }
                                            } catch(JSONException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }

                                } else {
                                    responseBody.setIsFailed(true);
                                }

                                return responseBody;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<PagingResponse>() {
                            @Override
                            protected void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Stops the refresh spinner and drops the footer, so a later
                                // scroll can trigger load-more again.
                                swipeRefresh.setRefreshing(false);
                                // While the adapter is loading, the last item is the footer added
                                // in onLoadMore, so removing the last element removes it.
                                if(adapter.isLoading()) {
                                    notiList.remove(notiList.size() - 1);
                                    adapter.notifyItemRemoved(notiList.size());
                                    adapter.resetLoading();
                                }
                                prefs.showMessage("", getString(R.string.message_general_error));
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onNext(PagingResponse res) {
                                swipeRefresh.setRefreshing(false);

                                if(adapter.isLoading()) {
                                    notiList.remove(notiList.size() - 1);
                                    adapter.notifyItemRemoved(notiList.size());
                                    adapter.resetLoading();
                                }
                                // Appended even when the response failed; in that case pageItems
                                // is empty and nothing is added.
                                notiList.addAll(pageItems);

                                // With pageSize 10, a first success requests "0","10" and sets
                                // page to 1, so the next load requests "1","10"; a failed or empty
                                // response leaves page unchanged and the same page is retried.
                                if(!res.getIsFailed() && res.getIsDataAvailable()) {
                                    page++;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        })
        );
    }

    /**
     * Registers the receiver for the refresh action, building an empty one only if onCreate has
     * not set it.
     */
    public void registerNotiReceiver() {
        if(receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
        }
        // Unregistering first avoids a second registration of the same receiver; the failure when
        // it is not yet registered is caught there.
        unregisterNotiReceiver();

        IntentFilter filters = new IntentFilter();
        filters.addAction(AppConstants.NOTIFICATION_REFRESH_ACTION);
        // Not exported, so the receiver gets only broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, receiver, filters, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Builds the adapter over notiList and installs the load-more callback, which adds a footer
     * row and fetches the next page.
     */
    public void setupRecyclerView() {
        recyclerView = findViewById(R.id.rvNoti);
        adapter = new NotificationAdapter(notiList, this, this, recyclerView);
        // A grid with one column lays out rows the same way as a vertical linear list.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is ignored during a pull-to-refresh, so two loads do not append to the
                // list at once.
                if(swipeRefresh.isRefreshing()) {
                    return;
                }

                // Footer item shown while the next page loads
                notiList.add(new NotiModel(1));
                adapter.notifyItemInserted(notiList.size() - 1);
                // Scrolls to the footer so the loading row is visible while the next page is
                // fetched.
                recyclerView.scrollToPosition(notiList.size() - 1);

                loadNotifications();
            }
        });
    }

    public void unregisterNotiReceiver() {
        if(receiver == null) {
            return;
        }

        // unregisterReceiver throws if the receiver is not registered, for example on a pause
        // before any resume; that is logged and ignored.
        try {
            unregisterReceiver(receiver);
        } catch(Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onItemSelected(int pos) {
        Intent intent = new Intent(this, NotiDetailActivity.class);
        intent.putExtra("iPushnotificationId", notiList.get(pos).getIPushnotificationId());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti);
        prefs = new GeneralFunctions(this);

        recyclerView = findViewById(R.id.rvNoti);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        checkAllButton = findViewById(R.id.imgCheckAll);

        notiList = new ArrayList<>();

        backButton = findViewById(R.id.backImgView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setupRecyclerView();
        // The first page is requested as soon as the views exist.
        loadNotifications();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during load-more is cancelled at once, so the footer stays the last
                // item for onNext to remove.
                if(adapter.isLoading()) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }

                // Clearing before resetting page makes the next load replace the list rather than
                // append to old rows.
                notiList.clear();
                adapter.notifyDataSetChanged();
                page = 0;

                loadNotifications();
            }
        });

        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markAllRead();
            }
        });

        // Replaces any receiver and reloads from page 0 on each refresh broadcast; it is
        // registered in onResume.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cancels the running page load so its result cannot be appended after the list is
                // cleared.
                if(loadDisposable != null) {
                    loadDisposable.dispose();
                }
                // Clearing the list removes any footer, so only the adapter's loading flag needs a
                // reset here.
                if(adapter.isLoading()) {
                    adapter.resetLoading();
                }
                notiList.clear();
                adapter.notifyDataSetChanged();
                page = 0;

                loadNotifications();
            }
        };
    }

    @Override
    protected void onPause() {
        // Unregistering on pause means broadcasts sent while the screen is hidden trigger no
        // reload.
        unregisterNotiReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNotiReceiver();
    }
}
