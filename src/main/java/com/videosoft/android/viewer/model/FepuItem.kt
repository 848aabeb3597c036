package com.videosoft.android.viewer.model

import com.videosoft.android.combined.model.FepuCapabilitiesMessage

/** A FEPU of the list; connected 1 online, 0 offline; jsoncapabilities is its caps report as text. */
class FepuItem(var id: Int, var name: String?, var feputype: String?, var connected: Int, var jsoncapabilities: String?) {
    @Transient var capabilities: FepuCapabilitiesMessage? = null
}
