package com.videosoft.android.viewer.model

/** A server entry of the login lists (viewer and encoder); encryption is a ConnectionType value. */
class VIDServer {
    var host: String = ""
    var port: Int = 0
    var encryption: Int = 0
    var login: String = ""
    var password: String = ""
    var username: String = ""
    // The encoder's server lists (login host dropdown, server settings) name each entry by it.
    val streamid: String get() = host
    var encoderId: String = ""
}
