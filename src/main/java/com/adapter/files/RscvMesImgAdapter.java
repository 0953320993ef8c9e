package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.goviet.passenger.R;

import java.util.List;

/**
 * The images attached to a chat message (their URLs), one thumbnail each.
 */
public class RscvMesImgAdapter extends RecyclerView.Adapter<RscvMesImgAdapter$ViewHolder> {
    private final Context context;
    private final List<String> imageUrls;

    public RscvMesImgAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @NonNull
    @Override
    public RscvMesImgAdapter$ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RscvMesImgAdapter$ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mes_img, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RscvMesImgAdapter$ViewHolder holder, int position) {
        Glide.with(context).load(imageUrls.get(position)).centerCrop()
                .placeholder(R.drawable.empty_placeholder).into(holder.img1);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }
}
