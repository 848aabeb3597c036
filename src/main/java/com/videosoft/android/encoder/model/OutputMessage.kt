package com.videosoft.android.encoder.model

/** A frame waiting in a client's output queue. */
class OutputMessage {
    var timestamp: Long = 0
    var data: ByteArray = ByteArray(0)
}
