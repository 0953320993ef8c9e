/*
 * Binds PromotionsActivity's annotated view fields by looking up each ID in the root view, and
 * nulls them again on unbind. Each lookup is required, so a missing or wrongly typed view fails
 * the binding at once.
 */
package com.gv.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.goviet.passenger.R;

public class PromotionsActivity_ViewBinding implements Unbinder {
  private PromotionsActivity target;

  public PromotionsActivity_ViewBinding(PromotionsActivity target, View source) {
    this.target = target;

    target.backImgView = Utils.findRequiredViewAsType(source, R.id.backImgView, "field 'backImgView'", ImageView.class);
    target.rvPromotions = Utils.findRequiredViewAsType(source, R.id.rvPromotions, "field 'rvPromotions'", RecyclerView.class);
    target.wipeRefresh = Utils.findRequiredViewAsType(source, R.id.wipeRefresh, "field 'wipeRefresh'", SwipeRefreshLayout.class);
    target.noPromotion = Utils.findRequiredViewAsType(source, R.id.noPromotion, "field 'noPromotion'", TextView.class);
  }

  @Override
  public void unbind() {
    PromotionsActivity target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backImgView = null;
    target.rvPromotions = null;
    target.wipeRefresh = null;
    target.noPromotion = null;
  }
}
