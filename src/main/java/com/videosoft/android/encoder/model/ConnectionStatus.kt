package com.videosoft.android.encoder.model

/** The connection state shown by the record screen; secs counts down to the next attempt. */
class ConnectionStatus(val status: EnumConnectionStatus, val secs: Int)
