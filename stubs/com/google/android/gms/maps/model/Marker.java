// Stand-in for com.google.android.gms.maps.model.Marker of Google Maps (com.google.android.gms:play-services-maps forwards to Google Play
// services, which these machines lack): a marker the map keeps and draws until removed.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final View view;
    private final LatLng position;
    /** Drawn above the marker's dot when set. */
    public final BitmapDescriptor icon;
    private boolean draggable;
    private Object tag;

    /** Adds itself to the map's marker list and redraws the map view. */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.owner = owner;
        this.view = view;
        this.position = options.position;
        this.icon = options.icon;
        this.draggable = options.draggable;
        owner.add(this);
        view.postInvalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
