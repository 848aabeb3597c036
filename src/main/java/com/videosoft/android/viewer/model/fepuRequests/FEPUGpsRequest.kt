/*
 * Carries FEPU and stream ids with an optional integer state.
 */
package com.videosoft.android.viewer.model.fepuRequests

class FEPUGpsRequest(var fepuid: Int, var streamid: Int, var state: Int?)
