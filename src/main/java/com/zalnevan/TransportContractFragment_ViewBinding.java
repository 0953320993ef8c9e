/*
 * Binds the fragment's fifteen view fields. The constructor looks up each id in the inflated
 * source view and stores the typed view on the target, and unbind sets the same fields back to
 * null. ButterKnife.bind(this, view) in TransportContractFragment is what creates this object.
 */
package com.zalnevan;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.goviet.passenger.R;

import butterknife.internal.Utils;

public class TransportContractFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are set; it becomes null after unbind, which is how a second
     * unbind is detected.
     */
    private TransportContractFragment target;

    /**
     * Each lookup is required: findRequiredViewAsType throws if an id is missing from the layout
     * or its view has another type, and it names the field in the message, so a layout mismatch
     * fails at bind time instead of at a later setText.
     */
    public TransportContractFragment_ViewBinding(TransportContractFragment target, View source) {
        this.target = target;

        target.menuImageBtn = Utils.findRequiredViewAsType(source, R.id.menuImageBtn, "field 'menuImageBtn'", ImageView.class);
        target.contractPolicy = Utils.findRequiredViewAsType(source, R.id.contractPolicy, "field 'contractPolicy'", LinearLayout.class);
        target.driverName = Utils.findRequiredViewAsType(source, R.id.driverName, "field 'driverName'", TextView.class);
        target.driverPhone = Utils.findRequiredViewAsType(source, R.id.driverPhone, "field 'driverPhone'", TextView.class);
        target.vehiclePlate = Utils.findRequiredViewAsType(source, R.id.vehiclePlate, "field 'vehiclePlate'", TextView.class);
        target.numberOfSeats = Utils.findRequiredViewAsType(source, R.id.numberOfSeats, "field 'numberOfSeats'", TextView.class);
        target.sourceAddress = Utils.findRequiredViewAsType(source, R.id.sourceAddress, "field 'sourceAddress'", TextView.class);
        target.destAddress = Utils.findRequiredViewAsType(source, R.id.destAddress, "field 'destAddress'", TextView.class);
        target.startTime = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTime'", TextView.class);
        target.endTime = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTime'", TextView.class);
        target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
        target.passengerName = Utils.findRequiredViewAsType(source, R.id.passengerName, "field 'passengerName'", TextView.class);
        target.passengerPhone = Utils.findRequiredViewAsType(source, R.id.passengerPhone, "field 'passengerPhone'", TextView.class);
        target.fareDetailDisplayArea = Utils.findRequiredViewAsType(source, R.id.fareDetailDisplayArea, "field 'fareDetailDisplayArea'", LinearLayout.class);
        target.rvPassengers = Utils.findRequiredViewAsType(source, R.id.rvPassengers, "field 'rvPassengers'", RecyclerView.class);

    }

    @Override
    public void unbind() {
        TransportContractFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so the binding stops holding the
        // fragment.
        this.target = null;

        target.menuImageBtn = null;
        target.contractPolicy = null;
        target.driverName = null;
        target.driverPhone = null;
        target.vehiclePlate = null;
        target.numberOfSeats = null;
        target.sourceAddress = null;
        target.destAddress = null;
        target.startTime = null;
        target.endTime = null;
        target.distance = null;
        target.passengerName = null;
        target.passengerPhone = null;
        target.fareDetailDisplayArea = null;
        target.rvPassengers = null;
    }
}
