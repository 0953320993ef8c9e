package com.model;

/**
 * One geocode hit of the place server: the address and the state it lies in, with its position.
 */
public class GVGeocodeItem {

    private String formatted_address;
    private String state_name;
    private double location_lat;
    private double location_lon;

    public String getFormattedAddress() {
        return formatted_address;
    }

    public String getStateName() {
        return state_name;
    }

    public double getLocationLat() {
        return location_lat;
    }

    public double getLocationLon() {
        return location_lon;
    }
}
