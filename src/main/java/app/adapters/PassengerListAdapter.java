/*
 * Lists passengers in a RecyclerView, one row per map in the list given to the constructor,
 * numbering rows from one and showing each map's name and year values. The list is held by
 * reference rather than copied, so a caller that changes it must notify the adapter itself.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.goviet.passenger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PassengerListAdapter extends RecyclerView.Adapter<PassengerListAdapter.PassengerViewHolder> {

    Context context;
    private List<HashMap<String, String>> items;

    public PassengerListAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public PassengerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_list_contract_passenger, parent, false);

        return new PassengerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PassengerViewHolder holder, int position) {
        HashMap<String, String> item = items.get(position);

        // The number is the position plus one, so position 0 reads "1. " followed by the name. A
        // missing name key shows as "null" through string concatenation.
        holder.nameView.setText((position+1)+". " + item.get("name"));
        holder.yearView.setText(item.get("year"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PassengerViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView yearView;

        public PassengerViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            yearView = itemView.findViewById(R.id.year);
        }
    }

}
