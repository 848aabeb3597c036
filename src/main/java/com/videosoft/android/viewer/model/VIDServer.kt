package com.videosoft.android.viewer.model

/** A server entry of the login lists (viewer and encoder); encryption is a ConnectionType value. */
class VIDServer {
    var host: String = ""
    var port: Int = 0
    var encryption: Int = 0
    var login: String = ""
    var password: String = ""
    var username: String = ""
    var streamid: String = ""
    var encoderId: String = ""
}
