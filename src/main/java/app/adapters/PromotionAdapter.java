/*
 * Lists promotions as cards showing the title, description, an optional expiry date and a used or
 * unused label. Row taps go to an optional OnPromotionClickListener. onBindViewHolder recomputes
 * each card's vertical margins from its position, giving the list 10dp of outer space at top and
 * bottom and 5dp between cards. PromotionHolder is an inner class, so its click handler reads the
 * adapter's current listener at tap time. A listener set after rows were bound therefore still
 * receives clicks.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.passenger.PassengerUtils;
import com.goviet.passenger.R;
import com.model.PromotionModel;

import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionHolder> {

    private Context context;
    private List<PromotionModel> promotions;

    public PromotionAdapter(Context context, List<PromotionModel> promotions) {
        this.context = context;
        this.promotions = promotions;
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    @Override
    public void onBindViewHolder(PromotionHolder holder, int position) {
        PromotionModel promotion = promotions.get(position);
        // Left and right margins from the layout are kept. Top and bottom are rewritten on every
        // bind because recycled cards carry the values of their previous position.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.promotionCard.getLayoutParams();
        int topBottomMargin = PassengerUtils.dpToPx(context, 10.0F);
        int margin = PassengerUtils.dpToPx(context, 5.0F);
        // With 3 items, position 0 gets 10dp top and 5dp bottom, position 1 gets 5dp on both, and
        // position 2 gets 5dp top and 10dp bottom, so neighbouring cards sit 10dp apart. A single
        // item gets 10dp on both sides.
        if (position == 0) {
            if (getItemCount() == 1) {
                layoutParams.setMargins(layoutParams.leftMargin, topBottomMargin, layoutParams.rightMargin, topBottomMargin);
            } else {
                layoutParams.setMargins(layoutParams.leftMargin, topBottomMargin, layoutParams.rightMargin, margin);
            }
        } else if (position < getItemCount() - 1) {
            layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, margin);
        } else {
            layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, topBottomMargin);
        }
        // The margins were changed on the existing params object rather than through
        // setLayoutParams, so a layout pass must be requested to apply them.
        holder.promotionCard.requestLayout();
        holder.titleText.setText(promotion.getTitle());
        holder.descriptionText.setText(promotion.getDescription());
        // The whole date row is hidden when there is no expiry, rather than showing empty text.
        if ( !TextUtils.isEmpty(promotion.getExpiredDate())) {
            holder.expiredTimeText.setText(promotion.getExpiredDate());
            holder.dateHolder.setVisibility(View.VISIBLE);
        } else {
            holder.dateHolder.setVisibility(View.GONE);
        }
        holder.usedStatusText.setText(promotion.isUsing() ? context.getString(R.string.text_using) : context.getString(R.string.text_not_using));
    }

    @Override
    public PromotionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_promotion, parent, false);
        return new PromotionHolder(row);
    }

    public void setOnPromotionClickListener(final OnPromotionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read on each click, so it may be set or replaced at any time; null means taps are ignored.
     */
    private OnPromotionClickListener listener;

    public interface OnPromotionClickListener {
        void onItemClick(View view, int position);
    }

    public class PromotionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView promotionCard;
        LinearLayout itemHolder;
        TextView titleText;
        TextView descriptionText;
        LinearLayout dateHolder;
        TextView expiredTimeText;
        TextView usedStatusText;

        PromotionHolder(View itemView) {
            super(itemView);
            promotionCard = itemView.findViewById(R.id.cardView);
            itemHolder = itemView.findViewById(R.id.itemHolder);
            titleText = itemView.findViewById(R.id.title);
            descriptionText = itemView.findViewById(R.id.description);
            dateHolder = itemView.findViewById(R.id.dateHolder);
            expiredTimeText = itemView.findViewById(R.id.expiredTime);
            usedStatusText = itemView.findViewById(R.id.usedStatus);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition is read at click time, so it reflects moves made since
                // binding. It is RecyclerView.NO_POSITION if the row is no longer in the adapter.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
