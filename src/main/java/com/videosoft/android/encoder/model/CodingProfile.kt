package com.videosoft.android.encoder.model

/** A coding profile: resolution "WxH", frame rate and bit rate (kbps). */
class CodingProfile(
    var title: String,
    var number: Int,
    var res: String,
    var fps: Int,
    var kbps: Int,
    var name: String
)
