/*
 * Lists help categories by title, each row reporting its position to a CategoryClickListener when
 * tapped. Callers register that listener with setOnCategoryClickListener, and rows come from
 * string maps keyed by "vTitle". Binding also hides the divider under the last row and turns the
 * arrow icon when a stored direction setting matches AppConstants.ROTATED_DIRECTION.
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

import app.util.passenger.AppConstants;

import com.general.files.GeneralFunctions;
import com.goviet.passenger.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryHelpAdapter extends RecyclerView.Adapter<CategoryHelpAdapter.CategoryViewHolder> {
   /**
    * Held by reference; getItemCount and the last-row check both read its current size.
    */
   ArrayList<HashMap<String, String>> categories;
   Context context;
   public GeneralFunctions generalFunctions;
   CategoryClickListener clickListener;

    public CategoryHelpAdapter(Context context, ArrayList<HashMap<String, String>> categories,GeneralFunctions generalFunctions) {
        this.context = context;
        this.categories = categories;
        this.generalFunctions=generalFunctions;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        HashMap<String,String> mapData = categories.get(position);
        holder.titleview.setText(mapData.get("vTitle"));
        holder.titleview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored; the reported position is the one
                // captured when this row was bound.
                if(clickListener!=null){
                    clickListener.onCategoryClicked(position);
                }
            }
        });
        // Hides the divider only under the final row, e.g. position 3 of 4 categories; the else
        // branch restores it on holders recycled from a former last row.
        if(position==categories.size()-1){
            holder.separationline.setVisibility(View.GONE);
        }else{
            holder.separationline.setVisibility(View.VISIBLE);
        }

        // Reads the direction value stored through GeneralFunctions and rotates the arrow by -270
        // degrees when it equals the rotated-direction constant.
        if(!generalFunctions.retrieveValue(AppConstants.DIRECTION_KEY).equals("") && generalFunctions.retrieveValue(AppConstants.DIRECTION_KEY).equals(AppConstants.ROTATED_DIRECTION)) {
            holder.imgarrow.setRotation(-270);
        }

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_category_help, parent, false);
        CategoryViewHolder myViewHolder = new CategoryViewHolder(itemView);
        return myViewHolder;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleview;
        public View separationline;
        ImageView imgarrow;
        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleview=itemView.findViewById(R.id.titleTxt);
            separationline=itemView.findViewById(R.id.seperationLine);
            imgarrow=itemView.findViewById(R.id.imagearrow);
        }
    }
    /**
     * Optional; without it category taps do nothing.
     */
    public void setOnCategoryClickListener(CategoryClickListener categoryClickListener){
        this.clickListener=categoryClickListener;
    }
    public interface CategoryClickListener{
        void onCategoryClicked(int position);
    }
}
