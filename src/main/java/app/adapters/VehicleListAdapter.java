package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the user's own vehicles (maps with "vTitle", "vMake", "iYear" and "vColour"). A tap on a
 * row reports "Select"; the edit and delete icons report "edit" and "delete", each with the row's
 * position. The list is kept by reference, so the owner's changes show after a notify call.
 */
public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {
    private final Context context;
    private final ArrayList<HashMap<String, String>> vehicles;
    private final GeneralFunctions generalFunc;
    private ItemActionListener actionListener;

    public VehicleListAdapter(Context context, ArrayList<HashMap<String, String>> vehicles, GeneralFunctions generalFunc) {
        this.context = context;
        this.vehicles = vehicles;
        this.generalFunc = generalFunc;
    }

    @NonNull
    @Override
    public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_user_vehicle, parent, false);
        return new VehicleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VehicleViewHolder holder, int position) {
        HashMap<String, String> vehicle = vehicles.get(position);
        String title = vehicle.get("vTitle");
        holder.titleView.setText(TextUtils.isEmpty(title) ? vehicle.get("vMake") : title);

        // Make, year and colour on one line, leaving out the parts the server did not send.
        ArrayList<String> details = new ArrayList<>();
        for (String key : new String[]{"vMake", "iYear", "vColour"}) {
            if (!TextUtils.isEmpty(vehicle.get(key))) {
                details.add(vehicle.get(key));
            }
        }
        holder.detailView.setText(TextUtils.join(" - ", details));

        holder.editView.setContentDescription(generalFunc.getLabel(context.getString(R.string.text_edit_vehicle), "LBL_EDIT"));
        holder.deleteView.setContentDescription(generalFunc.getLabel(context.getString(R.string.text_delete_vehicle), "LBL_DELETE"));

        holder.itemView.setOnClickListener(v -> dispatch("Select", holder));
        holder.editView.setOnClickListener(v -> dispatch("edit", holder));
        holder.deleteView.setOnClickListener(v -> dispatch("delete", holder));
    }

    /** Reports the holder's current position, so a row moved since binding reports its new place. */
    private void dispatch(String type, VehicleViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (actionListener != null && position != RecyclerView.NO_POSITION) {
            actionListener.onItemAction(type, position);
        }
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    public void setOnItemActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    static class VehicleViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView detailView;
        final ImageView editView;
        final ImageView deleteView;

        VehicleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.vehicleTitleTxt);
            detailView = itemView.findViewById(R.id.vehicleDetailTxt);
            editView = itemView.findViewById(R.id.editImgView);
            deleteView = itemView.findViewById(R.id.deleteImgView);
        }
    }

    /**
     * type is "Select", "edit" or "delete"; position indexes the adapter's list.
     */
    public interface ItemActionListener {
        void onItemAction(String type, int position);
    }
}
