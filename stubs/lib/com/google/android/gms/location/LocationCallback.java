// Stand-in for Play services' LocationCallback (the fused provider needs the Play services app): receives each update a FusedLocationProviderClient delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
