/*
 * Holds a GPS stream's numeric id and its optional name.
 */
package com.videosoft.android.encoder.model

class GpsStream(var streamid: Int, var streamname: String?)
