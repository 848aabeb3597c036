/*
 * Carries a FEPU id, an event id and an optional unique id.
 */
package com.videosoft.android.viewer.model.fepuRequests

class FEPUDownloadEventRequest(var fepuid: Int, var eventid: Int, var uniqueid: String?)
