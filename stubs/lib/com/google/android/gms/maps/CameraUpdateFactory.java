// Stand-in for Play services' maps CameraUpdateFactory (maps not usable under Robolectric here): builds the camera moves; bounds fit by Web-Mercator math.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, density) -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, density) -> CameraPosition.fromLatLngZoom(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, density) -> CameraPosition.fromLatLngZoom(latLng, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((current, density) -> CameraPosition.fromLatLngZoom(current.target, zoom));
    }

    /** Centres the bounds in a width x height pixel box and takes the largest zoom that fits them inside its padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, density) -> {
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            if (east < west) east += 1.0;
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double tile = 256.0 * density;
            double zoomX = log2(Math.max(1, width - 2 * padding) / (tile * (east - west)));
            double zoomY = log2(Math.max(1, height - 2 * padding) / (tile * (south - north)));
            LatLng centre = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);
            return CameraPosition.fromLatLngZoom(centre, (float) Math.min(zoomX, zoomY));
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
