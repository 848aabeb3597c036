package com.videosoft.android.combined.model

/**
 * One frame of the wire protocol: 2-byte type, 4-byte big-endian length, payload.
 * A length array that is not 4 bytes long (callers pass an empty one) is replaced by the
 * payload's byte count, or by payloadLength when there is no payload.
 */
class CCSMessage(val type: ByteArray, val length: ByteArray, val payload: ByteArray?, val payloadLength: Int?) {
    fun toByteArray(): ByteArray {
        val body = payload ?: ByteArray(0)
        val size = if (payload != null) body.size else payloadLength ?: 0
        val lengthBytes = if (length.size == 4) length
            else byteArrayOf((size ushr 24).toByte(), (size ushr 16).toByte(), (size ushr 8).toByte(), size.toByte())
        return type + lengthBytes + body
    }
}
