package com.videosoft.android.viewer.model.fepuRequests

/** STREAM_DOWNLOAD of a recording file (read by the encoder). */
class FEPUDownloadFileMobileRequest(
    var fepuid: Int,
    var streamid: Int,
    var segment: Int,
    var starttime: String?,
    var endtime: String?,
    var filename: String?,
    var clientid: String?
)
