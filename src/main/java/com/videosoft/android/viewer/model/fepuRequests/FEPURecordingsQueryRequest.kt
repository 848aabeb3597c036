package com.videosoft.android.viewer.model.fepuRequests

/** QUERY_RECORDS; the encoder reads requestid, cameranumber (0 = all), startdatetime, enddatetime. */
class FEPURecordingsQueryRequest(
    var fepuid: Int,
    var streamid: Int,
    var requestid: Int,
    var recordtype: Int,
    var startdatetime: String?,
    var enddatetime: String?,
    var cameranumber: Int
)
