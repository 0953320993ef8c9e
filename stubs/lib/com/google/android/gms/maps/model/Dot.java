// Stand-in for Play services' maps Dot (maps not usable under Robolectric here): a dot in a polyline's pattern.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
        super("Dot", null);
    }
}
