package com.model;

/**
 * One leg of a route from the place server. Distance and duration are text, as the callers parse
 * them; extras holds the encoded polyline under "points".
 */
public class GVRouteItem {

    private String distance;
    private String duration;
    private Object extras;

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public Object getExtras() {
        return extras;
    }
}
