/*
 * Forwards GPS fixes to the LocationCallback. startGPSTimer asks the system location service for
 * GPS updates at most about once a second, with no minimum distance, delivered on the main looper.
 * clearGPSTimer removes them. Both use the same listener instance, so the removal matches the
 * registration.
 */
package com.videosoft.android.encoder.model

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.videosoft.android.combined.model.LocationCallback

/** Hands each GPS fix to the callback while started. */
class GPSHelper(val callback: LocationCallback) {
    private var locationManager: LocationManager? = null
    private val listener = LocationListener { callback.sendGPS(it) }

    fun startGPSTimer(activity: Context) {
        // Clearing first means that calling start twice leaves only one registration.
        clearGPSTimer()
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper())
            // This is set only after the request succeeds, so a refused permission leaves nothing
            // to clear.
            locationManager = manager
        } catch (e: SecurityException) {
            e.toString()
        }
    }

    fun clearGPSTimer() {
        locationManager?.removeUpdates(listener)
        locationManager = null
    }
}
