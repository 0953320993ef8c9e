/*
 * Carries one Location to subscribers, set once at construction and never checked for null.
 */
package com.event;

import android.location.Location;

/**
 * The device's new location.
 */
public class LocationChangeEvent {
    private final Location location;

    public LocationChangeEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
