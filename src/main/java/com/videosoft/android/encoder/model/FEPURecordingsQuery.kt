package com.videosoft.android.encoder.model

/** QUERY_RECORDS as the encoder reads it; dates yyyy-MM-dd'T'HH:mm:ss(.SSS)Z, camera 0 = all. */
class FEPURecordingsQuery(var requestid: Int, var cameranumber: Int, var startdatetime: String?, var enddatetime: String?)
