// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Maps (com.google.android.gms:play-services-maps forwards to Google Play
// services, which these machines lack): the picture a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
