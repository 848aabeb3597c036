/*
 * Carries the FEPU, stream and channel ids of one request.
 */
package com.videosoft.android.viewer.model.fepuRequests

class FEPURecordingRequest(var fepuid: Int, var streamid: Int, var channelid: Int)
