package com.videosoft.android.combined.model

import com.videosoft.android.encoder.model.AudioStream
import com.videosoft.android.encoder.model.CodingProfile
import com.videosoft.android.encoder.model.GpsStream
import com.videosoft.android.encoder.model.VideoStream

/** FEPU_CAPS_REPORT: what an encoder offers. */
class FepuCapabilitiesMessage(
    var fepuid: Int,
    var live: Boolean?,
    var recording: Boolean?,
    var sw_version: String?,
    var videostreams: List<VideoStream>?,
    var audiostreams: List<AudioStream>?,
    var gpsstreams: List<GpsStream>?,
    var devices: List<Devices>?,
    var profiles: List<CodingProfile>?,
    var inputs: List<String>?,
    var maxbitrate: Int?,
    var outputs: List<String>?
)
