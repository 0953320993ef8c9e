/*
 * Displays notification rows in a RecyclerView, adds one trailing spacer row, tints unread rows,
 * and asks a load-more listener for the next page once the user reaches the end. A scroll listener
 * added in the constructor sets the loading flag before calling the load-more listener. The owner
 * must call resetLoading after the page arrives, or no further page is requested. Taps mark the
 * row read in both the view and the model before passing the position to the item listener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.passenger.PassengerUtils;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;
import com.model.NotiModel;

import java.util.ArrayList;

import listeners.OnLoadMoreListener;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<NotiModel> items;
    private Context context;
    OnNotificationItemListener itemListener;

    private OnLoadMoreListener loadMoreListener;
    /**
     * Stays true from the moment a page request fires until resetLoading is called, so repeated
     * idle events cannot request the same page twice.
     */
    private boolean loading = false;
    GeneralFunctions generalFunc;

    public NotificationAdapter(ArrayList<NotiModel> items, Context context, OnNotificationItemListener itemListener, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        generalFunc = new GeneralFunctions(context);
        this.itemListener = itemListener;
        // Requests the next page once scrolling stops with the last item fully visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!loading && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cast requires the RecyclerView to use a LinearLayoutManager or a
                    // subclass; any other layout manager throws here.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                    // A first visible position above 0 means the top is off screen, and the last
                    // completely visible row must be the trailing spacer. With 10 notifications
                    // the count is 11, so loading fires only once position 10 is fully shown.
                    if (firstVisibleItemPosition > 0 && lastVisibleItemPosition == getItemCount() - 1) {
                        loading = true;
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public interface OnNotificationItemListener {
        void onItemSelected(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Type 0 is a notification row and type 1 a progress footer. Every other type, including
        // the 3 used for the trailing position, becomes a blank view whose height is the
        // spacing_72dp dimension.
        switch (viewType){
            case 0:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noti, parent, false);
                vh = new NotificationAdapter.NotificationViewHolder(v);
                break;
            case 1:
                View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar_footer, parent, false);
                vh = new NotificationAdapter.ProgressViewHolder(loadingView);
                break;
            default:
                View spacerView = new View(context);
                spacerView.setLayoutParams(new ViewGroup.LayoutParams(0, context.getResources().getDimensionPixelSize(R.dimen.spacing_72dp)));
                vh = new NotificationAdapter.SpacerViewHolder(spacerView);
                break;
        }
        return vh;
    }

    void markRead(NotificationViewHolder holder){
        holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    void markUnread(NotificationViewHolder holder){
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.primary_01));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress and spacer holders carry no data, so only notification rows are bound.
        if (holder instanceof NotificationViewHolder){
            NotiModel item = items.get(position);
            NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;

            // The read flag is a string: "true" in any letter case counts as read, while null or
            // anything else stays unread. Both branches set a background so a recycled row does
            // not keep the previous colour.
            if (Boolean.parseBoolean(item.getIsRead())){
                markRead(notificationViewHolder);
            }else {
                markUnread(notificationViewHolder);
            }

            notificationViewHolder.contentView.setText(item.getTDepscription());
            String strDate = generalFunc.formatDate(item.getDDateTime(), PassengerUtils.dateTimePattern , PassengerUtils.timeDatePattern);
            notificationViewHolder.dateView.setText(strDate);
            notificationViewHolder.titleView.setText(item.getTMessage());
            notificationViewHolder.titleView.setMaxLines(2);

            notificationViewHolder.itemView.setOnClickListener(v -> onItemClicked(notificationViewHolder, position, v));
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, not even the spacer; otherwise one position is
        // added after the last item.
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The extra last position is a bottom spacer
        if (position == getItemCount() - 1) {
            return 3;
        }
        // Other positions take their type from the model; a model type other than 0 or 1 also
        // renders as a spacer.
        return items.get(position).getTypeItem();
    }

    static class NotificationViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView contentView;
        TextView dateView;
        TextView titleView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imgDate);
            dateView = itemView.findViewById(R.id.tvDatetime);
            contentView = itemView.findViewById(R.id.tvContent);
            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void onItemClicked(NotificationViewHolder holder, int position, View view){
        markRead(holder);
        // Writing "true" into the model keeps the row read when it is rebound, because binding
        // reads this flag and not the view colour.
        items.get(position).setIsRead("true");
        itemListener.onItemSelected(position);
    }

    public void resetLoading() {
        this.loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
