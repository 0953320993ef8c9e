package com.adapter.files;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * ViewHolder for RscvMesImgAdapter items; RscvMesImgAdapter$ViewHolder_ViewBinding fills its
 * views.
 */
public class RscvMesImgAdapter$ViewHolder extends RecyclerView.ViewHolder {
    ImageView img1;

    protected RscvMesImgAdapter$ViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
