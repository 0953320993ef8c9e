/*
 * Shows countries in a RecyclerView, one row per CountryListItem in the list passed in. The row
 * whose code equals the code given at construction gets a check mark and a highlighted background.
 * A tap on any row hands that row's item to the OnCountrySelectedListener. The adapter keeps no
 * selection state of its own, so the highlighted row stays the same for the adapter's lifetime.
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
import com.ui.pinnedListView.CountryListItem;

import java.util.ArrayList;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryViewHolder> {

    private final Context context;
    private final ArrayList<CountryListItem> countries;
    private final OnCountrySelectedListener listener;
    /**
     * Compared with each item's code in onBindViewHolder; because it is final, the highlighted row
     * cannot change without building a new adapter.
     */
    private final String selectedCode;

    public CountryListAdapter(Context context, ArrayList<CountryListItem> countries, OnCountrySelectedListener listener, String selectedCode) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
        this.selectedCode = selectedCode;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        // The item is read by the holder's adapter position and captured as final, so the click
        // listener below reports the item this row was bound with.
        final CountryListItem item = countries.get(holder.getAdapterPosition());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCountrySelected(item);
            }
        });

        // The shared row layout may contain a count view. It is looked up on each bind and hidden
        // when present, since this list shows no counts.
        View countView = holder.itemView.findViewById(R.id.txt_count);

        if (countView != null) {
            countView.setVisibility(View.GONE);
        }

        holder.nameView.setText(item.name);

        // item.code is dereferenced, so every item needs a non-null code; a null selectedCode just
        // leaves every row unselected.
        boolean isSelected = item.code.equals(selectedCode);
        // Check mark and background are set in both the selected and unselected cases, so a
        // recycled row that was selected does not keep its mark or color.
        holder.checkMark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.itemView
                .setBackgroundColor(context.getResources()
                        .getColor(isSelected ? R.color.primary_01 : R.color.white));
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_list_simple_choice, parent, false);

        return new CountryViewHolder(view);
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final ImageView checkMark;

        public CountryViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.txt);
            checkMark = itemView.findViewById(R.id.check_mark_image);
        }
    }

    public interface OnCountrySelectedListener {

        void onCountrySelected(CountryListItem item);
    }
}
