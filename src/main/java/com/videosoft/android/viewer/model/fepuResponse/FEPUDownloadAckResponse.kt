package com.videosoft.android.viewer.model.fepuResponse

/** STREAM_DOWNLOAD_ACK: downloadid <= 0 no record; totalsize > 0 starts, <= 0 later ends. */
class FEPUDownloadAckResponse(var downloadid: Int, var totalsize: Long)
