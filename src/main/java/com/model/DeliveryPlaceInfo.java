/*
 * Holds a delivery place's contact, parcel and coordinate values as a Serializable bean whose
 * fields are written only through setters.
 */
package com.model;

import java.io.Serializable;

public class DeliveryPlaceInfo implements Serializable {
    private String phone = "";
    private String address = "";
    private String weight = "";
    /**
     * Unlike the int cod in the other delivery models, this one is text and starts empty.
     */
    private String cod = "";
    /**
     * Coordinates start at 0, so an unset place reads as 0,0 rather than null.
     */
    private double lon = 0;
    private double lat = 0;
    private String type = "";
    private String name = "";
    private String detail = "";

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
