/*
 * Carries FEPU and stream ids plus a nullable index, old name and new name.
 */
package com.videosoft.android.viewer.model.fepuRequests

class PTZPresetModifyMessage(var fepuid: Int, var streamid: Int, var index: Int?, var oldname: String?, var newname: String?)
