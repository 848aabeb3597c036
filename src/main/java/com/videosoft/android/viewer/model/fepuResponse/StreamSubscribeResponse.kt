/*
 * Holds the nullable stream id that a subscribe reply returns.
 */
package com.videosoft.android.viewer.model.fepuResponse

class StreamSubscribeResponse(var streamid: String?)
