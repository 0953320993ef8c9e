/*
 * Binds each receiver of a delivery trip into a card row: name and phone with tap-to-dial,
 * address, type and weight chips, a status chip, an optional note with a bold heading, and a
 * leading marker image. onCreateViewHolder inflates the row, and DeliveryReceiverHolder looks up
 * its child views once. onBindViewHolder then resets each of those views on every bind, because
 * RecyclerView reuses holders across positions. The marker chosen depends on the receiver's
 * status, its position and the total item count, so list order matters. Info chips are inflated by
 * addChip into a group that is cleared at the start of each chip pass.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.goviet.passenger.R;
import com.model.DeliveryInfoDetail;

import java.util.List;

/**
 * Adapter danh sách người nhận hàng trong chuyến giao (DeliveryInfoDetail list).
 */
public class DeliveryReceiverAdapter extends RecyclerView.Adapter<DeliveryReceiverAdapter.DeliveryReceiverHolder> {

    /**
     * Used for resource lookups, for chip inflation in addChip and for launching the dialer from
     * click listeners.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The caller's list, read directly by position. Changes to it show only after the caller
     * notifies the adapter.
     */
    private final List<DeliveryInfoDetail> items;

    public DeliveryReceiverAdapter(Context context, List<DeliveryInfoDetail> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Finds each child view once per inflated row, so repeated binds reuse the references instead
     * of searching the view tree again.
     */
    static class DeliveryReceiverHolder extends RecyclerView.ViewHolder {
        TextView receiverInfo;
        ImageButton callButton;
        TextView receiverAddress;
        ChipGroup chipGroup;
        Chip statusChip;
        TextView noteText;
        ImageView leadingImage;

        DeliveryReceiverHolder(View itemView) {
            super(itemView);
            receiverInfo = itemView.findViewById(R.id.receiver_info_txt);
            callButton = itemView.findViewById(R.id.button_call);
            receiverAddress = itemView.findViewById(R.id.receiver_address_text);
            chipGroup = itemView.findViewById(R.id.chip_group);
            statusChip = itemView.findViewById(R.id.status_chip);
            noteText = itemView.findViewById(R.id.note_text);
            leadingImage = itemView.findViewById(R.id.leading_image_view);
        }
    }

    /**
     * Inflates with chipGroup as the parent but not attached, so the chip gets layout params
     * generated by the group before it is added. Callers must clear the group first, or chips pile
     * up across rebinds.
     */
    private void addChip(ChipGroup chipGroup, String tag) {
        View infoChip = LayoutInflater.from(context).inflate(R.layout.delivery_info_chip, chipGroup, false);
        Chip chip = infoChip.findViewById(R.id.delivery_info_chip);
        chip.setText(tag);
        chipGroup.addView(infoChip);
    }

    @Override
    public DeliveryReceiverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = inflater.inflate(R.layout.item_delivery_receiver_detail, parent, false);
        return new DeliveryReceiverHolder(row);
    }

    @Override
    public void onBindViewHolder(DeliveryReceiverHolder holder, int position) {
        DeliveryInfoDetail detail = this.items.get(position);
        // Every row but the first gets a 12dp top gap. The first row is set back to 0 explicitly
        // because a holder recycled from a later position still carries the 12dp margin.
        if (position > 0) {
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.spacing_12dp), 0, 0);
            holder.itemView.setLayoutParams(params);
        } else {
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.topMargin = 0;
            holder.itemView.setLayoutParams(params);
        }

        // The receiver text dials the number only when a phone is present. Without one it shows
        // "-" and its click listener is cleared.
        if (!TextUtils.isEmpty(detail.getPhone())) {
            holder.receiverInfo.setText(String.format("%s | %s", detail.getName(), detail.getPhone()));
            holder.receiverInfo.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + detail.getPhone()));
                context.startActivity(intent);
            });
        } else {
            holder.receiverInfo.setText("-");
            holder.receiverInfo.setOnClickListener(null);
        }
        // Unlike the receiver text, the call button is wired whether or not a phone exists. The
        // dial URI is built at click time from the detail captured by this bind.
        holder.callButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + detail.getPhone()));
            context.startActivity(intent);
        });
        if (!TextUtils.isEmpty(detail.getAddress())) {
            holder.receiverAddress.setText(detail.getAddress());
        } else {
            holder.receiverAddress.setText("-");
        }
        // This holder may still hold chips from another receiver. Type is added before weight, and
        // each is added only when non-empty, so a row can have zero, one or two chips.
        holder.chipGroup.removeAllViews();
        if (!TextUtils.isEmpty(detail.getType())) {
            addChip(holder.chipGroup, detail.getType());
        }
        if (!TextUtils.isEmpty(detail.getWeight())) {
            addChip(holder.chipGroup, detail.getWeight());
        }
        // Status is compared numerically: 0 takes the green in-progress styling, 1 takes the
        // success styling, and every other value, negatives included, takes the failed styling.
        if (detail.getStatus() == 0) {
            // Đang giao
            holder.statusChip.setText(R.string.title_delivering);
            holder.statusChip.setChipStrokeColorResource(R.color.green_02);
            holder.statusChip.setChipBackgroundColorResource(R.color.green_02);
            holder.statusChip.setTextColor(context.getResources().getColor(R.color.green_07));
            holder.statusChip.setVisibility(View.VISIBLE);

            // A single receiver gets the destination pin. Otherwise numbered markers exist only
            // for positions 0 to 4, so a row at position 5 or later shows no image.
            if (getItemCount() == 1) {
                // Chỉ có 1 điểm nhận hàng --> hiển thị icon marker điểm đến
                holder.leadingImage.setImageResource(R.drawable.pindest);
            } else {
                // Each numbered marker matches its position: position 2 shows location_delivery_3.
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
                } else {
                    holder.leadingImage.setImageDrawable(null);
                }
            }
        } else {
            // Đã hoặc không thể giao hàng
            if (detail.getStatus() == 1) {
                // Đã giao hàng
                holder.statusChip.setText(R.string.title_deliver_succeeded);
                holder.statusChip.setChipStrokeColorResource(R.color.active_color);
                holder.statusChip.setChipBackgroundColorResource(R.color.active_color);
                holder.leadingImage.setImageResource(R.drawable.location_delivery_success);
            } else {
                // Không thể giao hàng
                holder.statusChip.setText(R.string.title_deliver_failed);
                holder.statusChip.setChipStrokeColorResource(R.color.error_color);
                holder.statusChip.setChipBackgroundColorResource(R.color.error_color);
                holder.leadingImage.setImageResource(R.drawable.location_delivery_failed);
            }
            // Both finished states share white text and visibility, so these are set once after
            // the inner branch.
            holder.statusChip.setTextColor(context.getResources().getColor(R.color.white));
            holder.statusChip.setVisibility(View.VISIBLE);
        }
        // The heading is title_note plus ": ", and the bold span covers exactly its length, so a
        // translated heading of any length stays aligned. For example, a 6-character heading bolds
        // indices 0 to 5, and the detail text after it stays plain.
        if (!TextUtils.isEmpty(detail.getDetail())) {
            holder.noteText.setVisibility(View.VISIBLE);
            String noteHead = context.getResources().getString(R.string.title_note) + ": ";
            SpannableString ss = new SpannableString(noteHead + detail.getDetail());
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, noteHead.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.noteText.setText(ss);
        } else {
            // Hidden rather than emptied, so rows without a note take no vertical space.
            holder.noteText.setVisibility(View.GONE);
        }
    }

    /**
     * Also read during bind to choose between the single destination pin and numbered markers.
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
