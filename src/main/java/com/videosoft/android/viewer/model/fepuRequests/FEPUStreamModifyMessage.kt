package com.videosoft.android.viewer.model.fepuRequests

import com.videosoft.android.combined.model.VideoStreamModify

/** STREAM_MODIFY: {"fepuid":n,"videostream":[{"streamid","cameraid","profile"}]}. */
class FEPUStreamModifyMessage(var fepuid: Int, var videostream: ArrayList<VideoStreamModify>)
