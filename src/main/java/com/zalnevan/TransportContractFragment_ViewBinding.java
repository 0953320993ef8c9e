package com.zalnevan;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.goviet.passenger.R;

import x0.a_2;

public class TransportContractFragment_ViewBinding implements Unbinder {
    private TransportContractFragment target;

    public TransportContractFragment_ViewBinding(TransportContractFragment target, View source) {
        this.target = target;

        // Ids and types here must match the fields and the layout inflated in onCreateView.
        target.menuImageBtn = a_2.c(source, R.id.menuImageBtn, "field 'menuImageBtn'", ImageView.class);
        target.contractPolicy = a_2.c(source, R.id.contractPolicy, "field 'contractPolicy'", LinearLayout.class);
        target.driverName = a_2.c(source, R.id.driverName, "field 'driverName'", TextView.class);
        target.driverPhone = a_2.c(source, R.id.driverPhone, "field 'driverPhone'", TextView.class);
        target.vehiclePlate = a_2.c(source, R.id.vehiclePlate, "field 'vehiclePlate'", TextView.class);
        target.numberOfSeats = a_2.c(source, R.id.numberOfSeats, "field 'numberOfSeats'", TextView.class);
        target.sourceAddress = a_2.c(source, R.id.sourceAddress, "field 'sourceAddress'", TextView.class);
        target.destAddress = a_2.c(source, R.id.destAddress, "field 'destAddress'", TextView.class);
        target.startTime = a_2.c(source, R.id.startTime, "field 'startTime'", TextView.class);
        target.endTime = a_2.c(source, R.id.endTime, "field 'endTime'", TextView.class);
        target.distance = a_2.c(source, R.id.distance, "field 'distance'", TextView.class);
        target.passengerName = a_2.c(source, R.id.passengerName, "field 'passengerName'", TextView.class);
        target.passengerPhone = a_2.c(source, R.id.passengerPhone, "field 'passengerPhone'", TextView.class);
        target.fareDetailDisplayArea = a_2.c(source, R.id.fareDetailDisplayArea, "field 'fareDetailDisplayArea'", LinearLayout.class);
        target.rvPassengers = a_2.c(source, R.id.rvPassengers, "field 'rvPassengers'", RecyclerView.class);

    }
}
