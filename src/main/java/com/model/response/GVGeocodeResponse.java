package com.model.response;

import com.model.GVGeocodeItem;

import java.util.List;

/**
 * Geocode answer of the place server, best match first.
 */
public class GVGeocodeResponse {

    private List<GVGeocodeItem> results;

    public List<GVGeocodeItem> getResults() {
        return results;
    }
}
