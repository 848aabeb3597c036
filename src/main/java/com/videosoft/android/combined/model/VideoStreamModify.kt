package com.videosoft.android.combined.model

/** One entry of STREAM_MODIFY: a camera (1-based) and/or a profile ("Profile N", "N" or "keyframe"). */
class VideoStreamModify(var streamid: Int, var cameraid: Int?, var profile: String?)
