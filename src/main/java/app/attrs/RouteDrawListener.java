package app.attrs;

import com.google.android.gms.maps.model.LatLng;

/**
 * Draws a booking route on the host's map: the encoded polyline of the path, and the real pickup
 * and drop points to join to its ends (either may be null, then that end is left as it is).
 */
public interface RouteDrawListener {
    void drawRoute(String points, LatLng start, LatLng end);
}
