/*
 * Shows promo balance history entries, each a map of strings. Each row has the converted balance
 * as its title, the description, a reformatted date and an icon that tells credit from debit. Row
 * clicks are handled by each view holder, which forwards the view and its adapter position to an
 * optional OnItemClickListener set through setOnItemClickListener. The list is kept by reference,
 * so the caller must notify the adapter after changing it.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import app.util.passenger.PassengerUtils;
import util.DrawableUtils;

import java.util.HashMap;
import java.util.List;

public class PromoHistoryAdapter extends RecyclerView.Adapter<PromoHistoryAdapter.HistoryViewHolder> {

    private Context context;
    private GeneralFunctions generalFunc;
    private List<HashMap<String, String>> items;

    private OnItemClickListener listener;

    public PromoHistoryAdapter(Context context, GeneralFunctions generalFunc, List<HashMap<String, String>> items) {
        this.context = context;
        this.generalFunc = generalFunc;

        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        HashMap<String, String> item = items.get(position);

        String balance = item.get("iBalance");
        String description = item.get("tDescription");
        String date = item.get("dDateOrig");
        String type = item.get("eType");

        // The balance passes through generalFunc.convertNumber, and the date is converted from
        // PassengerUtils.dateTimePattern to timeDatePattern.
        holder.titleView.setText(generalFunc.convertNumber(balance));
        holder.descriptionView.setText(description);
        holder.dateView.setText(generalFunc.formatDate(date, PassengerUtils.dateTimePattern, PassengerUtils.timeDatePattern));

        // Only a type equal to "Credit", ignoring case, counts as credit. A missing or any other
        // type gets the debit icon tinted with error_color; credit uses active_color.
        boolean isCredit = "Credit".equalsIgnoreCase(type);
        holder.typeIcon.setImageDrawable(DrawableUtils.getDrawable(context,
                isCredit ? R.drawable.ic_promo_credit : R.drawable.ic_promo_debit));
        // Icon and tint are both set on every bind, so a recycled row never keeps the other type's
        // look.
        holder.typeIcon.setColorFilter(context.getResources().getColor(isCredit ? R.color.active_color : R.color.error_color));
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_promo_history, parent, false);

        return new HistoryViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout itemHolder;

        TextView titleView;
        TextView descriptionView;

        LinearLayout dateHolder;
        TextView dateView;

        ImageView typeIcon;

        HistoryViewHolder(View view) {
            super(view);

            itemHolder = view.findViewById(R.id.itemHolder);
            titleView = view.findViewById(R.id.title);
            descriptionView = view.findViewById(R.id.description);
            dateHolder = view.findViewById(R.id.dateHolder);
            dateView = view.findViewById(R.id.tvDatetime);
            typeIcon = view.findViewById(R.id.historyType);

            // The holder is registered as the click listener once, when the view is created, and
            // reads the position only when a click happens.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until a listener is set. getAdapterPosition can return
            // RecyclerView.NO_POSITION during layout changes, and that value is passed on
            // unchanged.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
