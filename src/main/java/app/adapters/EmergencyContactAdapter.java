/*
 * Shows emergency contacts as name and phone rows with a delete icon, taking each contact from a
 * string map keyed by "ContactName" and "ContactPhone". A delete tap is handed to the
 * DeleteClickListener registered through setDeleteListener as a row position. The adapter never
 * removes anything itself, leaving the list change and the adapter refresh to the caller.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.goviet.passenger.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.EmergencyContactViewHolder> {
    Context context;
     /**
      * Held by reference, so changes the caller makes to this list show once the adapter is
      * notified.
      */
     ArrayList<HashMap<String, String>> contacts;
    DeleteClickListener  deleteListener;
    public EmergencyContactAdapter(Context context, ArrayList<HashMap<String, String>> contacts) {
        this.context=context;
        this.contacts=contacts;
    }

    @Override
    public void onBindViewHolder(EmergencyContactViewHolder holder, final int position) {
        HashMap<String,String> mapData = contacts.get(position);
        holder.nameview.setText(mapData.get("ContactName"));
        holder.phoneview.setText(mapData.get("ContactPhone"));
        // Reports the position captured at bind time; taps before setDeleteListener is called do
        // nothing.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteListener!=null){
                    deleteListener.onDeleteClicked(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public EmergencyContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emergency_contact_item, parent, false);
        EmergencyContactViewHolder myViewHolder = new EmergencyContactViewHolder(itemView);
        return myViewHolder;
    }

    public void setDeleteListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public  class EmergencyContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameview,phoneview;
        public ImageView imgDelete;
        public EmergencyContactViewHolder(@NonNull View itemView) {
            super(itemView);
            nameview=itemView.findViewById(R.id.contactName);
            phoneview=itemView.findViewById(R.id.contactPhone);
            imgDelete=itemView.findViewById(R.id.img_delete);
        }
    }
    /**
     * Receives the index into the contacts list of the row whose delete icon was tapped.
     */
    public interface DeleteClickListener{
        public  void onDeleteClicked(int position);
    }
}
