/*
 * Paging response with a trip status and a driver's latitude and longitude. The coordinates are
 * held as strings, so callers must parse them before using them as numbers.
 */
package com.model.response;

public class DriverLocationResponse extends PagingResponse {

    private String vTripStatus;
    private String vLatitude;
    private String vLongitude;

    public String getVLatitude() {
        return vLatitude;
    }

    public String getVLongitude() {
        return vLongitude;
    }

    public String getVTripStatus() {
        return vTripStatus;
    }

    public void setVLatitude(String vLatitude) {
        this.vLatitude = vLatitude;
    }

    public void setVLongitude(String vLongitude) {
        this.vLongitude = vLongitude;
    }

    public void setVTripStatus(String vTripStatus) {
        this.vTripStatus = vTripStatus;
    }
}
