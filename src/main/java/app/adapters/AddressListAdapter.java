/*
 * Shows saved places in a RecyclerView list and reports taps back through AddressActionListener.
 * The adapter keeps the caller's list by reference, so getItemCount, onBindViewHolder, the click
 * handlers and clearAddresses all read or change that same list. Each row shows either the place's
 * name above its full address or, for an unnamed place, the address split at its first comma into
 * a headline and the rest. Row taps report a selection and edit-icon taps report an edit, each
 * resolving the place from the list by the position bound to that row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.places.SavedPlace;

import com.goviet.passenger.R;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressViewHolder> {
    private final Context context;
    /**
     * May be null; getItemCount then reports zero rows and onBindViewHolder binds nothing.
     */
    private final List<SavedPlace> addresses;
    private final AddressActionListener addressListener;

    public AddressListAdapter(Context context, List<SavedPlace> addresses, AddressActionListener actionListener) {
        this.context = context;
        this.addresses = addresses;
        this.addressListener = actionListener;
    }


    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =
                inflater.inflate(R.layout.address_list_item, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        // Skips binding for a null or empty list or a position past its end, so the recycled row
        // keeps whatever it showed before.
        if (null != addresses &&
                addresses.size() > 0 &&
                position < addresses.size()
        ) {
            final SavedPlace place = addresses.get(position);
            holder.leadingIconView.setImageResource(R.drawable.red_circle_32);
            holder.trailingIconView.setVisibility(View.GONE);
            holder.editIconView.setVisibility(View.VISIBLE);

            holder.editIconView.setOnClickListener(v -> onEditAddress(place, v));
            // Only a non-null, non-empty name counts as a name; otherwise the address alone fills
            // both lines, so getAddress must be non-null on that path.
            if (place.getName() != null && !place.getName().isEmpty()) {
                holder.mainAddressView.setText(place.getName());
                holder.addressView.setText(place.getAddress());
            } else {
                // For "12 Main St, District 1, City" the headline becomes "12 Main St" and the
                // second line "District 1, City"; with no comma, indexOf gives -1, substring
                // starts at 0, and both lines show the whole address.
                holder.mainAddressView.setText(
                        place.getAddress().split(",")[0]
                );
                holder.addressView.setText(
                        place.getAddress().substring(place.getAddress().indexOf(",") + 1).trim()
                );
            }

            // Both listeners read the list when tapped, using the position this row was bound at.
            holder.itemView.setOnClickListener(v -> onAddressClicked(position, v));
            // This is the listener that stays on the edit icon, since it replaces the one set
            // earlier in this method.
            holder.editIconView.setOnClickListener(v -> onEditAddressAt(position, v));
        }
    }

    private void onEditAddress(SavedPlace place, View v) {
        addressListener.onAddressEdit(place);
    }

    private void onAddressClicked(int position, View v) {
        addressListener.onAddressSelected(addresses.get(position));
    }

    private void onEditAddressAt(int position, View v) {
        addressListener.onAddressEdit(addresses.get(position));
    }

    @Override
    public int getItemCount() {
        if (null != addresses) return addresses.size();
        return 0;
    }

    /**
     * Empties the list shared with the caller, then redraws every row so the view shows no
     * entries.
     */
    public void clearAddresses() {
        if (null != addresses) addresses.clear();
        notifyDataSetChanged();
    }
    public interface AddressActionListener {
        void onAddressSelected(SavedPlace place);
        void onAddressEdit(SavedPlace place);
    }

    static class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView addressView;
        TextView mainAddressView;
        ImageView leadingIconView;
        ImageView trailingIconView;
        ImageView editIconView;

        AddressViewHolder(View view) {
            super(view);
            addressView = view.findViewById(R.id.address);
            mainAddressView = view.findViewById(R.id.main_address);
            leadingIconView = view.findViewById(R.id.leading_image_view);
            trailingIconView = view.findViewById(R.id.trailing_image_view);
            editIconView = view.findViewById(R.id.edit_icon_view);
        }
    }
}
