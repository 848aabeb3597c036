/*
 * Holds recording entries in a mutable list that starts empty.
 */
package com.videosoft.android.combined.model

class FEPURecordingsList {
    var list: ArrayList<MobileRecord> = ArrayList()
}
