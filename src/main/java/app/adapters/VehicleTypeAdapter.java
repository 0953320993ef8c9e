/*
 * Shows vehicle types with their fares and icons in a RecyclerView and tracks one selected row. A
 * tap, or a call to selectPosition, stores the position and notifies the selection listener.
 * Nothing here calls a notify method, so the highlight moves only when rows are rebound. The
 * ride-later flag switches which fare keys each row reads. Icons are loaded with Glide from paths
 * built from the type id and logo name.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import java.util.List;
import java.util.Map;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.VehicleViewHolder> {
    Context context;
    private List<Map<String, String>> items;
    private OnVehicleSelectedListener listener;
    /**
     * A value of -1 means no selection, so every row binds as unselected until a position is
     * chosen.
     */
    int selectedPosition = -1;
    public GeneralFunctions generalFunc;
    /**
     * When true, row taps are ignored, but selectPosition still works.
     */
    public boolean selectionDisabled = false;
    boolean isRideLater;

    public VehicleTypeAdapter(Context context, List<Map<String, String>> items, GeneralFunctions generalFunc) {
        this.context = context;
        this.items = items;
        this.generalFunc = generalFunc;
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vehicle_type, parent, false);
        return new VehicleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        Map<String, String> item = items.get(position);
        holder.bindDetails(item);

        // The selected row shows the selected container with neutral_10 text, and all others show
        // the unselected container with neutral_07 text. Both branches run so that recycled rows
        // are reset.
        if (selectedPosition == position) {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.unselectedView.setVisibility(View.GONE);
            holder.typeView.setTextColor(ContextCompat.getColor(context, R.color.neutral_10));
            holder.fareView.setTextColor(ContextCompat.getColor(context, R.color.neutral_10));
        } else {
            holder.selectedView.setVisibility(View.GONE);
            holder.unselectedView.setVisibility(View.VISIBLE);
            holder.typeView.setTextColor(ContextCompat.getColor(context, R.color.neutral_07));
            holder.fareView.setTextColor(ContextCompat.getColor(context, R.color.neutral_07));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setSelectionListener(OnVehicleSelectedListener listener) {
        this.listener = listener;
    }

    public void selectPosition(int position) {
        // Without a listener, this call changes nothing, not even selectedPosition.
        if (this.listener != null) {
            this.selectedPosition = position;
            this.listener.onVehicleSelected(position);
        }
    }

    class VehicleViewHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView fareView;
        TextView oldFareView;
        ImageView iconView;
        ImageView unselectedIconView;
        View rootView;
        View selectedView;
        View unselectedView;

        VehicleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            iconView = itemView.findViewById(R.id.iv_vehicle);
            selectedView = itemView.findViewById(R.id.selected_view);
            unselectedIconView = itemView.findViewById(R.id.iv_vehicle_unselected);
            unselectedView = itemView.findViewById(R.id.unselected_view);
            typeView = itemView.findViewById(R.id.tv_vehicle_type);
            fareView = itemView.findViewById(R.id.tv_total_fare);
            oldFareView = itemView.findViewById(R.id.tv_total_fare_old);
            // The strike-through paint flag is set once per holder, in addition to the span
            // applied when binding.
            oldFareView.setPaintFlags(oldFareView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            rootView.setOnClickListener(this::onRootClick);
        }

        private void onRootClick(View view) {
            if (selectionDisabled)
                return;

            if (listener != null) {
                // getAdapterPosition gives the row's index at tap time, not the index it had when
                // bound.
                selectedPosition = getAdapterPosition();
                listener.onVehicleSelected(getAdapterPosition());
            }
        }

        private void bindDetails(Map<String, String> item) {
            if (item == null) {
                return;
            }
            typeView.setText(item.get("vVehicleType"));
            String fare = item.get(isRideLater ? "total_fare_ride_later" : "total_fare");
            String oldFare = item.get(isRideLater ? "total_fare_old_ride_later" : "total_fare_old");

            if (isRideLater) {
                // In ride-later mode, a type whose rideLate value is missing, empty or "0" shows
                // "--" as its fare. Its old fare is cleared, which hides the old-fare view below.
                boolean invalid = TextUtils.isEmpty(item.get("rideLate")) || "0".equals(item.get("rideLate"));
                if (invalid) {
                    fare = "--";
                    oldFare = "";
                }
            }


            fareView.setText(fare);

            // The old fare appears only when it is non-empty, struck through across its whole
            // length.
            if (!TextUtils.isEmpty(oldFare)) {
                SpannableString content = new SpannableString(oldFare);
                content.setSpan(new StrikethroughSpan(), 0, oldFare.length(), 0);
                oldFareView.setText(content);
                oldFareView.setVisibility(View.VISIBLE);
            } else {
                oldFareView.setVisibility(View.GONE);
            }

            loadIcons(item, this);
        }
    }

    private void loadIcons(Map<String, String> item, VehicleViewHolder holder) {
        // getIconName appends the logo name with a v2_ or v2_unselected_ prefix. For example, logo
        // "bike.png" loads "v2_bike.png" into the selected icon and "v2_unselected_bike.png" into
        // the unselected one.
        String baseUrl = "https://assets.example/webimages/icons/" + "VehicleType/" + item.get("iVehicleTypeId") + "/android/";
        Glide.with(context).load(baseUrl + getIconName(item, true)).into(holder.iconView);
        Glide.with(context).load(baseUrl + getIconName(item, false)).into(holder.unselectedIconView);
    }

    private String getIconName(Map<String, String> item, boolean isSelected) {
        return isSelected
                ? "v2_" + item.get("vLogo")
                : "v2_unselected_" + item.get("vLogo");
    }

    public interface OnVehicleSelectedListener {
        void onVehicleSelected(int position);
    }

    public void setRideLater(boolean rideLater) {
        // The flag takes effect at the next bind, so rows already on screen keep their fares until
        // rebound.
        isRideLater = rideLater;
    }
}
