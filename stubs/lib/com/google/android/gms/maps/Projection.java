// Stand-in for Play services' maps Projection (maps not usable under Robolectric here): LatLng <-> view pixels by Web-Mercator math for one camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final double targetX;
    private final double targetY;
    private final double worldSize;
    private final double centreX;
    private final double centreY;

    /** centreX/centreY: the screen pixel the camera target sits on (the middle of the padded view). */
    Projection(CameraPosition camera, float density, double centreX, double centreY) {
        targetX = worldX(camera.target.longitude);
        targetY = worldY(camera.target.latitude);
        worldSize = 256.0 * density * Math.pow(2, camera.zoom);
        this.centreX = centreX;
        this.centreY = centreY;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - targetX;
        dx -= Math.floor(dx + 0.5);
        double dy = worldY(location.latitude) - targetY;
        return new Point((int) Math.round(centreX + dx * worldSize), (int) Math.round(centreY + dy * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = targetX + (point.x - centreX) / worldSize;
        double y = targetY + (point.y - centreY) / worldSize;
        return new LatLng(latitude(y), x * 360.0 - 180.0);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double worldY) {
        double y = Math.max(0.0, Math.min(1.0, worldY));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
