/*
 * Binds each annotated view field of PromoHistoryActivity by looking up its ID in the given root
 * view, and clears those fields again on unbind. ButterKnife.bind in the activity finds this class
 * by its name; the activity calls it after setContentView so the IDs exist.
 */
package com.gv.user;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.MaterialToolbar;
import com.goviet.passenger.R;
import com.ui.ErrorView;

public class PromoHistoryActivity_ViewBinding implements Unbinder {
  private PromoHistoryActivity target;

  public PromoHistoryActivity_ViewBinding(PromoHistoryActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing ID or a view of another type fails the binding here
    // rather than leaving a null field.
    target.availableWallet = Utils.findRequiredViewAsType(source, R.id.availableWallet, "field 'availableWallet'", TextView.class);
    target.totalPoints = Utils.findRequiredViewAsType(source, R.id.totalPoints, "field 'totalPoints'", TextView.class);
    target.noHistory = Utils.findRequiredViewAsType(source, R.id.noHistory, "field 'noHistory'", TextView.class);
    target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rvHistory, "field 'rvHistory'", RecyclerView.class);
    target.wipeRefresh = Utils.findRequiredViewAsType(source, R.id.wipeRefresh, "field 'wipeRefresh'", SwipeRefreshLayout.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'mErrorView'", ErrorView.class);
    target.promoNote = Utils.findRequiredViewAsType(source, R.id.promoNote, "field 'promoNote'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", MaterialToolbar.class);
  }

  @Override
  public void unbind() {
    PromoHistoryActivity target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views once unbound.
    target.availableWallet = null;
    target.totalPoints = null;
    target.noHistory = null;
    target.rvHistory = null;
    target.wipeRefresh = null;
    target.mErrorView = null;
    target.promoNote = null;
    target.toolbar = null;
  }
}
