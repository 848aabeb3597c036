package app.viewer.ui

import com.videosoft.android.combined.model.FepuCapabilitiesMessage
import com.videosoft.android.viewer.model.FepuItem

// The list adapters read the model through Java-style getters.

fun FepuItem.getConnected(): Int = connected

fun FepuItem.getName(): String? = name

fun FepuItem.getCapabilities(): FepuCapabilitiesMessage? = capabilities

fun FepuCapabilitiesMessage.getVideostreams() = videostreams

fun FepuCapabilitiesMessage.getSw_version(): String? = sw_version
