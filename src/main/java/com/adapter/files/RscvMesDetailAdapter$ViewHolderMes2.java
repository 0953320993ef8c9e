package com.adapter.files;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder for RscvMesDetailAdapter rows; RscvMesDetailAdapter$ViewHolderMes2_ViewBinding fills
 * its views.
 */
class RscvMesDetailAdapter$ViewHolderMes2 extends RecyclerView.ViewHolder {
    protected RscvMesDetailAdapter$ViewHolderMes2() {
        super(null);
    }
}
