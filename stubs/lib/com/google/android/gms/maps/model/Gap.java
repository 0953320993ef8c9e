// Stand-in for Play services' maps Gap (maps not usable under Robolectric here): keeps the length of a gap in a polyline's pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public final float length;

    public Gap(float length) {
        super("Gap", Math.max(length, 0f));
        this.length = Math.max(length, 0f);
    }
}
