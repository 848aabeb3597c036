package com.videosoft.android.encoder.model

/** A video stream of the capabilities report; a null playback counts as true for the viewer. */
class VideoStream(
    var streamid: Int,
    var streamname: String?,
    var cameranumber: Int,
    var cameratype: String?,
    var videocodec: String?,
    var type: String?,
    var profile: String?,
    var camerachanges: Boolean?,
    var profilechanges: Boolean?,
    var playback: Boolean?
)
