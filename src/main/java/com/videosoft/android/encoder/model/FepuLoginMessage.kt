package com.videosoft.android.encoder.model

/** FEPU_CSS_CONNECT: the encoder's hello. */
class FepuLoginMessage(var feputype: String, var encoderid: String?, var sw_version: String, var protocol: String)
