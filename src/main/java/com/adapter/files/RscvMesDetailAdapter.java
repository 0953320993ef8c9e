/*
 * Shows a conversation's messages as chat rows. getItemViewType compares each message's sender
 * with ownChatId to pick one of two layouts, and onCreateViewHolder builds the matching holder
 * class. onBindViewHolder tells the holders apart by class and puts the message text in. The list
 * is kept by reference, so the owner's changes appear after a notify call.
 */
package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.goviet.passenger.R;
import com.model.MesDetailModel;

import java.util.List;

import butterknife.ButterKnife;

/**
 * Chat rows of a conversation: the user's own messages (ViewHolderMes1) on the right, the other
 * side's (ViewHolderMes2) on the left, each showing the message text.
 */
public class RscvMesDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the only two view types this adapter returns. They tie getItemViewType to
     * onCreateViewHolder.
     */
    private static final int TYPE_OWN = 1;
    private static final int TYPE_OTHER = 2;

    private final Context context;
    private final List<MesDetailModel> items;
    /**
     * May be null, and then every message is laid out as the other side's.
     */
    private final String ownChatId;

    /** ownChatId is the chat user id of this user's messages, e.g. "passenger_12". */
    public RscvMesDetailAdapter(Context context, List<MesDetailModel> items, String ownChatId) {
        this.context = context;
        this.items = items;
        this.ownChatId = ownChatId;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with ownChatId "passenger_12", a message whose getFromID() is
        // "passenger_12" gets TYPE_OWN. A message from any other id, or with a null sender, gets
        // TYPE_OTHER.
        return ownChatId != null && ownChatId.equals(items.get(position).getFromID()) ? TYPE_OWN : TYPE_OTHER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any view type other than TYPE_OWN falls through to the other side's layout.
        if (viewType == TYPE_OWN) {
            return new ViewHolderMes1(inflater.inflate(R.layout.item_mes_own, parent, false));
        }
        return new ViewHolderMes2(inflater.inflate(R.layout.item_mes_other, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String content = items.get(position).getContent();
        // The holder's class follows from the view type chosen for this position, so a row that is
        // not ViewHolderMes1 is always ViewHolderMes2.
        if (holder instanceof ViewHolderMes1) {
            ((ViewHolderMes1) holder).tvData.setText(content);
        } else {
            ((ViewHolderMes2) holder).tvData.setText(content);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * ViewHolder for RscvMesDetailAdapter rows; RscvMesDetailAdapter$ViewHolderMes1_ViewBinding
     * fills its views.
     */
    static class ViewHolderMes1 extends RecyclerView.ViewHolder {
        TextView tvData;

        protected ViewHolderMes1(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * ViewHolder for RscvMesDetailAdapter rows; RscvMesDetailAdapter$ViewHolderMes2_ViewBinding
     * fills its views.
     */
    static class ViewHolderMes2 extends RecyclerView.ViewHolder {
        TextView tvData;

        protected ViewHolderMes2(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
