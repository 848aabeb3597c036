/*
 * Describes one audio stream of a capabilities report, with its values kept as strings.
 */
package com.videosoft.android.encoder.model

class AudioStream(
    var streamid: Int,
    var streamname: String?,
    var audiotype: String?,
    var bitrate: String?,
    var samplerate: String?,
    var channels: String?
)
