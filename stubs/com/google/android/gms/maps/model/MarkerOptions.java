// Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Maps (com.google.android.gms:play-services-maps forwards to Google Play
// services, which these machines lack): what a new marker is made of.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position = new LatLng(0, 0);
    BitmapDescriptor icon;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /** Markers are always drawn facing the screen here. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }
}
