package com.model.response;

import com.model.GVRouteItem;

import java.util.List;

/**
 * Route answer of the place server: one item for each leg between the given points.
 */
public class GVRouteResponse {

    private List<GVRouteItem> routes;

    public List<GVRouteItem> getRoutes() {
        return routes;
    }
}
