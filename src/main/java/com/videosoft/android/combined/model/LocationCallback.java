package com.videosoft.android.combined.model;

import android.location.Location;

/** Receives each location fix to send. */
public interface LocationCallback {
    void sendGPS(Location gps);
}
