/*
 * Copies 23 views out of an inflated layout into fields of a DeliveryActivity, and later releases
 * them. The constructor looks up each id under the given source view, checks the view's class and
 * stores it in the matching field of target. unbind sets those same fields back to null and drops
 * its own reference to target, so each binding can be unbound only once. The fields hold usable
 * views only between the constructor and unbind, and the constructor must run after the layout
 * holding these ids has been inflated into source.
 */
package com.gv.user;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.goviet.passenger.R;

/**
 * Assigns DeliveryActivity's @BindView fields from activity_delivery. ButterKnife.bind(activity)
 * finds this class by name and runs it after setContentView.
 */
public class DeliveryActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind treats a null value here as proof that it
     * has already run.
     */
    private DeliveryActivity target;

    /**
     * Each lookup throws IllegalStateException, with the quoted field description in its message,
     * when source has no view with that id or the view is not of the given class. One missing or
     * retyped view therefore stops the binding at that line, and the fields after it stay unset.
     */
    public DeliveryActivity_ViewBinding(DeliveryActivity target, View source) {
        this.target = target;

        target.senderInfo = Utils.findRequiredViewAsType(source, R.id.senderInfo, "field 'senderInfo'", TextView.class);
        target.senderLocation = Utils.findRequiredViewAsType(source, R.id.senderLocation, "field 'senderLocation'", TextView.class);
        target.deliverySender = Utils.findRequiredViewAsType(source, R.id.delivery_sender, "field 'deliverySender'", LinearLayout.class);
        target.rvReceivers = Utils.findRequiredViewAsType(source, R.id.rv_receivers, "field 'rvReceivers'", RecyclerView.class);
        // optionLayout is bound as an ImageView, so changing that view's class in the layout
        // without changing the field and this line makes the class check throw.
        target.optionLayout = Utils.findRequiredViewAsType(source, R.id.option_layout, "field 'optionLayout'", ImageView.class);
        target.optionAddReceiver = Utils.findRequiredViewAsType(source, R.id.option_add_receiver, "field 'optionAddReceiver'", LinearLayout.class);
        target.optionSort = Utils.findRequiredViewAsType(source, R.id.option_sort, "field 'optionSort'", LinearLayout.class);
        target.btnRequest = Utils.findRequiredViewAsType(source, R.id.btn_request, "field 'btnRequest'", MaterialButton.class);
        target.cbPayOption = Utils.findRequiredViewAsType(source, R.id.cb_pay_option, "field 'cbPayOption'", CheckBox.class);
        target.buttonPromotion = Utils.findRequiredViewAsType(source, R.id.button_promotion, "field 'buttonPromotion'", LinearLayout.class);
        target.optionsHolder = Utils.findRequiredViewAsType(source, R.id.options_holder, "field 'optionsHolder'", LinearLayout.class);
        target.cbCompanyTrip = Utils.findRequiredViewAsType(source, R.id.cb_company_trip, "field 'cbCompanyTrip'", CheckBox.class);
        // The field name and the id differ here: fareHolder receives the view with id
        // total_pay_layout, so renaming that id also means changing this line.
        target.fareHolder = Utils.findRequiredViewAsType(source, R.id.total_pay_layout, "field 'fareHolder'", LinearLayout.class);
        target.fareProcess = Utils.findRequiredViewAsType(source, R.id.fare_process, "field 'fareProcess'", ProgressBar.class);
        target.optimizeRouteHolder = Utils.findRequiredViewAsType(source, R.id.optimize_route_holder, "field 'optimizeRouteHolder'", CardView.class);
        target.optimizeRouteText = Utils.findRequiredViewAsType(source, R.id.optimize_route_text, "field 'optimizeRouteText'", TextView.class);
        target.optimizeRouteImage = Utils.findRequiredViewAsType(source, R.id.optimize_route_image, "field 'optimizeRouteImage'", ImageView.class);
        target.optimizeRouteProgress = Utils.findRequiredViewAsType(source, R.id.optimize_route_progress, "field 'optimizeRouteProgress'", ProgressBar.class);
        target.optimizeRoute = Utils.findRequiredViewAsType(source, R.id.optimize_route, "field 'optimizeRoute'", LinearLayout.class);
        // Toolbar here is the AppCompat widget, not android.widget.Toolbar, so the layout must
        // declare that class or a subclass of it.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.newPrice = Utils.findRequiredViewAsType(source, R.id.new_price, "field 'newPrice'", TextView.class);
        target.oldPrice = Utils.findRequiredViewAsType(source, R.id.old_price, "field 'oldPrice'", TextView.class);
        target.orderHolder = Utils.findRequiredViewAsType(source, R.id.order_holder, "field 'orderHolder'", LinearLayout.class);
    }

    /**
     * Clears the view references so that, after this call, every one of these fields on the
     * activity reads null.
     */
    @Override
    public void unbind() {
        // Copying target to a local and clearing the field before nulling the views means a second
        // call fails at the null check below.
        DeliveryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears exactly the 23 fields the constructor set, in the same order; a field added to
        // the constructor needs a matching null line here.
        target.senderInfo = null;
        target.senderLocation = null;
        target.deliverySender = null;
        target.rvReceivers = null;
        target.optionLayout = null;
        target.optionAddReceiver = null;
        target.optionSort = null;
        target.btnRequest = null;
        target.cbPayOption = null;
        target.buttonPromotion = null;
        target.optionsHolder = null;
        target.cbCompanyTrip = null;
        target.fareHolder = null;
        target.fareProcess = null;
        target.optimizeRouteHolder = null;
        target.optimizeRouteText = null;
        target.optimizeRouteImage = null;
        target.optimizeRouteProgress = null;
        target.optimizeRoute = null;
        target.toolbar = null;
        target.newPrice = null;
        target.oldPrice = null;
        target.orderHolder = null;
    }
}
