/*
 * Carries an event's FEPU id, stream id and event time.
 */
package com.videosoft.android.viewer.model.fepuRequests

class FEPUDeleteEventRequest(var fepuid: Int, var streamid: Int, var eventtime: Long)
