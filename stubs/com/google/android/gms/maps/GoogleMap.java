// Stand-in for com.google.android.gms.maps.GoogleMap of Google Maps (com.google.android.gms:play-services-maps
// forwards to Google Play services, which these machines lack): keeps the markers and the camera
// (Web Mercator, as Google Maps) that its MapView draws; camera moves apply at once.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each move clamps the zoom between 0 and the max-zoom preference, sets the camera that MapView
 * draws from and asks for a redraw, then posts the move-started listener and any finish callback
 * to the main looper, so they run only once a test idles it.
 */
public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** The reason given for moves the app asks for (Google Maps' REASON_DEVELOPER_ANIMATION). */
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    final MapView view;
    final List<Marker> markers = new CopyOnWriteArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private float maxZoom = 21;
    private final Handler handler = new Handler(Looper.getMainLooper());

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers, view);
    }

    public void moveCamera(CameraUpdate update) {
        move(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        move(update, null);
    }

    /**
     * durationMs is ignored in this stub, unlike Google Maps, which animates over that many
     * milliseconds.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        move(update, callback);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    private void move(CameraUpdate update, CancelableCallback callback) {
        CameraPosition next = update.resolve(view.getWidth(), view.getHeight());
        camera = new CameraPosition(next.target, Math.max(0, Math.min(next.zoom, maxZoom)));
        view.postInvalidate();
        OnCameraMoveStartedListener listener = cameraMoveStartedListener;
        if (listener != null) handler.post(() -> listener.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION));
        if (callback != null) handler.post(callback::onFinish);
    }

    /** Screen pixel of a point, on a view of width x height pixels centred on the camera. */
    float[] toScreen(LatLng point, int width, int height) {
        double scale = Math.pow(2, camera.zoom);
        return new float[]{
                (float) ((worldX(point.longitude) - worldX(camera.target.longitude)) * scale + width / 2.0),
                (float) ((worldY(point.latitude) - worldY(camera.target.latitude)) * scale + height / 2.0)};
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }
}
