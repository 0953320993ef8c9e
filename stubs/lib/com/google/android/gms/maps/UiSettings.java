// Stand-in for Play services' maps UiSettings (maps not usable under Robolectric here): keeps the gesture and button switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean scrollGestures = true;
    private boolean zoomGestures = true;
    private boolean rotateGestures = true;
    private boolean tiltGestures = true;
    private boolean compass = true;
    private boolean myLocationButton = true;

    UiSettings() {
    }

    /**
     * Scroll and zoom gestures can only be switched together here; the real class also has
     * setScrollGesturesEnabled and setZoomGesturesEnabled.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
        zoomGestures = enabled;
        rotateGestures = enabled;
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }
}
