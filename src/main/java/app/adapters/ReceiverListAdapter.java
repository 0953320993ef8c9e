/*
 * Backs an editable list of delivery receivers that can be reordered by drag and swiped away,
 * through the ItemTouchAdapter and ItemTouchViewHolder callbacks. Each row shows a numbered or
 * single-destination marker, the receiver's name and phone or an add prompt, the address, a COD
 * amount in VND, and category and weight chips. The adapter never removes an entry itself: both
 * the swipe path and the delete icon pass a position to OnReceiverRemoveListener, which owns
 * changing the list. Moves swap entries in the shared receivers list and re-notify the affected
 * range so markers renumber. setEditMode rewrites every receiver's canEdit flag and rebinds each
 * row.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.goviet.passenger.R;
import com.model.DeliveryInfoInput;
import touch.ItemTouchAdapter;
import touch.ItemTouchViewHolder;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class ReceiverListAdapter extends RecyclerView.Adapter<ReceiverListAdapter.ReceiverHolder>
        implements ItemTouchAdapter {

    private final Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list. onItemMove reorders it and setEditMode changes the items in it, so the
     * caller sees both effects.
     */
    private List<DeliveryInfoInput> receivers;
    // Flag chế độ nhập liệu --> Để ẩn nút delete/edit
    private boolean editMode = false;
    /**
     * Controls the drag handle. Changing it does not notify the adapter, so rows show the new
     * value only on their next bind.
     */
    private boolean showChangeIndex = false;

    public ReceiverListAdapter(Context context, List<DeliveryInfoInput> receivers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.receivers = receivers;
    }

    /**
     * Inner class so that onClick reads the adapter's current itemClickListener, and the drag
     * callbacks can reach the adapter's context for colors.
     */
    public class ReceiverHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder {
        ImageView leadingImage;
        FrameLayout removeIcon;
        FrameLayout changeIndexIcon;
        TextView receiverInfo;
        TextView receiverLocation;
        ImageView codMoneyImage;
        TextView codPrice;
        Chip categoryChip;
        Chip weightChip;

        ReceiverHolder(View itemView) {
            super(itemView);
            leadingImage = itemView.findViewById(R.id.leading_image_view);
            removeIcon = itemView.findViewById(R.id.removeReceiverIcon);
            changeIndexIcon = itemView.findViewById(R.id.changeIndexReceiverIcon);
            receiverInfo = itemView.findViewById(R.id.receiverInfo);
            receiverLocation = itemView.findViewById(R.id.receiverLocation);
            codMoneyImage = itemView.findViewById(R.id.codMoneyImage);
            codPrice = itemView.findViewById(R.id.codPrice);
            categoryChip = itemView.findViewById(R.id.receiverCategory);
            weightChip = itemView.findViewById(R.id.receiverWeight);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public void onItemSelected() {
            // While a row is dragged or swiped its background is cleared to 0, which is
            // transparent. onItemClear then sets neutral_02 rather than restoring any background
            // from the layout.
            itemView.setBackgroundColor(0);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.neutral_02));
        }
    }

    @Override
    public ReceiverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row  = inflater.inflate(R.layout.item_delivery_receiver, parent, false);
        return new ReceiverHolder(row);
    }

    @Override
    public void onItemDismiss(int position) {
        // Only delegates. The adapter neither drops the item nor notifies, so the listener must do
        // both for the swiped row to go away.
        removeListener.onRemove(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Hoán đổi vị trí các điểm nhận hàng
        Collections.swap(receivers, fromPosition, toPosition);
        // notifyItemMoved animates the move. The range update then rebinds every row between the
        // two ends, so their numbered markers and remove-icon position tags match the new order.
        // For example, moving from 3 to 1 rebinds positions 1 to 3, a count of 3.
        notifyItemMoved(fromPosition, toPosition);
        if (fromPosition < toPosition) {
            notifyItemRangeChanged(fromPosition, toPosition - fromPosition + 1);
        } else {
            notifyItemRangeChanged(toPosition, fromPosition - toPosition + 1);
        }
        return true;
    }

    @Override
    public void onBindViewHolder(ReceiverHolder holder, final int position) {
        final DeliveryInfoInput receiver = getItem(position);
        // Xử lý hiển thị ảnh leading
        if (getItemCount() == 1) {
            // With exactly one receiver, the destination pin replaces the numbered markers.
            holder.leadingImage.setImageResource(R.drawable.pindest);
        } else {
            if (position == 0) {
                holder.leadingImage.setImageResource(R.drawable.location_delivery_1);
            } else if (position == 1) {
                holder.leadingImage.setImageResource(R.drawable.location_delivery_2);
            } else if (position == 2) {
                holder.leadingImage.setImageResource(R.drawable.location_delivery_3);
            } else if (position == 3) {
                holder.leadingImage.setImageResource(R.drawable.location_delivery_4);
            } else if (position == 4) {
                holder.leadingImage.setImageResource(R.drawable.location_delivery_5);
            }
        }
        // Hiển thị nút xóa nếu là điểm được nhập thông tin người nhận và không ở chế độ nhâp liệu
        holder.removeIcon.setVisibility(receiver.isCanEdit() && !TextUtils.isEmpty(receiver.getPhone()) && !editMode ? View.VISIBLE : View.GONE);
        // Hiển thị icon đổi vị trí sắp xếp nếu được cho phép
        holder.changeIndexIcon.setVisibility(showChangeIndex ? View.VISIBLE : View.GONE);
        // Truyền vị trí vào tag để lấy thông tin khi click
        holder.removeIcon.setTag(position);
        // Gán sự kiện click cho nút xóa
        holder.removeIcon.setOnClickListener(removeListener != null ? v -> handleRemoveClick(v) : null);
        // Gán dữ liệu người nhận
        if (!TextUtils.isEmpty(receiver.getPhone())) {
            // Filled-in receivers use normal text color. An empty phone turns the row into an
            // add-receiver prompt in the primary color.
            holder.receiverInfo.setTextColor(context.getResources().getColor(R.color.primary_text_color));
            // The name and its separator of two spaces, a bar and two spaces appear only when a
            // name exists; otherwise the phone stands alone.
            String name = !TextUtils.isEmpty(receiver.getName()) ? String.format("%s  |  ", receiver.getName()) : "";
            holder.receiverInfo.setText(String.format("%s%s", name, receiver.getPhone()));
        } else {
            holder.receiverInfo.setTextColor(context.getResources().getColor(R.color.primary_color));
            holder.receiverInfo.setText(R.string.hint_add_receiver);
        }
        if (receiver.getLocationInput() != null) {
            holder.receiverLocation.setText(receiver.getLocationInput().getAddress());
        } else {
            // The text is cleared so the hint shows. A recycled row would otherwise keep the
            // previous receiver's address.
            holder.receiverLocation.setText("");
            holder.receiverLocation.setHint(R.string.title_receiver_location_where);
        }
        // Số tiền COD
        if (receiver.getCod() > 0) {
            holder.codMoneyImage.setVisibility(View.VISIBLE);
            holder.codPrice.setVisibility(View.VISIBLE);
            // The #,### pattern groups thousands with the default locale's separator. For example,
            // 150000 becomes "150,000" in an English locale, followed by the symbol that Currency
            // gives for VND in that locale.
            DecimalFormat formatter = new DecimalFormat("#,###");
            String priceFormat = formatter.format(receiver.getCod());
            holder.codPrice.setText(String.format("%s%s", priceFormat, Currency.getInstance("VND").getSymbol()));
        } else {
            holder.codMoneyImage.setVisibility(View.GONE);
            holder.codPrice.setVisibility(View.GONE);
        }
        // Gán dữ liệu phân loại
        if (!TextUtils.isEmpty(receiver.getCategory())) {
            holder.categoryChip.setVisibility(View.VISIBLE);
            holder.categoryChip.setText(receiver.getCategory());
        } else {
            holder.categoryChip.setVisibility(View.GONE);
        }
        // Gán dữ liệu khối lượng hàng hóa
        if (!TextUtils.isEmpty(receiver.getWeight())) {
            holder.weightChip.setVisibility(View.VISIBLE);
            holder.weightChip.setText(receiver.getWeight());
        } else {
            holder.weightChip.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.receivers.size();
    }

    /**
     * Entering edit mode marks every receiver as not editable, and leaving it marks all of them
     * editable again, overwriting any flags set per item. Each row is then notified one by one.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (receivers != null && receivers.size() > 0) {
            for (int i = 0; i < receivers.size(); i++) {
                receivers.get(i).setCanEdit(!editMode);
                notifyItemChanged(i);
            }
        }
    }

    // Lấy thông tin dữ liệu tại vị trí được chọn
    public DeliveryInfoInput getItem(int index) {
        return receivers.get(index);
    }

    public interface OnReceiverClickListener {
        void onItemClick(View view, int position);
    }

    private OnReceiverClickListener itemClickListener;

    public void setOnItemClickListener(final OnReceiverClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnReceiverRemoveListener {
        void onRemove(int position);
    }

    private OnReceiverRemoveListener removeListener;

    public void setOnRemoveListener(final OnReceiverRemoveListener listener) {
        this.removeListener = listener;
    }

    public void setShowChangeIndex(boolean showChangeIndex) {
        this.showChangeIndex = showChangeIndex;
    }

    /**
     * Reads the position from the tag written at bind time. This handler is attached only when
     * removeListener was set at that bind.
     */
    private void handleRemoveClick(View v) {
        removeListener.onRemove((Integer) v.getTag());
    }
}
