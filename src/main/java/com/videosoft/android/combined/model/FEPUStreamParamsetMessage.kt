/*
 * Carries an encoder id, a stream id and the sppspps byte array of one stream.
 */
package com.videosoft.android.combined.model

class FEPUStreamParamsetMessage(var fepuid: Int, var streamid: Int, var sppspps: ByteArray)
