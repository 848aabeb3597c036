// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Maps (com.google.android.gms:play-services-maps forwards to Google Play
// services, which these machines lack): a camera move, to a position or to fit a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The position this update moves to on a view of width x height pixels. */
    CameraPosition resolve(int width, int height) {
        if (position != null) return position;
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double dx = GoogleMap.worldX(ne.longitude) - GoogleMap.worldX(sw.longitude);
        double dy = GoogleMap.worldY(sw.latitude) - GoogleMap.worldY(ne.latitude);
        double w = Math.max(1, (width > 0 ? width : 256) - 2 * padding), h = Math.max(1, (height > 0 ? height : 256) - 2 * padding);
        double zoom = Math.log(Math.min(w / Math.max(dx, 1e-9), h / Math.max(dy, 1e-9))) / Math.log(2);
        return new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), (float) zoom);
    }
}
