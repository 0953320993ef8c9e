/*
 * Feeds TimeSlot rows to an AdapterView, showing each slot's title, its remaining seats out of a
 * fixed 9, and a bar sized by how many seats are taken. Rows are recycled through convertView,
 * with their child views cached in a holder stored as the view's tag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.goviet.passenger.R;

import java.util.ArrayList;

public class TimeSlotAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TimeSlot> items;

    public TimeSlotAdapter(Context context, ArrayList<TimeSlot> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public TimeSlot getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeSlotViewHolder holder;

        // A new row is inflated and its views are looked up once. Recycled rows reuse the holder
        // kept in the tag and skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.design_item_time_book, null);
            holder = new TimeSlotViewHolder();

            holder.titleView = convertView.findViewById(R.id.timeTitle);
            holder.remainingView = convertView.findViewById(R.id.remainingAmount);
            holder.amountBar = convertView.findViewById(R.id.selectedAmount);

            convertView.setTag(holder);
        } else {
            holder = (TimeSlotViewHolder) convertView.getTag();
        }

        TimeSlot slot = items.get(position);

        // Gán nội dung
        holder.titleView.setText(slot.getTitle());
        holder.remainingView.setText("Còn lại " + slot.getRemaining() + "/9 chỗ");

        // Cập nhật kích thước của thanh dựa theo số lượng đã chọn
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                9 - slot.getRemaining()
        );
        // The bar has width 0 and a weight of 9 minus remaining, so it takes a share of the row by
        // weight. With 3 remaining the weight is 6, and with 9 remaining it is 0 and the bar takes
        // no space.
        holder.amountBar.setLayoutParams(params);

        return convertView;
    }

    static class TimeSlotViewHolder {
        TextView titleView;
        TextView remainingView;
        LinearLayout amountBar;
    }
}
