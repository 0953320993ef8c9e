// Stand-in for Play services' maps PatternItem (maps not usable under Robolectric here): one step of a polyline's stroke pattern, with its length.
package com.google.android.gms.maps.model;

public class PatternItem {
    private final String name;
    private final Float length;

    PatternItem(String name, Float length) {
        this.name = name;
        this.length = length;
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + name + " length=" + length + "]";
    }
}
