package com.videosoft.android.viewer.model

/** A video access unit waiting for the decoder. */
class NAL32DataBlock(val nal_data32: ByteArray, val timeStamp: Long, val render_frame: Boolean)
