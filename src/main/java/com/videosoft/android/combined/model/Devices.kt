package com.videosoft.android.combined.model

/** A camera input of a FEPU as its capabilities report lists it. */
class Devices(
    var number: Int,
    var title: String?,
    var type: String?,
    var mode: String?,
    var ptz: String?,
    var maxprofiles: Int?,
    var address: String?
)
