// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Maps (com.google.android.gms:play-services-maps forwards to Google Play
// services, which these machines lack): told when getMapAsync's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
