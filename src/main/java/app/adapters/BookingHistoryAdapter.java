/*
 * Binds one booking-history row for the paged list in LoadingListAdapter, which owns the item maps
 * and the extra footer and spacer rows and calls createItemViewHolder and bindItem for content
 * rows. Each item is a string map; its "JSON" entry holds the raw booking object, which is parsed
 * only to pick the status chip colour. The other fields go straight into text views, with the
 * request date reformatted through GeneralFunctions and the destination line hidden when empty.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.gson.Gson;
import com.goviet.passenger.R;
import com.general.files.GeneralFunctions;

import app.util.passenger.PassengerUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class BookingHistoryAdapter extends LoadingListAdapter<BookingHistoryAdapter.BookingHistoryViewHolder> {

    public BookingHistoryAdapter(Context context, GeneralFunctions generalFunctions) {
        super(context, generalFunctions);
    }

    @Override
    protected BookingHistoryAdapter.BookingHistoryViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_design, parent, false);
        return new BookingHistoryAdapter.BookingHistoryViewHolder(view);
    }

    @Override
    protected void bindItem(BookingHistoryViewHolder holder, HashMap<String, String> item) {

        // Parsed on every bind; a plain Map lets the status key be read without a model class.
        Map bookingJson = new Gson().fromJson(item.get("JSON"), Map.class);

        holder.historyNoView.setText(item.get("LBL_BOOKING_NO"));
        holder.bookingNoView.setText(String.format("#%s", item.get("vRideNo")));
        holder.sourceAddressView.setText(item.get("tSaddress"));
        // Converts the stored request date from PassengerUtils.dateTimePattern to
        // PassengerUtils.displayDateTimePattern for display.
        holder.serviceTypeView.setText(generalFunctions.formatDate(item.get("tTripRequestDateOrig"), PassengerUtils.dateTimePattern, PassengerUtils.displayDateTimePattern));

        // Only an exactly empty string hides the destination; a null entry takes the else branch.
        // Both branches set visibility because the holder may be recycled from a row in the other
        // state.
        if(Objects.equals(item.get("tDaddress"), "")){
            holder.destAddressView.setVisibility(View.GONE);
            holder.destIconView.setVisibility(View.GONE);
        }else{
            holder.destAddressView.setVisibility(View.VISIBLE);
            holder.destIconView.setVisibility(View.VISIBLE);
            holder.destAddressView.setText(item.get("tDaddress"));
        }

        // The chip text comes from the item map, while the colour below is chosen from the parsed
        // JSON's own "iActive" value, so the two come from different sources.
        holder.statusChip.setText(item.get("iActive"));

        if ("Canceled".equals(bookingJson.get("iActive"))) {
            holder.statusChip.setChipBackgroundColorResource(R.color.error_color);
        } else {
            holder.statusChip.setChipBackgroundColorResource(R.color.active_color);
        }

        // The listener field is read at tap time, so one set later through setItemClickListener
        // also serves rows already bound; the whole item map is passed on.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(item);
                }
            }
        });

    }

    static class BookingHistoryViewHolder extends ContentViewHolder {
        public TextView historyNoView, bookingNoView, sourceAddressView, destAddressView, serviceTypeView;
        public ImageView destIconView;
        public Chip statusChip;

        public BookingHistoryViewHolder(View view) {
            super(view);
            historyNoView = view.findViewById(R.id.historyNoHTxt);
            bookingNoView = view.findViewById(R.id.historyNoVTxt);
            sourceAddressView = view.findViewById(R.id.sourceAddressTxt);
            destAddressView = view.findViewById(R.id.destAddressTxt);
            destIconView = view.findViewById(R.id.imagedest);
            statusChip = view.findViewById(R.id.statusChip);
            serviceTypeView = view.findViewById(R.id.etypeTxt);
        }
    }
}
