package com.event;

import com.model.DeliveryInfoInput;

/**
 * Posted when a sender or receiver of a delivery was entered or edited.
 */
public class DeliveryInfoInputChangedEvent {
    private DeliveryInfoInput input;

    public DeliveryInfoInput getInput() {
        return input;
    }

    public void setInput(DeliveryInfoInput input) {
        this.input = input;
    }
}
