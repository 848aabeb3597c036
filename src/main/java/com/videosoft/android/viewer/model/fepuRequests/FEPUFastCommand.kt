package com.videosoft.android.viewer.model.fepuRequests

/** STREAM_REWIND: speed 2..32 forward, -1..-32 backward. */
class FEPUFastCommand(var fepuid: Int, var streamid: Int, var channelid: Int, var speed: Int)
