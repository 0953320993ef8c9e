// Stand-in for Play services' GoogleMap (under Robolectric the real getMapAsync never calls back): keeps camera, padding, settings, markers and listeners.
package com.google.android.gms.maps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera moves apply at once, then move started, idle and the callback's onFinish are posted to the main
 * looper. A tap on the map view clicks the marker under it; a drag moves the camera when scrolling is on.
 */
public class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private View view;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    // The touch in progress: where it went down, the camera then, and whether it became a drag.
    private float downX, downY;
    private CameraPosition downCamera;
    private boolean dragging;

    GoogleMap(View view) {
        attach(view);
    }

    /** The view this map shows in; its size and density drive the projection. */
    @SuppressLint("ClickableViewAccessibility")
    void attach(View view) {
        this.view = view;
        view.setOnTouchListener((v, event) -> onTouch(event));
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public final void animateCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    /**
     * onCancel is never called here because the move ends at once; on the real map, a later move
     * or a gesture during the animation cancels it.
     */
    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers::remove);
        markers.add(marker);
        return marker;
    }

    /**
     * The polyline is not kept by this map and is never drawn, unlike on the real map.
     */
    public final Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        return projection(camera);
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /** Like the real map, this needs a location permission. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled && !granted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    private void changeCamera(CameraUpdate update, int reason, CancelableCallback callback) {
        CameraPosition next = update.move.apply(camera, density());
        camera = CameraPosition.fromLatLngZoom(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        postMoveStarted(reason);
        mainHandler.post(() -> {
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            if (callback != null) callback.onFinish();
        });
    }

    private void postMoveStarted(int reason) {
        mainHandler.post(() -> {
            if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
        });
    }

    private Projection projection(CameraPosition position) {
        int width = view.getWidth() - paddingLeft - paddingRight;
        int height = view.getHeight() - paddingTop - paddingBottom;
        return new Projection(position, density(), paddingLeft + width / 2.0, paddingTop + height / 2.0);
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private boolean granted(String permission) {
        return view.getContext().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only a one-finger drag and a tap are handled. The real map also zooms, rotates and tilts by
     * gesture, which this stub never does, whatever UiSettings allows.
     */
    private boolean onTouch(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        boolean moved = Math.hypot(dx, dy) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downCamera = camera;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && moved && uiSettings.isScrollGesturesEnabled()) {
                    dragging = true;
                    postMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                if (dragging) {
                    // The point under the finger stays under it: the target moves against the drag.
                    Projection start = projection(downCamera);
                    Point centre = start.toScreenLocation(downCamera.target);
                    LatLng target = start.fromScreenLocation(new Point(Math.round(centre.x - dx), Math.round(centre.y - dy)));
                    camera = CameraPosition.fromLatLngZoom(target, downCamera.zoom);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    mainHandler.post(() -> {
                        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
                    });
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !moved) {
                    tap(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A visible marker is hit within 24 dp either side of its point and up to 48 dp above it (a pin
     * stands on its point); the top one by z-index, then the last added, wins. Unless the click listener
     * handles the click, the marker's info window opens and the camera moves to it.
     */
    private void tap(float x, float y) {
        Projection projection = getProjection();
        float density = density();
        Marker hit = null;
        for (Marker marker : markers) {
            if (!marker.isVisible()) continue;
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(x - point.x) <= 24 * density && y <= point.y && y >= point.y - 48 * density
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit == null) return;
        if (markerClickListener != null && markerClickListener.onMarkerClick(hit)) return;
        for (Marker marker : markers) marker.hideInfoWindow();
        hit.showInfoWindow();
        changeCamera(CameraUpdateFactory.newLatLng(hit.getPosition()),
                OnCameraMoveStartedListener.REASON_API_ANIMATION, null);
    }
}
