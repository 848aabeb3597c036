/*
 * Holds one position as a latitude and a longitude, both doubles.
 */
package com.videosoft.android.combined.model

class GPSMessage(var latitude: Double, var longitude: Double)
