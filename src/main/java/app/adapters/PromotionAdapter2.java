/*
 * Always shows exactly one row, inflated from a fixed promotion layout. Nothing is bound to it, so
 * its content comes entirely from the layout.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.goviet.passenger.R;

public class PromotionAdapter2 extends RecyclerView.Adapter<PromotionAdapter2.PromotionViewHolder> {

    @Override
    public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_khuyenmai, parent, false);
        return new PromotionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PromotionViewHolder holder, int position) {
        // Không cần logic gì ở đây
    }

    @Override
    public int getItemCount() {
        return 1; // Chỉ hiển thị một item duy nhất
    }

    /**
     * The holder keeps only the inflated view and looks up no child views.
     */
    class PromotionViewHolder extends RecyclerView.ViewHolder {
        public PromotionViewHolder(View itemView) {
            super(itemView);
        }
    }
}
