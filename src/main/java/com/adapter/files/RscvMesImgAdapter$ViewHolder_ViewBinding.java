package com.adapter.files;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.goviet.passenger.R;

import x0.a_2;

/**
 * Pairs the holder's img1 field with the view whose id is R.id.img_1.
 */
public class RscvMesImgAdapter$ViewHolder_ViewBinding implements Unbinder {
    public RscvMesImgAdapter$ViewHolder_ViewBinding(RscvMesImgAdapter$ViewHolder holder, View view) {
        ImageView img1 = a_2.c(view, R.id.img_1, "field 'img1'", ImageView.class);
        throw null;
    }

    @Override
    public void unbind() {
    }
}
