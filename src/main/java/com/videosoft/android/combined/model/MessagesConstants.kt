/*
 * Gives each message type a named 16-bit value, and the high byte groups them: 0x00 keep-alive,
 * 0x01 encoder connect and capabilities, 0x02 client login and encoder queries, 0x03 streams, 0x04
 * recordings and downloads, 0x05 PTZ, 0x06 events and 0x07 GPS. A request and its reply usually
 * sit one apart, as STREAM_SUBSCRIBE 0x0300 and STREAM_SUBSCRIBE_ACK 0x0301 do.
 */
package com.videosoft.android.combined.model

/**
 * Message types of the wire protocol: the u16 (big-endian) that starts every frame,
 * followed by a u32 payload length (for PONG, a value) and the payload.
 */
class MessagesConstants {
    /**
     * These are plain vals in a companion object, so Java code reads them through Companion
     * getters such as MessagesConstants.Companion.getPING_MSG(), not as static fields.
     */
    companion object {
        val PING_MSG: Short = 0x0001
        val PONG_MSG: Short = 0x0002
        val FEPU_CSS_CONNECT: Short = 0x0100
        val FEPU_CSS_CONNECT_ACK: Short = 0x0101
        val FEPU_CAPS_QUERY: Short = 0x0102
        val FEPU_CAPS_REPORT: Short = 0x0103
        val CLIENT_CCS_LOGIN: Short = 0x0200
        val CLIENT_CCS_LOGIN_ACK: Short = 0x0201
        val CLIENT_PERMISSIONS: Short = 0x0202
        val CLIENT_CCS_FEPU_QUERY: Short = 0x0203
        val CLIENT_CCS_FEPU_REPORT: Short = 0x0204
        val STREAM_SUBSCRIBE: Short = 0x0300
        val STREAM_SUBSCRIBE_ACK: Short = 0x0301
        val STREAM_UNSUBSCRIBE: Short = 0x0302
        val STREAM_UNSUBSCRIBE_ACK: Short = 0x0303
        val STREAM_START: Short = 0x0304
        val STREAM_STOP: Short = 0x0305
        val STREAM_INFO: Short = 0x0306
        val STREAM_PARAM_SET: Short = 0x0307
        val STREAM_DATA: Short = 0x0308
        val STREAM_MODIFY: Short = 0x0309
        /**
         * The subscribe-and-modify run ends here at 0x030A; the playback controls start again at
         * 0x0310, and no value from 0x030B to 0x030F is assigned.
         */
        val STREAM_MODIFY_ACK: Short = 0x030A
        val STREAM_LIVE: Short = 0x0310
        val STREAM_PLAY: Short = 0x0311
        val STREAM_PAUSE: Short = 0x0312
        val STREAM_REWIND: Short = 0x0313
        val STREAM_GOTO: Short = 0x0314
        /**
         * Recording queries and downloads follow the same request and ACK pairing, and download
         * packets sit at 0x0404.
         */
        val QUERY_RECORDS: Short = 0x0400
        val RECORDS_LIST: Short = 0x0401
        val STREAM_DOWNLOAD: Short = 0x0402
        val STREAM_DOWNLOAD_ACK: Short = 0x0403
        val STREAM_DOWNLOAD_PACKET: Short = 0x0404
        val STREAM_DOWNLOAD_CANCEL: Short = 0x0405
        val STREAM_DOWNLOAD_CANCEL_ACK: Short = 0x0406
        val PTZ_START: Short = 0x0500
        val PTZ_PRESETS_GOTO: Short = 0x0501
        val PTZ_PRESETS_Modify: Short = 0x0502
        val PTZ_PRESETS_Delete: Short = 0x0503
        val PTZ_PRESETS_RESPONSE: Short = 0x0504
        val EVENT_LIST: Short = 0x0600
        val EVENT_LIST_RESPONSE: Short = 0x0601
        val EVENT_DELETE: Short = 0x0602
        val EVENT_DELETE_RESPONSE: Short = 0x0603
        val EVENT_DOWNLOAD: Short = 0x0604
        val EVENT_SOS: Short = 0x0605
        val GPS_REQUEST: Short = 0x0700
        val GPS_REQUEST_STOP: Short = 0x0701
        val GPS_SEND: Short = 0x0702
        val GPS_SEND_STOP: Short = 0x0703
    }
}
