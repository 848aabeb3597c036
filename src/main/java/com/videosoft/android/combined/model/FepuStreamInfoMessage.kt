package com.videosoft.android.combined.model

/** STREAM_INFO: the stream an encoder is sending. */
class FepuStreamInfoMessage(
    var fepuid: Int,
    var streamid: Int,
    var cameranumber: Int,
    var cameratitle: String?,
    var mode: String?,
    var width: Int,
    var height: Int,
    var bitrate: Int,
    var type: String?,
    var profile: String?,
    var videocodec: String?,
    var encoderModel: String?
)
