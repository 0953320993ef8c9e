// Stand-in for Play services' maps RoundCap (maps not usable under Robolectric here): a round polyline end.
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
    public RoundCap() {
        super("RoundCap");
    }
}
