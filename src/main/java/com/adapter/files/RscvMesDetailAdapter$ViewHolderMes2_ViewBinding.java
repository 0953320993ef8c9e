/*
 * Binds the holder's tvData field to the TextView with id tv_data in the given item view, then
 * keeps the holder so unbind can clear that field later.
 */
package com.adapter.files;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.goviet.passenger.R;

import butterknife.internal.Utils;

public class RscvMesDetailAdapter$ViewHolderMes2_ViewBinding implements Unbinder {
    private RscvMesDetailAdapter.ViewHolderMes2 target;

    public RscvMesDetailAdapter$ViewHolderMes2_ViewBinding(RscvMesDetailAdapter.ViewHolderMes2 holder, View view) {
        // The required lookup fails at once if tv_data is missing or is not a TextView, rather
        // than leaving tvData null.
        holder.tvData = Utils.findRequiredViewAsType(view, R.id.tv_data, "field 'tvData'", TextView.class);
        this.target = holder;
    }

    @Override
    public void unbind() {
        RscvMesDetailAdapter.ViewHolderMes2 target = this.target;
        // The target is nulled on the first unbind, so a second call reaches this check and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvData = null;
    }
}
