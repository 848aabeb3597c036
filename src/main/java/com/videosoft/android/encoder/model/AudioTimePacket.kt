/*
 * Pairs an audio byte buffer with its time value.
 */
package com.videosoft.android.encoder.model

class AudioTimePacket(val data: ByteArray, val time: Long)
