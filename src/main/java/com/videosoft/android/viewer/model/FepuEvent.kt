/*
 * Mutable holder for one event's fields. Each text field starts empty, type and status start at
 * Unknown, and time starts at the epoch instant.
 */
package com.videosoft.android.viewer.model

import org.joda.time.DateTime

/** One line of an EVENT_LIST_RESPONSE. */
class FepuEvent {
    var id: String = ""
    var type: FepuEventType = FepuEventType.Unknown
    var time: DateTime = DateTime(0L)
    var event: String = ""
    var status: FepuEventStatus = FepuEventStatus.Unknown
    var dst: String = ""
    var duration: String = ""
    var preAlarm: String = ""
    var input: String = ""
    var camera: String = ""
    var alarmData: String = ""
    var source: String = ""
    var onvif: String = ""
    var thumbnail: String = ""
    var gotRecord: String = ""
}
