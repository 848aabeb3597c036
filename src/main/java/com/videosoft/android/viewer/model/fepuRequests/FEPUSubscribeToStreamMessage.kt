/*
 * Carries FEPU and stream ids as strings rather than integers.
 */
package com.videosoft.android.viewer.model.fepuRequests

class FEPUSubscribeToStreamMessage(var fepuid: String, var streamid: String)
