package com.videosoft.android.viewer.model.fepuRequests

/** PTZ_START: pan, tilt, zoom in -100..100; all zero stops. */
class PTZCommandMessage(var fepuid: Int, var streamid: Int, var pan: Int, var tilt: Int, var zoom: Int)
