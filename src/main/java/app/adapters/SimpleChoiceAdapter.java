/*
 * Shows a list of strings as single-choice rows and reports taps through OnChoiceListener. The row
 * equal to selectedValue gets a check mark and the primary_01 background. A tap does not change
 * selectedValue inside the adapter; the listener's owner decides what follows.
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

import java.util.List;

public class SimpleChoiceAdapter extends RecyclerView.Adapter<SimpleChoiceAdapter.ChoiceHolder> {

    private final Context context;
    private final List<String> items;
    /**
     * Compared with equals against each item. A null selection marks no row, and duplicate strings
     * would all show as selected.
     */
    String selectedValue;
    public SimpleChoiceAdapter(Context context, String selectedValue, List<String> items) {
        this.context = context;
        this.items = items;
        this.selectedValue = selectedValue;
    }

    static class ChoiceHolder extends RecyclerView.ViewHolder {
        private final TextView label;
        private final ImageView checkMark;

        public ChoiceHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.txt);
            checkMark = itemView.findViewById(R.id.check_mark_image);
        }
    }

    @Override
    public ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row  = LayoutInflater.from(this.context).inflate(R.layout.item_list_simple_choice, parent, false);
        return new ChoiceHolder(row);
    }

    @Override
    public void onBindViewHolder(ChoiceHolder holder, final int position) {
        final String item = this.items.get(holder.getAdapterPosition());
        // The lambda captures the position and string of this bind, and both are passed unchanged
        // to the listener on tap.
        holder.itemView.setOnClickListener(v -> dispatchChoice(position, item, v));
        holder.label.setText(item);
        boolean isSelected = item.equals(selectedValue);
        holder.checkMark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        // The background is set in both states, so a recycled row loses an earlier highlight.
        holder.itemView.setBackgroundColor(context.getResources().getColor(isSelected ? R.color.primary_01 : R.color.white));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    private void dispatchChoice(int position, String item, View v) {
        choiceListener.onChoiceSelected(position, item);
    }

    public interface OnChoiceListener {
        void onChoiceSelected(int position, String item);
    }

    /**
     * Called directly on each tap, so it must be set before rows can be clicked.
     */
    private OnChoiceListener choiceListener;

    public void setOnChoiceListener(final OnChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }
}
