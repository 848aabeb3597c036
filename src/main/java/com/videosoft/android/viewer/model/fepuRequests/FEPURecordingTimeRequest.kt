package com.videosoft.android.viewer.model.fepuRequests

/** STREAM_GOTO: datetime yyyy-MM-dd'T'HH:mm:ss.SSSZ. */
class FEPURecordingTimeRequest(var fepuid: Int, var streamid: Int, var channelid: Int, var datetime: String?)
