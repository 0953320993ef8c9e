/*
 * Binds the holder's img1 field to the ImageView with id img_1 in the given item view, then keeps
 * the holder so unbind can clear that field later.
 */
package com.adapter.files;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.goviet.passenger.R;

import butterknife.internal.Utils;

public class RscvMesImgAdapter$ViewHolder_ViewBinding implements Unbinder {
    private RscvMesImgAdapter.ViewHolder target;

    public RscvMesImgAdapter$ViewHolder_ViewBinding(RscvMesImgAdapter.ViewHolder holder, View view) {
        // The required lookup fails at once if img_1 is missing or is not an ImageView.
        holder.img1 = Utils.findRequiredViewAsType(view, R.id.img_1, "field 'img1'", ImageView.class);
        this.target = holder;
    }

    @Override
    public void unbind() {
        RscvMesImgAdapter.ViewHolder target = this.target;
        // The target is nulled on the first unbind, so a second call reaches this check and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.img1 = null;
    }
}
