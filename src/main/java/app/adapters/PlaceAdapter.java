/*
 * Lists places in a RecyclerView, with each row decorated according to a fixed mode and to whether
 * the place is saved. A row tap reports the place to onPlaceSelected. In mode 1, a tap on the
 * trailing icon reports it to onEditClick. The list is shared with the caller, and clear empties
 * that same list before refreshing.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.goviet.passenger.R;
import com.model.GVPlaceItem;

import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> {
    private final List<GVPlaceItem> places;
    private final Context context;
    private final OnPlaceActionListener listener;
    private final int mode;

    public PlaceAdapter(Context context, List<GVPlaceItem> places, OnPlaceActionListener listener, int mode) {
        this.context = context;
        this.places = places;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (places != null) {
            return places.size();
        }
        return 0;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.address_list_item, parent, false);
        return new PlaceViewHolder(v);
    }


    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        // The guard skips binding for a null or empty list, or for a position past its end.
        if (places != null && places.size() > 0 && position < places.size()) {
            GVPlaceItem data = places.get(position);
            holder.leadingIcon.setImageResource(R.drawable.ic_place_pin);
            // Only mode 1 shows the trailing action icon
            if (mode == 0) {
                holder.trailingIcon.setVisibility(View.GONE);
                holder.editIcon.setVisibility(View.GONE);
            } else if (mode == 1) {
                holder.trailingIcon.setVisibility(View.VISIBLE);
                holder.trailingIcon.setOnClickListener(v -> this.onActionClick(data, v));
                holder.editIcon.setVisibility(View.GONE);
            } else if (mode == 2) {
                holder.trailingIcon.setVisibility(View.GONE);
                holder.editIcon.setVisibility(View.GONE);
            }
            // Saved places get a tinted trailing icon and the full description. Unsaved ones clear
            // the tint, so recycled rows lose it, and show only the text after the first comma:
            // "12 Main St, District 1, City" becomes "District 1, City". With no comma, indexOf
            // gives -1 and the whole description is kept, trimmed. A null description shows as
            // empty.
            if (data.isSaved()) {
                holder.trailingIcon.setColorFilter(context.getResources().getColor(R.color.secondary_06));
                holder.addressView.setText(data.getDescription());
            } else {
                holder.trailingIcon.clearColorFilter();
                holder.addressView.setText(data.getDescription() == null ? "" : data.getDescription().substring(data.getDescription().indexOf(",") + 1).trim());
            }
            holder.mainAddressView.setText(data.getMain_text());
            // The position is fixed at bind time, and onPlaceClick looks it up in the list when
            // the tap happens.
            holder.itemView.setOnClickListener(v -> this.onPlaceClick(position, v));
        }
    }

    public void clear() {
        if (places != null) {
            // This empties the caller's list itself, and notifyDataSetChanged then redraws with
            // zero rows.
            places.clear();
        }
        notifyDataSetChanged();
    }

    private void onPlaceClick(int position, View view) {
        listener.onPlaceSelected(places.get(position));
    }


    private void onActionClick(GVPlaceItem data, View view) {
        listener.onEditClick(data);

    }

    static class PlaceViewHolder extends RecyclerView.ViewHolder {
        ImageView leadingIcon;
        ImageView trailingIcon;
        ImageView editIcon;
        TextView addressView;
        TextView mainAddressView;

        PlaceViewHolder(View view) {
            super(view);
            addressView = view.findViewById(R.id.address);
            mainAddressView = view.findViewById(R.id.main_address);
            leadingIcon = view.findViewById(R.id.leading_image_view);
            trailingIcon = view.findViewById(R.id.trailing_image_view);
            editIcon = view.findViewById(R.id.edit_icon_view);
        }
    }

    public interface OnPlaceActionListener {
        void onEditClick(GVPlaceItem data);

        void onPlaceSelected(GVPlaceItem data);
    }
}
