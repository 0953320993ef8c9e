package com.adapter.files;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder for RscvMesImgAdapter items; RscvMesImgAdapter$ViewHolder_ViewBinding fills its
 * views.
 */
public class RscvMesImgAdapter$ViewHolder extends RecyclerView.ViewHolder {
    protected RscvMesImgAdapter$ViewHolder() {
        super(null);
    }
}
