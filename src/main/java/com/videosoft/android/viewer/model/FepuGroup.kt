package com.videosoft.android.viewer.model

/** A group of the CLIENT_CCS_FEPU_REPORT list. */
class FepuGroup(var groupid: Int, var groupname: String, var fepus: ArrayList<FepuItem>)
