/*
 * Carries FEPU and stream ids and a start and end time.
 */
package com.videosoft.android.viewer.model.fepuRequests

class FEPUEventListRequest(var fepuid: Int, var streamid: Int, var starttime: Long, var endtime: Long)
