package com.adapter.files;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder for RscvMesDetailAdapter rows; RscvMesDetailAdapter$ViewHolderMes1_ViewBinding fills
 * its views.
 */
class RscvMesDetailAdapter$ViewHolderMes1 extends RecyclerView.ViewHolder {
    protected RscvMesDetailAdapter$ViewHolderMes1() {
        super(null);
    }
}
