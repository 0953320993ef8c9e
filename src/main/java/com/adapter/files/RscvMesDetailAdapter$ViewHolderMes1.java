package com.adapter.files;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * ViewHolder for RscvMesDetailAdapter rows; RscvMesDetailAdapter$ViewHolderMes1_ViewBinding fills
 * its views.
 */
class RscvMesDetailAdapter$ViewHolderMes1 extends RecyclerView.ViewHolder {
    TextView tvData;

    protected RscvMesDetailAdapter$ViewHolderMes1(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
