// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Maps (com.google.android.gms:play-services-maps forwards to Google Play
// services, which these machines lack): marker pictures from bitmaps.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
