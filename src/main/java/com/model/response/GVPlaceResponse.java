package com.model.response;

import com.model.GVPlaceItem;

import java.util.List;

/**
 * Place search answer of the place server; status is 200 when the search ran.
 */
public class GVPlaceResponse {

    private int status;
    private List<GVPlaceItem> places;

    public int getStatus() {
        return status;
    }

    public List<GVPlaceItem> getPlaces() {
        return places;
    }
}
