// Stand-in for Play services' maps Marker (maps not usable under Robolectric here): keeps position, title, z-index, rotation, visibility, tag and info-window state.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final Consumer<Marker> onRemove;
    private final String title;
    private final float zIndex;
    private LatLng position;
    private float rotation;
    private boolean visible = true;
    private boolean infoWindowShown;
    private Object tag;

    /** Made by the GoogleMap stand-in's addMarker; onRemove takes the marker off that map. */
    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        if (options.position == null) throw new IllegalArgumentException("no position");
        this.onRemove = onRemove;
        this.position = options.position;
        this.title = options.title;
        this.zIndex = options.zIndex;
    }

    public void remove() {
        visible = false;
        infoWindowShown = false;
        onRemove.accept(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Like the real map, a marker without a title has no info window to show. */
    public void showInfoWindow() {
        infoWindowShown = visible && title != null;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
