package com.adapter.files;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.goviet.passenger.R;

import x0.a_2;

/**
 * Pairs the holder's tvData field with the view whose id is R.id.tv_data.
 */
public class RscvMesDetailAdapter$ViewHolderMes2_ViewBinding implements Unbinder {
    public RscvMesDetailAdapter$ViewHolderMes2_ViewBinding(RscvMesDetailAdapter$ViewHolderMes2 holder, View view) {
        TextView tvData = a_2.c(view, R.id.tv_data, "field 'tvData'", TextView.class);
        throw null;
    }

    @Override
    public void unbind() {
    }
}
