/*
 * Paging response holding the result of a geocode lookup: country, state, a formatted address and
 * the coordinates. Values pass through plain setters and getters with no conversion.
 */
package com.model.response;

public class GeocodeResponse extends PagingResponse {

    private String countryName;
    private String stateName;
    private String formattedAddress;
    /**
     * Coordinates are doubles, so an unset location reads as 0.0, 0.0 rather than null.
     */
    private double locationLat;
    private double locationLon;

    /**
     * Leaves every field at its Java default: null for the strings and 0.0 for the coordinates.
     */
    public GeocodeResponse() {
    }

    public String getCountryName() {
        return countryName;
    }

    /** Nothing sets a city, so it is always empty. */
    public String getCityName() {
        return "";
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public double getLocationLat() {
        return locationLat;
    }

    public double getLocationLon() {
        return locationLon;
    }

    public String getStateName() {
        return stateName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setLocationLat(double locationLat) {
        this.locationLat = locationLat;
    }

    public void setLocationLon(double locationLon) {
        this.locationLon = locationLon;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
