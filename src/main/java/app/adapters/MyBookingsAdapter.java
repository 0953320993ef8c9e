/*
 * Binds booking records, each a map of string fields, into booking cards by filling the
 * createItemViewHolder and bindItem hooks of LoadingListAdapter. Each card shows the booking
 * number, the pickup and drop-off addresses, and a status chip whose colors and Vietnamese label
 * depend on the eStatusV field. For rides the card shows a formatted date; for other bookings it
 * shows the raw type. Tapping a card passes its map to the inherited itemClickListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.goviet.passenger.R;
import com.general.files.GeneralFunctions;

import app.util.passenger.PassengerUtils;

import java.util.HashMap;

public class MyBookingsAdapter extends LoadingListAdapter<MyBookingsAdapter.MyBookingViewHolder> {

    public MyBookingsAdapter(Context context, GeneralFunctions generalFunc) {
        super(context, generalFunc);
    }

    /**
     * Forwards the tapped booking map to the itemClickListener inherited from LoadingListAdapter;
     * the view argument is not used.
     */
    private void openBookingDetail(HashMap item, View view) {
        itemClickListener.onItemClicked(item);
    }

    @Override
    protected void bindItem(MyBookingViewHolder holder, HashMap<String, String> item) {
        holder.bookingNoLabel.setText(item.get("LBL_BOOKING_NO"));
        holder.bookingNoValue.setText("#" + item.get("vBookingNo"));
        holder.sourceAddressView.setText(item.get("vSourceAddresss"));

        // tDestAddress must be present in the map because equals is called on it; an empty value
        // shows a dashed placeholder instead of an address.
        if (item.get("tDestAddress").equals("")) {
            holder.destAddressView.setText("---------------");
        } else {
            // Visibility is forced to VISIBLE only on this branch; the placeholder branch leaves
            // the view's current visibility as it is.
            holder.destAddressView.setVisibility(View.VISIBLE);
            holder.destAddressView.setText(item.get("tDestAddress"));
        }

        // Blue fill with white text is the default look. It is set before the status checks so a
        // recycled chip from a cancelled or completed card is reset. Only Cancel and Completed
        // override it.
        holder.statusChip.setChipBackgroundColorResource(R.color.blue_05);
        holder.statusChip.setChipStrokeColorResource(R.color.blue_05);
        holder.statusChip.setTextColor(context.getResources().getColor(R.color.white));

        String status = item.get("eStatusV");
        String statusLabel;

        // Status matching ignores case. For example, "COMPLETED" gets the green chip with
        // active_color text and the label "Đã đi". Any status not listed here, including null,
        // falls through to the booked label.
        if ("Failed".equalsIgnoreCase(status)) {
            statusLabel = "Bị lỗi";

        } else if ("Cancel".equalsIgnoreCase(status)) {
            holder.statusChip.setChipBackgroundColorResource(R.color.error_color);
            holder.statusChip.setChipStrokeColorResource(R.color.error_color);
            holder.statusChip.setTextColor(context.getResources().getColor(R.color.white));

            statusLabel = "Đã huỷ";

        } else if ("Completed".equalsIgnoreCase(status)) {
            holder.statusChip.setChipBackgroundColorResource(R.color.green_02);
            holder.statusChip.setChipStrokeColorResource(R.color.active_color);
            holder.statusChip.setTextColor(context.getResources().getColor(R.color.active_color));

            statusLabel = "Đã đi";

        } else if ("Accept".equalsIgnoreCase(status)) {
            statusLabel = "Tài xế đã nhận";

        } else {
            // Booked
            statusLabel = "Đã đặt";
        }

        holder.statusChip.setText(statusLabel);

        // eType must be non-null. For "Ride" in any letter case, dBooking_dateOrig is converted
        // from PassengerUtils.dateTimePattern to displayDateTimePattern; any other type is shown
        // as its own text.
        if (item.get("eType").equalsIgnoreCase("Ride")) {
            holder.etypeView.setText(generalFunctions.formatDate(item.get("dBooking_dateOrig"),
                    PassengerUtils.dateTimePattern, PassengerUtils.displayDateTimePattern));
        } else {
            holder.etypeView.setText(item.get("eType"));
        }

        // The listener is set again on every bind, so a recycled card reports the map it currently
        // shows.
        holder.itemView.setOnClickListener(view -> openBookingDetail(item, view));
    }

    @Override
    protected MyBookingViewHolder createItemViewHolder(ViewGroup viewGroup) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_my_bookings_design, viewGroup, false);

        return new MyBookingViewHolder(view);
    }

    static class MyBookingViewHolder extends ContentViewHolder {

        public TextView bookingNoLabel;
        public TextView bookingNoValue;
        public TextView sourceAddressView;
        public TextView destAddressView;
        public Chip statusChip;
        public TextView etypeView;

        public MyBookingViewHolder(View view) {
            super(view);

            bookingNoLabel = view.findViewById(R.id.myBookingNoHTxt);
            bookingNoValue = view.findViewById(R.id.myBookingNoVTxt);
            sourceAddressView = view.findViewById(R.id.sourceAddressTxt);
            destAddressView = view.findViewById(R.id.destAddressTxt);
            statusChip = view.findViewById(R.id.statusChip);
            etypeView = view.findViewById(R.id.etypeTxt);
        }
    }
}
