// Stand-in for Play services' maps OnMapReadyCallback (under Robolectric the real getMapAsync never calls back): told the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
