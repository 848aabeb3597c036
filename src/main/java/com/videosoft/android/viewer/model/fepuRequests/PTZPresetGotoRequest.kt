/*
 * Carries FEPU and stream ids together with an integer index.
 */
package com.videosoft.android.viewer.model.fepuRequests

class PTZPresetGotoRequest(var fepuid: Int, var streamid: Int, var index: Int)
