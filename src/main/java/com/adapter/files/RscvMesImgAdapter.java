/*
 * Shows a message's attached images as thumbnails, one row per URL in the list. Each URL is loaded
 * with Glide into the row's image view. The list is kept by reference.
 */
package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.goviet.passenger.R;

import java.util.List;

import butterknife.ButterKnife;

/**
 * The images attached to a chat message (their URLs), one thumbnail each.
 */
public class RscvMesImgAdapter extends RecyclerView.Adapter<RscvMesImgAdapter.ViewHolder> {
    private final Context context;
    private final List<String> imageUrls;

    public RscvMesImgAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mes_img, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide.with(context) ties the load to that context's lifecycle. centerCrop fills the
        // thumbnail and cuts off the overflow, and the placeholder shows until the image arrives.
        Glide.with(context).load(imageUrls.get(position)).centerCrop()
                .placeholder(R.drawable.empty_placeholder).into(holder.img1);
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, so items added to it show only after the
        // owner calls notify.
        return imageUrls.size();
    }

    /**
     * ViewHolder for RscvMesImgAdapter items; RscvMesImgAdapter$ViewHolder_ViewBinding fills its
     * views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img1;

        protected ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
