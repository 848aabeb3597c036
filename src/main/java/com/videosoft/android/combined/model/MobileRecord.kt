package com.videosoft.android.combined.model

/** A recording file on the encoder. */
class MobileRecord {
    var datetime: String? = null
    var filename: String? = null
    var filesize: Long = 0
    var cameranumber: Int = 0
    // Where the viewer keeps its downloaded copy; blank until downloaded.
    var path: String = ""
}
