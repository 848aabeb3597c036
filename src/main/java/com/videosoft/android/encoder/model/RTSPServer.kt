package com.videosoft.android.encoder.model

/** An RTSP camera source; transport 0 UDP, 1 TCP, 2 Multicast. */
class RTSPServer {
    var address: String = ""
    var transport: Int = 0
    var ismohoc: Boolean = false
    var successful: Boolean = false
}
