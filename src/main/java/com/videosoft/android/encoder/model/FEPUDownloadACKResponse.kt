package com.videosoft.android.encoder.model

/** STREAM_DOWNLOAD_ACK as the encoder sends it. */
class FEPUDownloadACKResponse(var fepuid: Int, var streamid: Int, var progress: Int, var filesize: Int, var clientid: String?)
