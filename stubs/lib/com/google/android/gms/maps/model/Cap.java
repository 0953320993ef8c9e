// Stand-in for Play services' maps Cap (maps not usable under Robolectric here): the kind of shape a polyline keeps for its ends.
package com.google.android.gms.maps.model;

public class Cap {
    private final String name;

    protected Cap(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "[Cap: type=" + name + "]";
    }
}
