// Stand-in for Play services' maps Polyline (maps not usable under Robolectric here): keeps what its options gave it; remove() hides it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are fixed at construction. The real Polyline also has setters such as setPoints, setColor
 * and setWidth, which are absent here.
 */
public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final List<PatternItem> pattern;
    private final Cap startCap;
    private final Cap endCap;
    private final int jointType;
    private boolean visible = true;

    /** Made by the GoogleMap stand-in's addPolyline. */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        pattern = options.pattern == null ? null : new ArrayList<>(options.pattern);
        startCap = options.startCap;
        endCap = options.endCap;
        jointType = options.jointType;
    }

    public void remove() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public Cap getStartCap() {
        return startCap;
    }

    public Cap getEndCap() {
        return endCap;
    }

    public int getJointType() {
        return jointType;
    }
}
