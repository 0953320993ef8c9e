package com.general.files;

/**
 * Receives a place that was looked up: its address, position and region, with the tag and object
 * the caller passed along.
 */
public interface LocationStore {
    void updateLocation(String address, double latitude, double longitude, String city, String state, String country, String tag, Object obj);
}
