/*
 * Carries the FEPU, stream and download ids of one download.
 */
package com.videosoft.android.viewer.model.fepuRequests

class FEPUDownloadCancelRequest(var fepuid: Int, var streamid: Int, var downloadid: Int)
