package com.videosoft.android.viewer.model.fepuResponse

/** STREAM_UNSUBSCRIBE from the server; reason 2 asks the viewer to subscribe again. */
class StreamUnsubMessage(var reason: Int, var fepuid: Int, var streamid: Int)
