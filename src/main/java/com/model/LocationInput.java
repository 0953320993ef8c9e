/*
 * Stores an address with its state and country names and a latitude/longitude pair. It is
 * Serializable so that a DeliveryInfoInput holding one can itself be serialized.
 */
package com.model;

import java.io.Serializable;

public class LocationInput implements Serializable {


    private String address;
    private String stateName;
    private String countryName;
    /**
     * Primitive doubles default to 0.0, so a position that was never set cannot be told apart from
     * a real 0,0 point; the text fields default to null.
     */
    private double latitude;
    private double longitude;

    public String getAddress() {
        return address;
    }

    public String getCountryName() {
        return countryName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStateName() {
        return stateName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
