package com.videosoft.android.combined.model

/**
 * Message types of the wire protocol: the u16 (big-endian) that starts every frame,
 * followed by a u32 payload length (for PONG, a value) and the payload.
 */
class MessagesConstants {
    companion object {
        @get:JvmName("getPING_MSG_Mh2AYeg") val PING_MSG: Short = 0x0001
        @get:JvmName("getPONG_MSG_Mh2AYeg") val PONG_MSG: Short = 0x0002
        @get:JvmName("getFEPU_CSS_CONNECT_Mh2AYeg") val FEPU_CSS_CONNECT: Short = 0x0100
        @get:JvmName("getFEPU_CSS_CONNECT_ACK_Mh2AYeg") val FEPU_CSS_CONNECT_ACK: Short = 0x0101
        @get:JvmName("getFEPU_CAPS_QUERY_Mh2AYeg") val FEPU_CAPS_QUERY: Short = 0x0102
        @get:JvmName("getFEPU_CAPS_REPORT_Mh2AYeg") val FEPU_CAPS_REPORT: Short = 0x0103
        @get:JvmName("getCLIENT_CCS_LOGIN_Mh2AYeg") val CLIENT_CCS_LOGIN: Short = 0x0200
        @get:JvmName("getCLIENT_CCS_LOGIN_ACK_Mh2AYeg") val CLIENT_CCS_LOGIN_ACK: Short = 0x0201
        @get:JvmName("getCLIENT_PERMISSIONS_Mh2AYeg") val CLIENT_PERMISSIONS: Short = 0x0202
        @get:JvmName("getCLIENT_CCS_FEPU_QUERY_Mh2AYeg") val CLIENT_CCS_FEPU_QUERY: Short = 0x0203
        @get:JvmName("getCLIENT_CCS_FEPU_REPORT_Mh2AYeg") val CLIENT_CCS_FEPU_REPORT: Short = 0x0204
        @get:JvmName("getSTREAM_SUBSCRIBE_Mh2AYeg") val STREAM_SUBSCRIBE: Short = 0x0300
        @get:JvmName("getSTREAM_SUBSCRIBE_ACK_Mh2AYeg") val STREAM_SUBSCRIBE_ACK: Short = 0x0301
        @get:JvmName("getSTREAM_UNSUBSCRIBE_Mh2AYeg") val STREAM_UNSUBSCRIBE: Short = 0x0302
        @get:JvmName("getSTREAM_UNSUBSCRIBE_ACK_Mh2AYeg") val STREAM_UNSUBSCRIBE_ACK: Short = 0x0303
        @get:JvmName("getSTREAM_START_Mh2AYeg") val STREAM_START: Short = 0x0304
        @get:JvmName("getSTREAM_STOP_Mh2AYeg") val STREAM_STOP: Short = 0x0305
        @get:JvmName("getSTREAM_INFO_Mh2AYeg") val STREAM_INFO: Short = 0x0306
        @get:JvmName("getSTREAM_PARAM_SET_Mh2AYeg") val STREAM_PARAM_SET: Short = 0x0307
        @get:JvmName("getSTREAM_DATA_Mh2AYeg") val STREAM_DATA: Short = 0x0308
        @get:JvmName("getSTREAM_MODIFY_Mh2AYeg") val STREAM_MODIFY: Short = 0x0309
        @get:JvmName("getSTREAM_MODIFY_ACK_Mh2AYeg") val STREAM_MODIFY_ACK: Short = 0x030A
        @get:JvmName("getSTREAM_LIVE_Mh2AYeg") val STREAM_LIVE: Short = 0x0310
        @get:JvmName("getSTREAM_PLAY_Mh2AYeg") val STREAM_PLAY: Short = 0x0311
        @get:JvmName("getSTREAM_PAUSE_Mh2AYeg") val STREAM_PAUSE: Short = 0x0312
        @get:JvmName("getSTREAM_REWIND_Mh2AYeg") val STREAM_REWIND: Short = 0x0313
        @get:JvmName("getSTREAM_GOTO_Mh2AYeg") val STREAM_GOTO: Short = 0x0314
        @get:JvmName("getQUERY_RECORDS_Mh2AYeg") val QUERY_RECORDS: Short = 0x0400
        @get:JvmName("getRECORDS_LIST_Mh2AYeg") val RECORDS_LIST: Short = 0x0401
        @get:JvmName("getSTREAM_DOWNLOAD_Mh2AYeg") val STREAM_DOWNLOAD: Short = 0x0402
        @get:JvmName("getSTREAM_DOWNLOAD_ACK_Mh2AYeg") val STREAM_DOWNLOAD_ACK: Short = 0x0403
        @get:JvmName("getSTREAM_DOWNLOAD_PACKET_Mh2AYeg") val STREAM_DOWNLOAD_PACKET: Short = 0x0404
        @get:JvmName("getSTREAM_DOWNLOAD_CANCEL_Mh2AYeg") val STREAM_DOWNLOAD_CANCEL: Short = 0x0405
        @get:JvmName("getSTREAM_DOWNLOAD_CANCEL_ACK_Mh2AYeg") val STREAM_DOWNLOAD_CANCEL_ACK: Short = 0x0406
        @get:JvmName("getPTZ_START_Mh2AYeg") val PTZ_START: Short = 0x0500
        @get:JvmName("getPTZ_PRESETS_GOTO_Mh2AYeg") val PTZ_PRESETS_GOTO: Short = 0x0501
        @get:JvmName("getPTZ_PRESETS_Modify_Mh2AYeg") val PTZ_PRESETS_Modify: Short = 0x0502
        @get:JvmName("getPTZ_PRESETS_Delete_Mh2AYeg") val PTZ_PRESETS_Delete: Short = 0x0503
        @get:JvmName("getPTZ_PRESETS_RESPONSE_Mh2AYeg") val PTZ_PRESETS_RESPONSE: Short = 0x0504
        @get:JvmName("getEVENT_LIST_Mh2AYeg") val EVENT_LIST: Short = 0x0600
        @get:JvmName("getEVENT_LIST_RESPONSE_Mh2AYeg") val EVENT_LIST_RESPONSE: Short = 0x0601
        @get:JvmName("getEVENT_DELETE_Mh2AYeg") val EVENT_DELETE: Short = 0x0602
        @get:JvmName("getEVENT_DELETE_RESPONSE_Mh2AYeg") val EVENT_DELETE_RESPONSE: Short = 0x0603
        @get:JvmName("getEVENT_DOWNLOAD_Mh2AYeg") val EVENT_DOWNLOAD: Short = 0x0604
        @get:JvmName("getEVENT_SOS_Mh2AYeg") val EVENT_SOS: Short = 0x0605
        @get:JvmName("getGPS_REQUEST_Mh2AYeg") val GPS_REQUEST: Short = 0x0700
        @get:JvmName("getGPS_REQUEST_STOP_Mh2AYeg") val GPS_REQUEST_STOP: Short = 0x0701
        @get:JvmName("getGPS_SEND_Mh2AYeg") val GPS_SEND: Short = 0x0702
        @get:JvmName("getGPS_SEND_STOP_Mh2AYeg") val GPS_SEND_STOP: Short = 0x0703
    }
}
