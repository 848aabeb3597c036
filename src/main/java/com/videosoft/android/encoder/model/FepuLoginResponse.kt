package com.videosoft.android.encoder.model

/** FEPU_CSS_CONNECT_ACK: {"fepuid":"<n>","status":true}. */
class FepuLoginResponse(var fepuid: String, var status: Boolean)
